/*
 * Android service plus a static facade over the PluginUpdater singleton. Every static method
 * forwards straight to PluginUpdater.INSTANCE, so all update state lives there and this class
 * keeps none. An update can begin two ways: the service start path calls start with no callback,
 * and checkUpdate runs start on a new thread named "small_update" with the caller's callback. The
 * STATE constants number the phases idle 0, updating 1, done 2 and failed 3.
 */
package com.yy.small.pluginmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.logging.Logger;

import java.util.List;

public class PluginService extends Service {
    private static final String APP_ID_KEY = "APP_ID";
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPDATING = 1;
    private static final String LOG_TAG = "PluginService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("PluginService", "on start command");
        // onStartCommand runs on the main thread, so this update runs there without a callback,
        // unlike checkUpdate.
        PluginUpdater.INSTANCE.start(null);
        // Returns Service's default restart behaviour.
        return super.onStartCommand(intent, flags, startId);
    }

    public static void checkUpdate(final UpdateCallback listener) {
        // Each call makes its own thread. Two quick calls both reach start, and any handling of
        // overlapping runs is up to PluginUpdater.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PluginUpdater.INSTANCE.start(listener);
            }
        }, "small_update").start();
    }

    public static boolean setupBuiltinPlugins() {
        return PluginUpdater.INSTANCE.setupBuiltInPlugins();
    }

    /**
     * Call before the other methods.
     */
    public static void init(Context context, String appId, String downloadRoot, boolean debuggable, boolean debugPackage, boolean testEnv, boolean shouldUpdatePlugins, HttpContracts.RequestSender requestSender, OnForcePluginUpdateFinishListener listener) {
        // All the settings (context, app id, download root, debug and test-server flags, whether
        // to update plugins, request sender and force-update listener) go to the updater in one
        // call.
        PluginUpdater.INSTANCE.init(context, appId, downloadRoot, debuggable, debugPackage, testEnv, shouldUpdatePlugins, requestSender, listener);
    }

    public static void setDownloader(Downloader downloader) {
        PluginUpdater.INSTANCE.setDownloader(downloader);
    }

    public static void setUid(long uid) {
        PluginUpdater.INSTANCE.setUid(uid);
    }

    public static void setAppInfo(String appKey, String appId) {
        PluginUpdater.INSTANCE.setAppInfo(appKey, appId);
    }

    public static boolean isNeedUpdate(String packageName) {
        return PluginUpdater.INSTANCE.isNeedUpdate(packageName);
    }

    public static boolean isUseTestServer() {
        return PluginUpdater.INSTANCE.isUseTestServer();
    }

    public static boolean isPluginUpdating(String pluginId) {
        return PluginUpdater.INSTANCE.isInUpdate(pluginId);
    }

    public static PluginCatalog getPluginCatalog() {
        return PluginUpdater.INSTANCE.getPluginConfig();
    }

    /**
     * The returned Object is a handle to keep and later pass to removeUpdateRequest to cancel this
     * request.
     */
    public static Object addUpdateRequest(int loadMode, List<String> pluginIds, UpdateCallback updateCallback) {
        return PluginUpdater.INSTANCE.addUpdatePluginsRequest(loadMode, pluginIds, updateCallback);
    }

    public static boolean removeUpdateRequest(Object request) {
        // The boolean comes from the updater and reports its result for the given handle.
        return PluginUpdater.INSTANCE.removeUpdatePluginsRequest(request);
    }

    public static String getPluginApkFile(String id, String version, String packageName) {
        return PluginUpdater.INSTANCE.getPluginApkFile(id, version, packageName);
    }

    public static void setBuiltInPluginsDirectory(String rootPathName) {
        PluginUpdater.INSTANCE.setBuiltInPluginsDirectory(rootPathName);
    }

    public static void checkPlugin(String id, String version) {
        PluginUpdater.INSTANCE.checkPlugin(id, version);
    }

    public static void setNetType(int type) {
        PluginUpdater.INSTANCE.setNetType(type);
    }

    public static boolean updateNetType(int type) {
        return PluginUpdater.INSTANCE.updateNetType(type);
    }
}
