/*
 * Compile-time build constants for the plugin manager library: a release build with debug off,
 * version 1.3.10, release and test server base addresses, and two API paths for listing all
 * plugins and for reporting downloads.
 */
package com.yy.small.pluginmanager;

public final class PluginBuildInfo {
    public static final String ALL_PLUGINS_PATH = "/v3/plugin/android/all";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String DOWNLOADED_REPORT_PATH = "/plugin/android/downloaded_report";
    public static final String FLAVOR = "";
    public static final String LIBRARY_PACKAGE = "com.yy.small.pluginmanager";
    public static final String RELEASE_SERVER_URL = "https://gray-config.example";
    public static final String TEST_SERVER_URL = "http://testgray-config.example";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.3.10";
}
