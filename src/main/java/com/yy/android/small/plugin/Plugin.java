/*
 * Holds one plugin's metadata: id, version, package name, launch mode, actions, component type,
 * build info and dependency versions. The action string is split on commas and matched with
 * trimming. The APK file is resolved lazily through PluginService and cached. getLibraryPath
 * depends on that cache being filled first.
 */
package com.yy.android.small.plugin;

import android.text.TextUtils;

import com.yy.small.pluginmanager.PluginService;

import java.io.File;
import java.util.HashMap;

public class Plugin {
    private static final String TAG = "Plugin";

    private static final String PLUGIN_CURRENT_VERSION = "small-plugin-version";

    /**
     * 唯一标识
     */
    private String mId;

    private String mVersion;

    //package name of the plugin
    private String mPackageName;

    /*
      * 启动方式
      */
    int mLaunchMode;
    /**
     * action字符串
     */
    private String mActionString;

    /**
     * 支持的Action
     */
    private String[] mActions;

    /**
     * Null until apkFile() resolves and caches it.
     */
    private File mApkFile;

    /**
     * 构建版本号
     */
    private String mBuildVersion;

    /**
     * 构建日期
     */
    private String mBuildDate;

    /**
     * 依赖插件版本信息 {"pid", "version"}
     */
    private HashMap<String, String> mDependedInfo = new HashMap<String, String>();

    /**
     * small组件类型
     */
    private int mComType;

    /**
     * constructor
     *
     * @param launchMode  启动方式
     * @param actionStr   action字符串
     * @param id          唯一标识
     * @param packageName
     * @param comType     组件类型
     */
    public Plugin(String id, int launchMode, String actionStr, String version, String packageName,
                  int comType) {
        mId = id;
        mLaunchMode = launchMode;

        if (actionStr != null) {
            mActionString = actionStr;
            // Items are not trimmed here; "a, b" becomes "a" and " b", and matchAction trims both
            // sides when comparing.
            mActions = actionStr.split(",");
        }

        mVersion = version;
        mPackageName = packageName;
        mComType = comType;
    }

    void setBuildVersion(String buildVersion) {
        mBuildVersion = buildVersion;
    }

    String buildVersion() {
        return mBuildVersion;
    }

    /**
     * Replaces the whole map, including the default empty one.
     */
    void setDependedInfo(HashMap<String, String> dependedInfo) {
        mDependedInfo = dependedInfo;
    }

    HashMap<String, String> dependedInfo() {
        return mDependedInfo;
    }

    public boolean matchLaunchMode(int mode) {
        return mLaunchMode == mode;
    }

    public boolean matchAction(String action) {
        // An empty or null action matches only a plugin that declares no actions.
        if (TextUtils.isEmpty(action)) {
            return mActions == null || mActions.length == 0;
        }

        // A non-empty action never matches a plugin without actions.
        if (mActions == null || mActions.length == 0) {
            return false;
        }

        action = action.trim();
        for (String actionItem : mActions) {
            if (action.equals(actionItem.trim())) {
                return true;
            }
        }

        return false;
    }

    public String[] getAction() {
        return mActions;
    }

    public String getActionString() {
        return mActionString;
    }

    public String id() {
        return mId;
    }

    public String version() {
        return mVersion;
    }

    public String packageName() {return mPackageName;}


    public File apkFile() {
        if (mApkFile == null) {
            // Resolved once from id, version and package name; later changes to those fields would
            // not update the cached file.
            mApkFile = new File(PluginService.getPluginApkFile(mId, mVersion,mPackageName));
        }
        return mApkFile;
    }

    void setBuildDate(String buildDate) {
        mBuildDate = buildDate;
    }

    public String buildDate() {
        return mBuildDate;
    }

    public String getLibraryPath() {
        // Returns null until apkFile() has run; for example, "/x/p.apk" gives "/x/lib".
        if (mApkFile != null) {
            return new File(mApkFile.getParentFile(), "lib").getPath();
        }

        return null;
    }

    public boolean matchComType(int componentType) {
        return mComType == componentType;
    }
}
