/*
 * loadPlugin queues each plugin as a PluginDexLoader.LoadedApk, and postSetUp installs the whole
 * queue. Installing puts the plugins' code into this class's class loader, adds each APK path to
 * the application's AssetManager by reflection, and then refreshes the resources. preSetUp must
 * run first, because it stores the Application that postSetUp reads. It also registers lifecycle
 * callbacks that report only the class name of the first activity created to the static monitor.
 */
package com.yy.android.small.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;

import com.yy.android.small.plugin.PluginRecord;
import com.yy.android.small.util.PluginDexLoader;
import com.yy.android.small.util.ReflectAccelerator;
import com.yy.small.pluginmanager.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads APK plugins: their code through PluginDexLoader and their assets into the host's
 * resources. It also hands the first activity of the process to the FirstActivityMonitor.
 */
public class ApkPluginLauncher extends SoPluginLauncher {
    private static final String TAG = "ApkPluginLauncher";
    /**
     * These are handed to SoPluginLauncher through getSupportingTypes.
     */
    private static final String[] SUPPORTING_TYPES = new String[]{"app", "lib"};

    private static Intent sFirstActivityIntent;
    /**
     * The monitor is static and is read only when the first activity is created, so it may be set
     * before or after preSetUp, as long as that happens before that moment.
     */
    private static FirstActivityMonitor sFirstActivityMonitor;

    /**
     * Every access locks this list, so loadPlugin can add to it while postSetUp drains it.
     */
    private final List<PluginDexLoader.LoadedApk> mLoadedApks = new ArrayList<>();
    private Application mApplication;

    public static void setFirstActivityIntent(Intent intent) {
        sFirstActivityIntent = intent;
    }

    public static void setFirstActivityMonitor(FirstActivityMonitor monitor) {
        sFirstActivityMonitor = monitor;
    }

    @Override
    protected String[] getSupportingTypes() {
        return SUPPORTING_TYPES;
    }

    @Override
    public void preSetUp(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // This flag belongs to the registered callback. Only the first onActivityCreated after
            // preSetUp counts, even if no monitor was set at that moment.
            private boolean mFirstSeen;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (!mFirstSeen) {
                    mFirstSeen = true;
                    if (sFirstActivityMonitor != null) {
                        // The boolean result is not used.
                        sFirstActivityMonitor.checkIsFirstActivityValid(activity.getClass().getName());
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    @Override
    public void loadPlugin(PluginRecord record) {
        PluginDexLoader.LoadedApk apk = new PluginDexLoader.LoadedApk();
        apk.id = record.id();
        apk.version = record.version();
        apk.packageName = record.packageName();
        apk.packagePath = record.apkFile();
        // apk.path is the string form of apkFile, and it is the value postSetUp adds as an asset
        // path.
        apk.path = apk.packagePath.getPath();
        apk.libraryPath = new File(record.getLibraryPath());
        apk.isHotFix = false;
        synchronized (mLoadedApks) {
            mLoadedApks.add(apk);
        }
    }

    /**
     * Installs the plugins queued since the last call. A failure is logged and does not stop
     * start-up.
     */
    @Override
    public void postSetUp() {
        List<PluginDexLoader.LoadedApk> apks;
        synchronized (mLoadedApks) {
            // The queue is copied and cleared under one lock. Plugins loaded during the install
            // wait for the next postSetUp and are not installed twice.
            apks = new ArrayList<>(mLoadedApks);
            mLoadedApks.clear();
        }
        if (apks.isEmpty()) {
            return;
        }
        try {
            // A failure to install code is only logged and the assets are still added, so
            // resources can end up present without their classes.
            PluginDexLoader.installPlugins(getClass().getClassLoader(), apks);
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "install plugin code failed", e);
        }
        try {
            AssetManager assets = mApplication.getAssets();
            for (PluginDexLoader.LoadedApk apk : apks) {
                // The method is looked up again for each APK. If one call throws, the later APKs
                // are not added and updateResource is skipped.
                ReflectAccelerator.findMethod(assets, "addAssetPath", String.class).invoke(assets, apk.path);
            }
            ReflectAccelerator.updateResource(mApplication);
        } catch (Throwable e) {
            Logger.errorWithThrowable(TAG, "add plugin assets failed", e);
        }
    }
}
