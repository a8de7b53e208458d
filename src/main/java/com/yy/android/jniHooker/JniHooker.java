/*
 * Loads the jniHooker native library when the class initialises and records in isInit whether that
 * worked. Both registration methods then pass host and plugin resource paths down to native code
 * through the private native methods, and skip any path already seen. If the library failed to
 * load, both registration methods do nothing.
 */
package com.yy.android.jniHooker;

import com.yy.small.pluginmanager.logging.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class JniHooker {

    public static String TAG = "jniHooker";
    public static boolean isInit = false;

    /**
     * Holds host and plugin paths in one list, so a path already registered as a plugin path is
     * never later sent as the host path, and the reverse.
     */
    private static List<String> sRespathList;

    static {
        try {
            System.loadLibrary("jniHooker");
            isInit = true;
        } catch (Throwable th) {
            th.printStackTrace();
            isInit = false;
        }

        sRespathList = new ArrayList<String>();

    }

    /**
     * 登记插件资源路径并传给 native 层，同一路径只登记一次
     */
    public static void addPluginResourcePath(String str) {
        if (isInit) {
            if (!sRespathList.contains(str)) {
                sRespathList.add(str);
                addNativePath(str);
            }
        }

    }

    /**
     * 登记宿主资源路径并传给 native 层，同一路径只登记一次
     */
    public static void setHostResourcePath(String path) {
        if (isInit) {
            if (!sRespathList.contains(path)) {
                sRespathList.add(path);
                setHostAssetPath(path);
            }
        }
    }

    /**
     * AssetManager::addAssetPath被调用时由 native 层回调
     */
    private static void onSystemCallAddNativePath(String path) {
        Logger.info(TAG, path);
    }


    private static native void addNativePath(String str);
    private static native void setHostAssetPath(String str);
    private static native void mark();

    public static native String hookAndroidContentResAssetManagerAddAssetPathNative(Method addAssetPathMethod, boolean isApi24up);

}
