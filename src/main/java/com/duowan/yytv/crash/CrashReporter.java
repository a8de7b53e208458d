/*
 * Sets up crash reporting at app start: builds a map of build and version details, passes it to
 * CrashSdkHelper to initialize and start the SDK, then registers a callback for each generated
 * crash. The callback records every crash with CrashRecorder and, for native crashes only, appends
 * a note with the crash id and dump path to uncaught_exception.txt in the log directory. That same
 * file is among the user logs CrashSdkHelper registers with the SDK. The class keeps no state;
 * both methods are static.
 */
package com.duowan.yytv.crash;

import android.content.Context;

import com.duowan.framework.config.BasicConfig;
import com.duowan.framework.config.SdkVersion;
import com.duowan.framework.crash.CrashRecorder;
import com.duowan.framework.utils.ChannelUtils;
import com.duowan.framework.utils.DateFormatUtils;
import com.duowan.framework.utils.FileUtils;
import com.yy.sdk.crashreport.CrashReportSdk;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import tv.yy.com.ylog.YLog;

public class CrashReporter {

    public static final String TAG = "CrashSdk";

    /**
     * CrashSdkHelper.init catches and logs its own failures, so the crash callback below is still
     * registered even if SDK setup fails.
     */
    public static void initCrashSdk(Context context) {
        Map<String, String> sExtInfo = new HashMap<>();
        sExtInfo.put("crashreportsdk", "1.61");
        sExtInfo.put("hiido_statis", SdkVersion.getVersion());
        sExtInfo.put("build", "20190926-382-r5934c077b6b7a2cc456bd6ddbf3252696e07a09f");
        sExtInfo.put("branch", ChannelUtils.getVersionName(context));
        YLog.info(TAG, "[initCrashSDK] sExtInfo=" + sExtInfo);
        CrashSdkHelper.getInstance().init(context, sExtInfo);

        CrashReportSdk.setCrashCallback(new CrashReportSdk.CrashCallback() {
            @Override
            public void onCrashGenerated(String crashId, boolean isNativeCrash, String dumpFile) {
                YLog.error("crashCallback", "crashId:" + crashId + " isNativeCrash:" + isNativeCrash + " dumpFile:" + dumpFile);
                // recordCrash receives 3 for native crashes and 2 for Java crashes; only native
                // crashes get an entry written to the text file.
                if (isNativeCrash) {
                    CrashRecorder.recordCrash(3, null);
                    writeNativeCrashToLog(crashId, dumpFile);
                } else {
                    CrashRecorder.recordCrash(2, null);
                }
            }
        });
    }

    private static void writeNativeCrashToLog(String crashId, String dumpFile) {
        // Starts empty so that if getting or formatting the time throws, the entry is still
        // written, just without a time stamp.
        String timeStamp = "";
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            SimpleDateFormat sdf = DateFormatUtils.getDateFormat("yyyy-MM-dd kk:mm:ss.SSS");
            timeStamp = sdf.format(cal.getTime());
        } catch (Throwable e) {
            YLog.error(TAG, "writeNativeCrashToLog");
        }
        try {
            if (timeStamp == null) {
                timeStamp = "";
            }

            final String logsDir = BasicConfig.getInstance().getLogDir();
            String msg = " Exception occurs at java.lang.Throwable: NativeCrashException : \n" +
                    "crashId:" + crashId + "\n" + "dumpFile:" + dumpFile;
            // Each entry begins with two newlines, leaving a blank line between entries, then the
            // time stamp, a space and the message.
            String str = "\n\n" + timeStamp + " " + msg;
            File file = new File(logsDir, "uncaught_exception.txt");

            // start a fresh file once it grows beyond 2 MB
            if (file.exists() && file.length() > 2 * 1024 * 1024) {
                // The limit is 2 * 1024 * 1024 = 2,097,152 bytes; after the delete a new File is
                // made for the same path, so the write below starts the file over with only this
                // entry.
                try {
                    file.delete();
                    file = new File(logsDir, "uncaught_exception.txt");
                } catch (Exception e) {
                    YLog.error("CrashHandler", " delete" + e.toString());
                }
            }
            FileUtils.writeFile(file, str.getBytes(), true, true);
        } catch (Exception e) {
            // Any failure in building or writing the entry is only logged, so the crash callback
            // never throws from here.
            YLog.error(TAG, e);
        }
    }


}
