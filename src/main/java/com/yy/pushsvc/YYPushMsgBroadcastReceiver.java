/*
 * Reads the type extra of each broadcast and passes it to one abstract callback per known type; a
 * broadcast with no type or an unknown type is ignored. The message id, payload, channel type and
 * account are read up front for every broadcast, even for types that do not use them. Subclasses
 * implement all six callbacks and receive the broadcast's Context.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's broadcasts (action CommonHelper.getBroadcastFilterStr()) and hands
 * each to the method for its type, read from the extra CommonHelper.PUSH_BROADCAST_TYPE.
 */
public abstract class YYPushMsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(CommonHelper.PUSH_BROADCAST_TYPE);
        if (type == null) {
            return;
        }
        // A missing id gives 0 and a missing channel type gives PUSH_CHANNEL_YYPUSH, while payload
        // and account may be null.
        long msgId = intent.getLongExtra(CommonHelper.YY_PUSH_KEY_MSGID, 0);
        byte[] payload = intent.getByteArrayExtra(CommonHelper.YY_PUSH_KEY_PAYLOAD);
        int channelType = intent.getIntExtra(CommonHelper.YY_PUSH_CHANNEL_TYPE, CommonHelper.PUSH_CHANNEL_YYPUSH);
        String account = intent.getStringExtra(CommonHelper.YY_PUSH_KEY_ACCOUNT);
        // A switch on a String compares with equals, and its case labels must be compile-time
        // constants from CommonHelper.
        switch (type) {
            case CommonHelper.PUSH_BROADCAST_ON_APP_MSG_RECEIVED:
                onPushMessageReceived(msgId, payload, context, channelType);
                break;
            case CommonHelper.PUSH_BROADCAST_NOTIFICATION_ARRIVED:
                onNotificationArrived(msgId, payload, context, channelType);
                break;
            case CommonHelper.PUSH_BROADCAST_CLICKED_NOTIFICATION_MSG_ID:
                onNotificationClicked(msgId, payload, context, channelType);
                break;
            case CommonHelper.YY_PUSH_KEY_REG_PUSH_APP_RES:
                // The result code is stored under the type string itself as its key, and defaults
                // to 0.
                onAppBindRes(intent.getIntExtra(type, 0), account, context);
                break;
            case CommonHelper.YY_PUSH_KEY_UNREG_PUSH_APP_RES:
                onAppUnbindRes(intent.getIntExtra(type, 0), account, context);
                break;
            case CommonHelper.YY_PUSH_KEY_TOKEN:
                byte[] token = intent.getByteArrayExtra(CommonHelper.YY_PUSH_KEY_TOKEN);
                // succ only says whether a token byte array was present; the push type may be
                // null.
                onTokenReceived(intent.getStringExtra(CommonHelper.YY_PUSH_TYPE), token, token != null, context);
                break;
            default:
                break;
        }
    }

    public abstract void onPushMessageReceived(long msgId, byte[] msgBody, Context ctx, int channelType);

    public abstract void onNotificationArrived(long msgId, byte[] msgBody, Context ctx, int channelType);

    public abstract void onNotificationClicked(long msgId, byte[] msgBody, Context ctx, int channelType);

    public abstract void onAppBindRes(int resCode, String account, Context ctx);

    public abstract void onAppUnbindRes(int resCode, String account, Context ctx);

    public abstract void onTokenReceived(String pushType, byte[] token, boolean succ, Context ctx);
}
