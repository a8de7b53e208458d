/*
 * Logging stopwatch built on the single static field time: startTiming stores the current
 * milliseconds and endTiming logs the elapsed difference, so calls must be paired, and overlapping
 * timings overwrite each other's start.
 */
package com.duowan.yytv.utils;

import android.util.Log;

public class TimeUtils {

    public static final String TAG = "TimeUtils";
    public static long time;

    public static final void printTime(String tag) {
        Log.i(tag, "[print] " + System.currentTimeMillis());
    }

    /**
     * 开始时间
     * 
     * @param tag 日志tag
     */
    public static final void startTiming(String tag) {
        time = System.currentTimeMillis();
        Log.i(tag, "[print] :start recordTime = " + time);
    }

    /**
     * 结束时间
     * 
     * @param tag 日志tag
     */
    public static final void endTiming(String tag) {
        long now = System.currentTimeMillis();
        Log.i(tag, "[print] :end :cost = " + (now - time));
    }
}
