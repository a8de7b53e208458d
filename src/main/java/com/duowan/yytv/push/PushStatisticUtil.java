/*
 * Turns raw push payloads into NotifyInfo objects and routes them. A received message is posted to
 * the RxBus event bus. An arrived notification is posted only for two channel types. A clicked
 * notification opens HostMainActivity carrying the info. All three paths share parseNotifyInfo,
 * and each returns silently when the payload is null or fails to parse.
 */
package com.duowan.yytv.push;

import android.content.Context;
import android.content.Intent;

import com.duowan.yytv.HostMainActivity;
import com.duowan.yytvbase.notify.NotifyInfo;
import com.duowan.yytvbase.rxbus.RxBus;
import com.google.gson.Gson;

import tv.yy.com.ylog.Logger;

/**
 * Description: push统计数据的一些操作
 */
public class PushStatisticUtil {
    private static final String TAG = "YYPushStatisticUtil";
    private static final String appName = "yymobile";

    public static void handleMessageReceived(Long uid, Long msgId, byte[] msgBody, Context ctx, int channelType) {

        NotifyInfo info = parseNotifyInfo(channelType, msgBody);
        if (info == null){
            return;
        }

        Logger.info(TAG, "sendOrderedBroadcast:$msgRecvIntent");
        RxBus.getDefault().post(info);
    }

    public static void handleNotificationArrived(Long uid, Long msgId, byte[] msgBody, Context ctx, int channelType) {

        NotifyInfo info = parseNotifyInfo(channelType, msgBody);
        if (info == null){
            return;
        }

        //仅这两种推送通道转发到事件总线
        if (channelType == 4 || channelType == 1){
            RxBus.getDefault().post(info);
        }
    }

    public static void handleNotificationClicked(Long uid, Long msgId, byte[] msgBody, Context ctx, int channelType) {
        NotifyInfo info = parseNotifyInfo(channelType, msgBody);
        if (info == null){
            return;
        }

        Intent msgClickIntent = new Intent(ctx, HostMainActivity.class);
        msgClickIntent.putExtra("info", info);
        msgClickIntent.putExtra("PushID", info.pushId);
        msgClickIntent.putExtra("MsgID", msgId);
        // Needed because ctx may not be an Activity, for example a broadcast receiver's context,
        // and starting an activity from such a context requires a new task.
        msgClickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(msgClickIntent);
    }

    private static NotifyInfo parseNotifyInfo(int channelType, byte[] msgBody) {
        NotifyInfo info = null;
        if (null != msgBody) {
            try {
                String jsonStr = new String(msgBody);
                //skiptype为IM时替换成-1
                jsonStr = jsonStr.replace("\"skiptype\":\"IM\"","\"skiptype\":" + String.valueOf(-1));

                Gson gson = new Gson();
                info = gson.fromJson(jsonStr, NotifyInfo.class);

                //记录推送通道类型
                info.channelType = channelType;

                Logger.info(TAG, "NotifyInfo:$info = " + info.toString());

            } catch (Exception e) {
                Logger.error(TAG, "parseJson notifyInfo error:", e);
            }
        } else {
            Logger.warn(TAG, "msgBody null");
        }
        return info;
    }



}
