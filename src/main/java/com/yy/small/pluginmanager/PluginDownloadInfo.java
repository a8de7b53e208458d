/*
 * Download metadata for a plugin: source URL, expected SHA-1, rule id and install flags.
 */
package com.yy.small.pluginmanager;

public class PluginDownloadInfo extends PluginInfo {

    public String downloadUrl;

    public String sha1;

    public String ruleId;

    public boolean autoInstall = true;

    public boolean forceReinstall = false;

}
