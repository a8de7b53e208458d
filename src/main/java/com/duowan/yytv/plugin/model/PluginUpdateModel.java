/*
 * Pairs a PluginConfig payload with an app id and a sign string. It only stores them; nothing here
 * checks the sign against the data.
 */
package com.duowan.yytv.plugin.model;

public class PluginUpdateModel {

    public String appId;
    public String sign;
    public PluginConfig data;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public PluginConfig getData() {
        return data;
    }

    public void setData(PluginConfig data) {
        this.data = data;
    }

    /**
     * Embeds the toString of data, so a null data prints as null.
     */
    @Override
    public String toString() {
        return "PluginUpdateModel{" +
                "appId='" + appId + '\'' +
                ", sign='" + sign + '\'' +
                ", data=" + data +
                '}';
    }
}
