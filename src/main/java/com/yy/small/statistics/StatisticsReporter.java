/*
 * Remembers failures for the life of the process: report stores (code, message) under a tag in a
 * static concurrent map and logs it, and isReported and getRecord read that map. reportSuccess and
 * reportFailure only log and never touch the map.
 */
package com.yy.small.statistics;

import android.util.Pair;

import com.yy.small.pluginmanager.logging.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the failures reported under a tag, (code, message), for this process, so that a later
 * report can name the cause. Success and failure events are logged.
 */
public class StatisticsReporter {
    private static final String TAG = "StatisticsReporter";
    /**
     * Never cleared here; a second report under the same tag replaces the first, and a null tag
     * throws because ConcurrentHashMap rejects null keys.
     */
    private static final Map<String, Pair<String, String>> records = new ConcurrentHashMap<>();

    public static boolean isReported(String tag) {
        return records.containsKey(tag);
    }

    public static void report(String tag, String code, String message) {
        records.put(tag, Pair.create(code, message));
        Logger.info(TAG, "report %s, code: %s", tag, code);
    }

    /**
     * Package-private; other callers reach it through Statistics.getRecord, which returns null for
     * a tag that was never reported.
     */
    static Pair<String, String> getRecord(String tag) {
        return records.get(tag);
    }

    public static void reportSuccess(String event, String key) {
        Logger.info(TAG, "success %s %s", event, key);
    }

    public static void reportFailure(String event, String key, Map<String, String> params) {
        Logger.warn(TAG, "failure %s %s %s", event, key, params);
    }
}
