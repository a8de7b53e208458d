/*
 * Adds url, sha1, ruleId and enabled/silent flags (true/false by default) to the base info.
 */
package com.yy.small.pluginmanager;

public class PluginItem extends BasePluginInfo {
    public String url;
    public String sha1;
    public boolean enabled = true;
    public boolean silent = false;
    public String ruleId;
}
