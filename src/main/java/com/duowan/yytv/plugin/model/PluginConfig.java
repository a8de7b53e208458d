/*
 * Plain data holder for a plugin configuration: a status code and message, a directory string, a
 * version string and a list of per-plugin entries. Fields are public and also reachable through
 * getters and setters. Nothing here validates or defaults a value, so every field stays null until
 * it is set.
 */
package com.duowan.yytv.plugin.model;

import java.util.List;

/**
 * 插件信息配置
 */
public class PluginConfig {

    public String statusCode;
    public String statusMsg;
    public String pluginDir;
    public String version;
    /**
     * May be null. The setter stores the given list reference and the getter returns that same
     * reference, so later changes to the list are seen here.
     */
    public List<PluginItemInfo> pluginList;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getPluginDir() {
        return pluginDir;
    }

    public void setPluginDir(String pluginDir) {
        this.pluginDir = pluginDir;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public List<PluginItemInfo> getPluginList() {
        return pluginList;
    }

    public void setPluginList(List<PluginItemInfo> pluginList) {
        this.pluginList = pluginList;
    }

    @Override
    public String toString() {
        return "PluginConfig{" +
                "statusCode='" + statusCode + '\'' +
                ", statusMsg='" + statusMsg + '\'' +
                ", pluginDir='" + pluginDir + '\'' +
                ", version='" + version + '\'' +
                ", pluginList=" + pluginList +
                '}';
    }
}
