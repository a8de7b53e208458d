/*
 * Holds build-time constants read as static fields: build type, debug and test flags, package
 * name, app and product identifiers, version strings, a screen height and the plugin directory
 * name.
 */
package com.duowan.yytv;

/**
 * 构建时生成的全局配置信息，如版本号、构建类型等
 */
public final class AppConfig {

  /**
   * Together with DEBUG_ENABLED and TEST_MODE both false, this marks a release configuration.
   */
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG_ENABLED = false;
  public static final String FLAVOR = "";
  public static final String PACKAGE_NAME = "com.duowan.yytv";
  public static final String VERSION_NAME = "2.0.7";
  public static final int SCREEN_HEIGHT = 720;
    public static final boolean TEST_MODE = false;
    public static final String APP_ID = "yytv";
    public static final String PRODUCT_ID = "yym-tv-and";
    public static final String SDK_VERSION = "2.0.4";
    public static final String SNAPSHOT_VERSION = "2.0.0-SNAPSHOT";
    public static final String PLUGIN_DIR = "tvplugins";
}
