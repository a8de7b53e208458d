/*
 * Static logging facade: init and setUid store the app id and uid in static fields, which every
 * report line then prefixes, while record lookups pass straight through to StatisticsReporter's
 * per-tag map.
 */
package com.yy.small.statistics;

import android.app.Application;
import android.util.Pair;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.small.pluginmanager.logging.Logger;

/**
 * The plugin framework's events, sent to the log with the app id and uid; the records that
 * StatisticsReporter keeps are read back here.
 */
public class Statistics {
    private static final String TAG = "Statistics";
    private static String sAppId;
    private static long sUid;

    /**
     * Only appId is kept; application and debuggable are not used. Before init, log lines show a
     * null app id, and before setUid they show a uid of 0.
     */
    public static void init(Application application, String appId, boolean debuggable) {
        sAppId = appId;
    }

    public static void setUid(long uid) {
        sUid = uid;
    }

    public static boolean hasRecord(String tag) {
        return StatisticsReporter.isReported(tag);
    }

    public static Pair<String, String> getRecord(String tag) {
        return StatisticsReporter.getRecord(tag);
    }

    public static void reportEvent(String event, String label) {
        Logger.info(TAG, "[%s uid %d] %s %s", sAppId, sUid, event, label);
    }

    public static void report(String event, String key, Property property) {
        Logger.info(TAG, "[%s uid %d] %s %s %s", sAppId, sUid, event, key, property);
    }

    /**
     * Gives the same output as report; there is no separate path for events with parameters.
     */
    public static void reportEventWithParams(String event, String key, Property property) {
        report(event, key, property);
    }
}
