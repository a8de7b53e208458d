package com.duowan.yytv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.duowan.yytv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 358;
    public static final String VERSION_NAME = "1.0.5";
    public static final boolean IS_TEST_BUILD = false;
    public static final String CHANNEL_ID = "yym-tv-and";
    public static final String CHANNEL_VERSION = "1.0.5.channel";
    public static final String PLUGIN_VERSION = "1.0.5";
    public static final String HOST_NAME = "yytv";
    public static final String PLUGIN_DIR = "tvplugins";
    public static final String DOWNLOAD_DIR = "tvdownloads";
}
