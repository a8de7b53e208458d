package com.yy.small.pluginmanager;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.yy.small.pluginmanager.download.PluginDownloader;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.logging.PluginLogger;

import java.util.List;

/**
 * The service's only job on start is to trigger an update. The static methods delegate straight to
 * PluginUpdater.INSTANCE, so they do not need the service to be running. STATE_* values: idle 0,
 * updating 1, done 2, failed 3.
 */
public class PluginService extends Service {
    private static final String APP_ID_KEY = "APP_ID";
    public static final int STATE_DONE = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_IDLE = 0;
    public static final int STATE_UPDATING = 1;
    private static final String LOG_TAG = "PluginService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported and always throws, so this service must be used through
        // startService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PluginLogger.info("PluginService", "on start command");
        // Starts the update with no callback, on the thread that delivers the start command.
        PluginUpdater.INSTANCE.start(null);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Each call starts a new thread named "small_update", so calls made close together run their
     * updates side by side.
     */
    public static void startUpdateAsync(final PluginUpdateCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PluginUpdater.INSTANCE.start(listener);
            }
        }, "small_update").start();
    }

    public static boolean setupBuiltInPlugins() {
        return PluginUpdater.INSTANCE.setupBuiltInPlugins();
    }

    /**
     * Call before the other methods. The store gets its context and preferences before the updater
     * is initialized.
     */
    public static void init(Context context, String hijackStartActivityClassName, String forwardBundleUrl, boolean useExclusive, boolean caughtException, boolean recordLoadDexError, boolean fixPlugin, HttpContracts.HttpRequester httpRequester, PluginUpdateListener listener, SharedPreferences preferences) {
        PluginStore.init(context);
        PluginStore.setPreferences(preferences);
        PluginUpdater.INSTANCE.init(context, hijackStartActivityClassName, forwardBundleUrl, useExclusive, caughtException, recordLoadDexError, fixPlugin, httpRequester, listener);
    }

    public static void setDownloader(PluginDownloader downloader) {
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

    public static boolean isInUpdate(String forwardBundleUrl) {
        return PluginUpdater.INSTANCE.isInUpdate(forwardBundleUrl);
    }

    public static PluginGroup getPluginConfig() {
        return PluginUpdater.INSTANCE.getPluginConfig();
    }

    public static Object addUpdatePluginsRequest(List<Integer> pluginIds, List<String> packages, PluginUpdateCallback updateCallback) {
        return PluginUpdater.INSTANCE.addUpdatePluginsRequest(pluginIds, packages, updateCallback);
    }

    public static boolean removeUpdatePluginsRequest(Object request) {
        return PluginUpdater.INSTANCE.removeUpdatePluginsRequest(request);
    }

    public static String getPluginApkFile(String id, String packageName, String defPath) {
        return PluginUpdater.INSTANCE.getPluginApkFile(id, packageName, defPath);
    }

    public static void setBuiltInPluginsDirectory(String rootPathName) {
        PluginUpdater.INSTANCE.setBuiltInPluginsDirectory(rootPathName);
    }

    public static void checkPlugin(String packageName, String launchActivity) {
        PluginUpdater.INSTANCE.checkPlugin(packageName, launchActivity);
    }

    public static void setNetType(int type) {
        PluginUpdater.INSTANCE.setNetType(type);
    }

    public static boolean updateNetType(int type) {
        return PluginUpdater.INSTANCE.updateNetType(type);
    }
}
