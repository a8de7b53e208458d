/*
 * A plain mutable record with public fields and no behaviour. PluginBatchUpdater joins id and
 * version into the install and cache paths, and turns packageName into the library file name.
 */
package com.yy.small.pluginmanager;

/**
 * What the catalog knows of one plugin. type 120 skips the manifest check; installType 1 extracts
 * the real manifest from the apk.
 */
public class BasePluginInfo {
    public String id;
    public String version;
    public String packageName;
    public String sign;
    public String actions;
    public int type;
    public int installType;
    public int versionCode;
    public int launchMode;
    public int comType;
    public int order;
    public int minNetType;
}
