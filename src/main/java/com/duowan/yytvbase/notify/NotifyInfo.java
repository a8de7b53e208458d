/*
 * Holds one push notification as public fields. type takes an MSG_ code, skiptype takes a SKIP_
 * code for how skiplink is opened, and the remaining fields carry text, image URLs, channel ids
 * and private-message sender details. It is Serializable with a fixed serialVersionUID. The
 * SerializedName annotation maps the JSON key foregroundNotify_ctrl onto foregroundNotifyCtrl when
 * Gson reads it. toString gives a one-line summary for logging.
 */
package com.duowan.yytvbase.notify;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * option: 该字段只存在安卓端
 */
public class NotifyInfo implements Serializable {


    public static final int MSG_LIVE = 0;       //直播中
    public static final int MSG_OFFICIAL = 1;   //官方通道
    public static final int MSG_GREET_GROUP = 2; //群招呼
    public static final int MSG_STRANGER = 3;   //非好友消息
    public static final int MSG_GREET = 4;      //招呼信息

    public static final int SKIP_CHANNEL = 0;   //跳转频道
    public static final int SKIP_WEB = 1;       //跳转外链

    /**
     * A fixed value keeps Java deserialization from rejecting stored instances only because the
     * class was recompiled.
     */
    private static final long serialVersionUID = -4841596281548157467L;

    /**
     * The default -1 lies outside the MSG_ codes 0 to 4, so an unset type never reads as MSG_LIVE
     * (0).
     */
    public int type = -1;                //还未赋值

    public int channelType;             //频道类型 ext

    /**
     * The default -1 keeps an unset value apart from SKIP_CHANNEL (0) and SKIP_WEB (1).
     */
    public int skiptype = -1;
    public String largeThumbUrl;
    public String pushtext;
    public String skiplink;
    public String pushTitle;
    public String action;
    public int layout;

    /** miui通知跳转字段 option */
    public long subchid;
    public long topchid;
    public long anchorid;
    public long pushId;
    /** miui推送消息体附加字段  */
    public String starttime;
    public String category;


    /** 私信发送头像  option */
    public String photourl;

    /** 私信发送昵称  option */
    public String anchornick;

    /** 私信沟通标识  option */
    public String imtype;

    /** 客户端（app）内部的聚合标识 option*/
    public boolean isCombine;

    /** 客户端（app）内部的聚合数量  option*/
    public int count = 0;

    /** 前台推送控制 ext */
    @SerializedName("foregroundNotify_ctrl")
    public int foregroundNotifyCtrl;

    @Override
    public String toString() {
        // This lists only some fields. layout, subchid, topchid, anchorid, starttime, category,
        // anchornick, isCombine and count are not printed.
        return "[ type = " + type + ", skiptype = " + skiptype + ", pushtext = " + pushtext
                + ", pushTitle = " + pushTitle + ", imtype="+imtype
                + ", skiplink = " + skiplink + ", action = " + action
                + ", foregroundNotifyCtrl = " + foregroundNotifyCtrl + ", largeThumbUrl = "
                + largeThumbUrl+ ", pushId = " + pushId + ", photourl = " + photourl
                + " channelType = " + channelType + "]";
    }
}
