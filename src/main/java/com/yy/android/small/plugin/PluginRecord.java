/*
 * Tracks one plugin through its launch lifecycle. preLaunch resets the state, and launch picks the
 * first launcher that accepts the plugin. loadPlugin hands loading to that launcher, postLaunch
 * marks the plugin launched and releases the parser, and activePlugin initializes the plugin's
 * entry point. Requests to run the plugin's main entry that arrive before activation are queued by
 * pushAction and replayed on the main thread once activation succeeds. External plugins skip the
 * entry-point reflection and count as enabled. The calls share the launcher, status, enable flag
 * and queue, so loadPlugin does nothing unless launch found a launcher first.
 */
package com.yy.android.small.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.yy.android.small.Small;
import com.yy.android.small.launcher.PluginLauncher;
import com.yy.android.small.pluginbase.IPluginEntryPoint;
import com.yy.android.small.pluginbase.IPluginManager;
import com.yy.small.pluginmanager.PluginService;
import com.yy.small.pluginmanager.logging.Logger;
import com.yy.small.statistics.StatisticsReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginRecord {
    private static final String TAG = "PluginRecord";
    Plugin mPlugin;
    PluginLauncher mLauncher;
    PluginStatus mLaunchStatus = PluginStatus.PluginStatusUnlaunch;

    PluginParser mParser;

    /**
     * Pending requests, guarded by synchronizing on the list itself; pushAction fills it and
     * activePlugin drains it.
     */
    List<PluginAction> mShouldExecActions = new ArrayList<>();

    /**
     * Built lazily by the first runOnUiThread call.
     */
    private Handler mMainThreadHandler;

    boolean mEnable;

    public PluginRecord(Plugin plugin) {
        this.mPlugin = plugin;
    }

    public void preLaunch() {
        // 重置为未启动状态
        mEnable = false;
        mLaunchStatus = PluginStatus.PluginStatusUnlaunch;
    }

    public void launch(List<PluginLauncher> launchers) {
        // Status becomes launching even when the early return below fires because a launcher is
        // already set.
        mLaunchStatus = PluginStatus.PluginStatusLaunching;
        //完成启动过程。
        if (mLauncher != null) { // 不用重复设置了。只要没有更换的。
            return;
        }

        if (!isExternalPlugin()) { // 外部的就不判断了。
            checkPlugin();
        }

        // 0: 内部插件
        if (mPlugin.matchComType(0)) {
            // Only type 0 plugins search for a launcher, and the first whose resolvePlugin returns
            // true wins. If none accepts, mLauncher stays null and loadPlugin later returns
            // without loading.
            for (PluginLauncher pluginLauncher : launchers) {
                boolean canLaunch = pluginLauncher.resolvePlugin(this);
                if (canLaunch) {
                    mLauncher = pluginLauncher;
                    return;
                }
            }
        }
    }

    /**
     * 加载Plugin的classes和resources
     */
    public void loadPlugin() {
        if (mLauncher == null) {//没有launcher的话，直接返回
            return;
        }
        mLauncher.loadPlugin(this);
    }

    public void postLaunch() {
        mLaunchStatus = PluginStatus.PluginStatusLaunched;
        // Closing and nulling the parser here means getParser returns null after launch completes.
        if (mParser != null) {
            mParser.close();
            mParser = null;
        }
    }

    public void activePlugin(IPluginManager pluginManager) {
        if (isExternalPlugin()) {//外部插件默认启用
            mEnable = true;
        } else {
            // The entry point must be an enum named PluginEntryPoint in the plugin's package with
            // a constant INSTANCE; package "a.b" gives class "a.b.PluginEntryPoint".
            String entryPointClassName = mPlugin.packageName() + ".PluginEntryPoint";
            try {
                Class<Enum> clz = (Class<Enum>) Class.forName(entryPointClassName);
                Enum em = Enum.valueOf(clz, "INSTANCE");

                if (em instanceof IPluginEntryPoint) {
                    ((IPluginEntryPoint) em).initialize(pluginManager);
                    //invoke: initialize()
                }
                // Reached even when INSTANCE does not implement IPluginEntryPoint, since only a
                // thrown error clears the flag.
                mEnable = true;
            } catch (Throwable e) {
                // Any Throwable disables the plugin: a missing class, a missing INSTANCE or a
                // failure inside initialize. Queued actions then stay queued because of the return
                // below.
                mEnable = false;
                String errorTag = "LOAD_PLUGIN_FAILURE" + mPlugin.packageName();
                // The isReported check keeps repeated failures with the same tag from being
                // reported again.
                if (!StatisticsReporter.isReported(errorTag)) {
                    StatisticsReporter.report(errorTag, "initialize_invoke_failed", Log.getStackTraceString(e));
                }

                Logger.errorWithThrowable("Plugin", "activePlugin initialize failed. msg = ", e);
                return;
            }

            // 执行延迟的请求。
            List<PluginAction> tmpActions = new ArrayList<>();
            // The list is copied and cleared under the lock, so the actions run outside it and
            // pushAction from another thread is not held up.
            synchronized (mShouldExecActions) {
                tmpActions.addAll(mShouldExecActions);
                mShouldExecActions.clear();
            }
            // 放到消息队列的后面。
            for (final PluginAction action : tmpActions) {
                // Each action is posted on its own and runs after whatever is already queued on
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean mainEntryRet = execPlugin(action.intent(), action.activity(), action.parentView());
                        PluginAction.ActionCallback callback = action.actionCallback();
                        if (callback != null) {
                            callback.onActionFinish(mainEntryRet);
                        }
                    }
                });
            }
        }
    }

    /**
     * The entry point is resolved again by reflection on every call. The method returns false only
     * when something throws, and true even if INSTANCE is not an IPluginEntryPoint.
     */
    public boolean execPlugin(Intent intent, Activity activity, ViewGroup parent) {
        if (isExternalPlugin()) { //外部插件直接返回成功。
            return true;
        } else {
            String entryPointClassName = mPlugin.packageName() + ".PluginEntryPoint";
            try {
                Class<Enum> clz = (Class<Enum>) Class.forName(entryPointClassName);
                Enum em = Enum.valueOf(clz, "INSTANCE");
                if (em instanceof IPluginEntryPoint) {
                    ((IPluginEntryPoint) em).mainEntry(intent, activity, parent);
                    //invoke: mainEntry()
                }
                return true;
            } catch (Throwable e) {
                Logger.errorWithThrowable("Plugin", "activePlugin mainEntry failed msg", e);
                return false;
            }
        }
    }

    public PluginStatus launchStatus() {
        return mLaunchStatus;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void pushAction(Intent intent, Activity activity, ViewGroup parent, PluginAction.ActionCallback actionCallback) {
        synchronized (mShouldExecActions) {
            // An action is added only while the size is at most 10, so the queue holds at most 11.
            // Beyond that the request is dropped and its callback is never called.
            if (mShouldExecActions.size() > 10) {
                Logger.warn(TAG, "pushAction action size > 10!!");
                return;
            }
            PluginAction action = new PluginAction(intent, activity, parent, actionCallback);
            mShouldExecActions.add(action);
        }
    }

    public void setParser(PluginParser parser) {
        mParser = parser;
        // Copies build version, dependency info and build date into the Plugin so they outlive the
        // parser, which postLaunch discards.
        if (mParser != null && mPlugin != null) {
            mPlugin.setBuildVersion(mParser.buildVersion());
            mPlugin.setDependedInfo(mParser.dependedInfo());
            mPlugin.setBuildDate(mParser.buildDate());
        }
    }

    public PluginParser getParser() {
        return mParser;
    }

    //region Plugin的接口
    public String id() {
        return mPlugin.id();
    }

    public String version() {
        return mPlugin.version();
    }

    public String packageName() {
        return mPlugin.packageName();
    }

    public File apkFile() {
        return mPlugin.apkFile();
    }

    public String buildVersion() {
        return mPlugin.buildVersion();
    }

    public HashMap<String, String> dependedInfo() {
        return mPlugin.dependedInfo();
    }

    // 1: 外部插件
    public boolean isExternalPlugin() {
        // A plugin matching neither type 0 nor type 1 gets no launcher and is not treated as
        // external.
        return mPlugin.matchComType(1);
    }

    public String getLibraryPath() {
        return mPlugin.getLibraryPath();
    }

    public Plugin plugin() {
        return mPlugin;
    }

    //endregion

    private void checkPlugin() {
        PluginService.checkPlugin(mPlugin.id(), mPlugin.version());
    }

    private void runOnUiThread(Runnable runnable) {
        if (mMainThreadHandler == null) {
            // Posts to the main looper of Small's context, so the runnables always run on the UI
            // thread whatever thread calls this.
            mMainThreadHandler = new Handler(Small.getContext().getMainLooper());
        }
        mMainThreadHandler.post(runnable);
    }

    public enum PluginStatus {
        // 待启动加载，未启动
        PluginStatusUnlaunch,
        // 启动中
        PluginStatusLaunching,
        // 启动加载成功 (成功和失败都视为已加载)
        PluginStatusLaunched,
    }

}
