/*
 * Sets up the application: installs LeakCanary unless this is its analyzer process, stores the
 * context and plugin directory in BasicConfig, and initializes Small only in the main process. The
 * main-process test compares the package name with this process's name. That name comes first from
 * the running-process entry whose pid matches this process, and otherwise from
 * Small.currentProcessName. The first non-empty name found is cached in processName, and TimeUtils
 * timing calls bracket the work in onCreate.
 */
package com.duowan.yytv;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.yytv.config.BasicConfig;
import com.duowan.yytv.plugin.SmallInitializer;
import com.duowan.yytv.utils.TimeUtils;
import com.squareup.leakcanary.LeakCanary;
import com.yy.android.small.Small;

import java.util.List;

public class YYTVHostApp extends Application {

    private static final String LOG_TAG = "YYTVHostApp";
    private String processName;
    private Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // In the analyzer process setupLeakCanary returns without installing, but the rest of
        // onCreate still runs.
        setupLeakCanary();

        appContext = this;
        Log.i(LOG_TAG, "[YYTVHostApp] :onCreate :initialize");
        TimeUtils.startTiming(LOG_TAG);

        boolean isMainProcess = isMainProcess();
        Log.i(LOG_TAG, "[YYTVHostApp] :onCreate isMainProcess = " + isMainProcess);
        // BasicConfig receives the context and plugin directory in every process, not only in the
        // main one.
        BasicConfig.getInstance().setContext(this);
        // init plugin dir
        BasicConfig.getInstance().setPluginDir("yytv");

        // Processes for which isMainProcess returns false skip Small initialization entirely.
        if (isMainProcess) {
            SmallInitializer.initSmall();
        }

        TimeUtils.endTiming(LOG_TAG);
        Log.i(LOG_TAG, String.format("initialize plugin host, test version: %s", "1"));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Returns the cached name when one is set; otherwise it scans the running processes for the
     * entry whose pid equals myPid, caches that name and returns it. It returns null when the list
     * is null or has no match, and nothing is cached then, so the next call scans again.
     */
    protected String getMyProcessName() {
        if (!TextUtils.isEmpty(this.processName)) return this.processName;

        int myPid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = manager.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                Log.i(LOG_TAG, "[getMyProcessName] runningApps.size=" + runningApps.size() + ", myPid=" + myPid + ", procInfo.pid=" + procInfo.pid + ", procInfo.processName=" + procInfo.processName);
                if (procInfo.pid == myPid) {
                    saveProcessName(procInfo.processName);
                    return procInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * Only the first non-empty name is kept: later calls never overwrite it, and null or empty
     * names are ignored.
     */
    private void saveProcessName(String newProcessName) {
        Log.i(LOG_TAG, "save my process name, old: " + processName + ", new : " + newProcessName);
        if (TextUtils.isEmpty(processName) && !TextUtils.isEmpty(newProcessName)) {
            processName = newProcessName;
        }
    }

    protected boolean isMainProcess() {
        StringBuilder processLogInfo = new StringBuilder();
        try {
            String mainProcessName = getPackageName();
            // The second getMyProcessName call in the log line hits the cache, because a name
            // equal to the non-empty package name was just saved.
            if (TextUtils.equals(mainProcessName, getMyProcessName())) {
                processLogInfo.append("isMainProcess: compare process name succeed by runningAppProcessInfo, mainProcessName=" + mainProcessName + ", getMyProcessName=" + getMyProcessName() + "\n");
                return true;
            } else {
                processLogInfo.append(String.format("isMainProcess: get main process failed by cache %s,%s\n", mainProcessName, processName));
                // Fallback when the process list gave no name or a different one: asks Small for
                // the name, caches it if nothing is cached yet, and returns true only if it equals
                // the package name.
                String mainProcessNameFromSmall = Small.currentProcessName(this);
                if (mainProcessNameFromSmall != null) {
                    saveProcessName(mainProcessNameFromSmall);
                    if (mainProcessNameFromSmall.equals(mainProcessName)) {
                        processLogInfo.append("isMainProcess: compare process name succeed by small\n");
                        return true;
                    }
                }
                processLogInfo.append(String.format("isMainProcess: get main process failed by small %s, %s \n", mainProcessName, mainProcessNameFromSmall));
                return false;
            }
        } finally {
            final String finalLogInfo = processLogInfo.toString();
            Log.i(LOG_TAG, "[isMainProcess] finalLogInfo = " + finalLogInfo);
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, finalLogInfo);
                }
            });
        }
    }

    protected void setupLeakCanary() {
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }

        LeakCanary.install(this);
    }
}
