/*
 * Callback reporting a plugin's update outcome: its download info and a success flag.
 */
package com.yy.small.pluginmanager;

public interface PluginStateListener {
    void onPluginUpdated(PluginDownloadInfo pluginDownloadInfo, boolean success);
}
