/*
 * A singleton that writes each message to the Android log at info level, under the tag PushLog.
 */
package com.yy.pushsvc.util;

import android.util.Log;

/**
 * The push service's log, written to the Android log.
 */
public class PushLog {
    private static final String TAG = "PushLog";
    private static final PushLog sInstance = new PushLog();

    public static PushLog inst() {
        return sInstance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }
}
