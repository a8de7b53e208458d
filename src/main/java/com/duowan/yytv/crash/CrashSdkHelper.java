/*
 * Lazily created singleton that initializes and starts the crash report SDK. It installs a
 * CrashHandler built from the current default handler, inits the SDK with the device channel and a
 * CrashLogAdapter, registers four log paths (the first may be null) to go with reports, starts the
 * SDK, and only then applies the extra info map. All steps sit in one try, so any failure is
 * logged and never reaches the caller.
 */
package com.duowan.yytv.crash;

import android.content.Context;

import com.duowan.framework.config.BasicConfig;
import com.duowan.framework.crash.CrashHandler;
import com.duowan.framework.utils.DeviceUtils;
import com.duowan.framework.utils.StringUtils;
import com.yy.sdk.crashreport.CrashReportSdk;

import java.io.File;
import java.util.Map;

import tv.yy.com.ylog.YLog;

public class CrashSdkHelper {
    public static final String TAG = "CrashSdkHelper";

    private static CrashSdkHelper instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized CrashSdkHelper getInstance() {
        if (instance == null) {
            instance = new CrashSdkHelper();
        }
        return instance;
    }

    private CrashSdkHelper() {

    }

    public void init(Context context, Map<String, String> extraparams) {
        try {
            // The new CrashHandler is not stored; it is given the default handler that was in
            // place before this call.
            new CrashHandler(Thread.getDefaultUncaughtExceptionHandler());

            String appKey = "YOUR_APP_ID";
            String channel = DeviceUtils.getChannel(context);
            CrashReportSdk.init(context, appKey, channel, new CrashLogAdapter());

            final String logsDir = BasicConfig.getInstance().getLogDir();

            // Stays null when YLog reports an empty file name, so the first user log passed to the
            // SDK is then null.
            String list1 = null;
            YLog.LogPath logPath = YLog.getLogPath();
            YLog.info(TAG, "initCrashSDK: logoutPath" + logPath.dir + " \n " + logPath.fileName);
            if (!StringUtils.isEmpty(logPath.fileName)) {
                // For example, dir "/data/logs" and fileName "app.txt" give "/data/logs/app.txt".
                list1 = logPath.dir + "/" + logPath.fileName;
            }

            String sdkLogPath = logsDir + File.separator + "sdklog" + File.separator + "mediaSdk-trans.txt";
            String coreLogPath = logsDir + File.separator + "sdklog" + File.separator + "playercore.txt";
            // The second path is the same uncaught_exception.txt that CrashReporter appends native
            // crash notes to.
            CrashReportSdk.setUserLogList(list1, logsDir + File.separator + "uncaught_exception.txt", sdkLogPath, coreLogPath);
            CrashReportSdk.start(context);
            YLog.info(TAG, "CrashReport setUserLogList:" + list1 + " logDir:" + logsDir + " sdkLogPath:" + sdkLogPath);

            // Extra info is set only after start, and a null map is skipped.
            if (extraparams != null) {
                CrashReportSdk.setExtInfo(extraparams);
            }
        } catch (Throwable t) {
            YLog.error(TAG, t);
        }
    }
}
