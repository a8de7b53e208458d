/*
 * Plain data record for one plugin. TYPE_BUILT_IN is 0 and TYPE_DOWNLOADED is 1. patches maps a
 * string key to PatchInfo and starts empty.
 */
package com.yy.small.pluginmanager;

import java.util.HashMap;
import java.util.Map;

public class PluginInfo {
    public static final int TYPE_BUILT_IN = 0;
    public static final int TYPE_DOWNLOADED = 1;
    public int comType;
    public int downloadMode;
    public String id;
    public String launchMode;
    public int loadMode;
    public int loadPriority;
    public String packageName;
    public Map<String, PatchInfo> patches = new HashMap<>();
    public String version;
}
