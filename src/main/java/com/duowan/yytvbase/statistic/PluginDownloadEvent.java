/*
 * Holds one plugin download statistics record. Most fields are public Strings, and the start time
 * is a long. copy makes a separate record holding the same field values, and toString prints every
 * field with mostly snake_case keys.
 */
package com.duowan.yytvbase.statistic;

public class PluginDownloadEvent {

    // 插件ID
    public String pluginId;
    // 插件版本
    public String pluginVersion;
    // 插件大小
    public String pluginSize;
    // 手机标识
    public String pid;
    // 重试次数
    public String retry;
    // mac地址
    public String mac;
    // 手机硬件id
    public String hdid;
    // 手机imei码
    public String imei;
    // 唯一用户标识
    public String uid;
    // 下载花费时间起始时间
    public long timecostStart;

    // 下载花费时间
    public String timecost;
    // 错误码
    public String errCode;
    // 错误信息
    public String errMsg;

    /**
     * Copies each field one by one into a new record, so the two can then be changed apart. A
     * field added to the class must also be added here and in toString, or copies and text output
     * will silently drop it.
     */
    public PluginDownloadEvent copy() {
        PluginDownloadEvent event = new PluginDownloadEvent();
        event.pluginId = this.pluginId;
        event.pluginVersion = this.pluginVersion;
        event.pluginSize = this.pluginSize;
        event.pid = this.pid;
        event.retry = this.retry;
        event.mac = this.mac;
        event.hdid = this.hdid;
        event.imei = this.imei;
        event.uid = this.uid;
        event.timecostStart = this.timecostStart;
        event.timecost = this.timecost;
        event.errCode = this.errCode;
        event.errMsg = this.errMsg;
        return event;
    }

    @Override
    public String toString() {
        // Concatenation prints null fields as the text null. timecostStart is written without
        // quotes because it is the only numeric field.
        return "PluginDownLoadEvent{" +
            "plugin_id='" + pluginId + '\'' +
            ", plugin_version='" + pluginVersion + '\'' +
            ", plugin_size='" + pluginSize + '\'' +
            ", pid='" + pid + '\'' +
            ", retry='" + retry + '\'' +
            ", mac='" + mac + '\'' +
            ", hdid='" + hdid + '\'' +
            ", imei='" + imei + '\'' +
            ", uid='" + uid + '\'' +
            ", timecostStart=" + timecostStart +
            ", timecost='" + timecost + '\'' +
            ", err_code='" + errCode + '\'' +
            ", err_msg='" + errMsg + '\'' +
            '}';
    }
}
