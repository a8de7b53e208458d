/*
 * Receives callbacks from the push service's broadcast receiver base class and keeps the bound
 * account as a uid in CommonPrefs. The message, arrival and click callbacks read that uid and hand
 * everything to PushStatisticUtil. Bind stores the account string, unbind stores "0", and token
 * callbacks are rebroadcast inside the app. The stored value is a string, parsed back into a long
 * on each read.
 */
package com.duowan.yytv.push;

import android.content.Context;
import android.content.Intent;

import com.duowan.framework.utils.CommonPrefs;
import com.duowan.framework.utils.StringUtils;
import com.yy.pushsvc.YYPushMsgBroadcastReceiver;

import tv.yy.com.ylog.Logger;

/**
 * Description:项目模块–YYPushMsgBroadcastReceiver 实现
 */
public class YYPushReceiverProxy extends YYPushMsgBroadcastReceiver {

    public static String logTag = "YYPushReceiverProxy";
    /**
     * Preference key under which the bound account is stored as text.
     */
    public static String defaultUidKey = "PREF_DEFAULT_UID";


    @Override
    public void onPushMessageReceived(long msgId, byte[] msgBody, Context ctx, int channelType) {
        Logger.info(logTag, "onPushMessageReceived msgId = " + msgId + " msgBody = " + msgBody + "ctx = " + ctx);
        PushStatisticUtil.handleMessageReceived(getUid(ctx), msgId, msgBody, ctx, channelType);
    }

    @Override
    public void onNotificationArrived(long msgId, byte[] msgBody, Context ctx, int channelType) {
        Logger.info(logTag, "onNotificationArrived msgId = " + msgId + "payload = " + msgBody + "ctx = " + ctx);
        PushStatisticUtil.handleNotificationArrived(getUid(ctx), msgId, msgBody, ctx, channelType);

    }


    @Override
    public void onNotificationClicked(long msgId, byte[] msgBody, Context ctx, int channelType) {
        Logger.info(logTag, "onNotificationClicked msgId = " + msgId + "payload = " + msgBody + "ctx = " + ctx);
        PushStatisticUtil.handleNotificationClicked(getUid(ctx), msgId, msgBody, ctx, channelType);

    }

    @Override
    public void onAppBindRes(int resCode, String account, Context ctx) {
        Logger.info(logTag, "onAppBindRes account = " + account + " resCode =" + resCode + " ctx = " + ctx);
        //绑定uid
        saveUid(account, ctx);
    }


    @Override
    public void onAppUnbindRes(int resCode, String account, Context ctx) {
        Logger.info(logTag, "onAppUnbindRes account = " + account + " resCode =" + resCode + " ctx = " + ctx);
        // Unbinding writes "0" instead of removing the key, so getUid then yields 0, the same as
        // when nothing was ever bound.
        saveUid("0", ctx);
    }


    @Override
    public void onTokenReceived(String pushType, byte[] msgBody, boolean succ, Context ctx) {
        Logger.info(logTag, "type: " + pushType);

        if (pushType != null && msgBody != null && ctx != null) {

            Intent intent = new Intent();
            // Setting the package limits the broadcast to this app's receivers. The action is the
            // package name plus a fixed suffix, so a package named a.b gets the action
            // a.b.push.receiver.token.
            intent.setPackage(ctx.getApplicationContext().getPackageName());
            intent.putExtra("token_key_v1", msgBody);
            intent.putExtra("PushType", pushType);
            intent.setAction(ctx.getPackageName() + ".push.receiver.token");
            ctx.getApplicationContext().sendBroadcast(intent, null);

            Logger.info(logTag, "onTokenReceived type = " + pushType + "sendBroadcast:" + intent.toString());

        } else {
            Logger.info(logTag, "onTokenReceived type or token or ctx null..");
        }
    }


    private long getUid(Context ctx) {
        long uid = 0;
        if (null != ctx) {
            // ctx is only checked for null. The value comes from the CommonPrefs singleton with
            // "0" as the default, so a missing key gives 0.
            uid = StringUtils.parseLong(CommonPrefs.getInstance().getStringOrDefault(defaultUidKey, "0"));
        } else {
            Logger.warn(logTag, " get uid ctx == null");
        }

        return uid;
    }


    private void saveUid(String account, Context ctx) {

        if (null != ctx) {
            // A null account leaves the previously stored uid in place.
            if (null !=  account) {
                //保存到本地
                CommonPrefs.getInstance().putString(defaultUidKey, account);
            } else  {
                Logger.warn(logTag, "Not set uid");
            }
        } else {
            Logger.warn(logTag, "ctx == null");
        }
    }
}
