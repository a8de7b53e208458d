/*
 * Wraps one SharedPreferences and stores every value as a string: ints, longs, booleans and int
 * lists are turned into text by the put methods and parsed back by the typed getters. When a value
 * is missing, empty or can't be parsed, the getter returns a default. All writes go through
 * setString, remove or clear, and those use apply(). getInstance lazily creates one shared
 * instance over the private "CommonPref" file, taking the context from BasicConfig.
 */
package com.duowan.yytv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.yytv.config.BasicConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CommonPrefs {
    public static final String PREF_NAME = "CommonPref";
    private static final String TAG = "CommonPref";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile CommonPrefs instance = null;
    protected final SharedPreferences prefs;


    /**
     * Any SharedPreferences can be wrapped directly, so instances built here do not share the
     * singleton's file.
     */
    public CommonPrefs(SharedPreferences sharedPrefs) {
        this.prefs = sharedPrefs;
    }

    public static CommonPrefs getInstance() {
        if (instance == null) {
            synchronized (CommonPrefs.class) {
                if (instance == null)
                    instance = new CommonPrefs(BasicConfig.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    public String getString(String key) {
        return getStringValue(key);
    }

    public String getStringOrDefault(String key, String valueDefault) {
        return prefs.getString(key, valueDefault);
    }

    /**
     * Stored as text, so putInt(k, 42) writes "42", and getString(k) then returns "42".
     */
    public void putInt(String key, int value) {
        String str = String.valueOf(value);
        setString(key, str);
    }

    public void putBoolean(String key, boolean bool) {
        setString(key, String.valueOf(bool));
    }

    /**
     * Only a missing or empty value yields valueDefault. Boolean.parseBoolean treats any text
     * other than a case-insensitive "true" as false, so a stored "yes" returns false and never the
     * default.
     */
    public boolean getBooleanOrDefault(String key, boolean valueDefault) {
        boolean result = valueDefault;
        String resultString = getStringValue(key);
        if (!TextUtils.isEmpty(resultString)) {
            try {
                result = Boolean.parseBoolean(resultString);
            } catch (Exception e) {
                Log.e(TAG, "failed to parse boolean value for key=" + key + ", e=" + e);
            }
        }

        return result;
    }


    /**
     * A stored "abc" is logged and gives valueDefault, the same result as a missing key.
     */
    public int getIntOrDefault(String key, int valueDefault) {
        int result = valueDefault;
        String resultString = getStringValue(key);
        if (!TextUtils.isEmpty(resultString))
            result = parseInt(resultString, valueDefault);
        return result;
    }

    private int parseInt(String resultString, int valueDefault) {
        int result;
        try {
            result = Integer.parseInt(resultString);
        } catch (NumberFormatException e) {
            Log.e(TAG, "lcy failed to parse value for key=" + resultString + ", e=" + e);
            result = valueDefault;
        }
        return result;
    }


    public int getInt(String key) {
        // -1 stands for missing, so a stored -1 can't be told apart from an absent key.
        return getIntOrDefault(key, -1);
    }

    public void putLong(String key, long value) {
        String str = String.valueOf(value);
        setString(key, str);
    }

    public long getLongOrDefault(String key, long valueDefault) {
        long result = valueDefault;
        String resultString = getStringValue(key);
        if (!TextUtils.isEmpty(resultString)) {
            try {
                result = Long.parseLong(resultString);
            } catch (NumberFormatException e) {
                Log.e(TAG, "lcy failed to parse=" + resultString + " as long, for key=" + key + ", ex:" + e);
            }
        }
        return result;
    }

    public long getLong(String key) {
        return getLongOrDefault(key, -1L);
    }

    public void putIntArray(String key, Integer[] value) {
        putIntList(key, Arrays.asList(value));
    }

    public int[] getIntArray(String key) {
        return getIntArrayOrDefault(key, null);
    }

    /**
     * When defaultValue is large enough, the result is written into the caller's array and that
     * same array is returned. Slots beyond the list keep their old values: a default of {9,9,9}
     * with "1,2" stored returns that array as {1,2,9}. A longer list gets a new array of the
     * list's size.
     */
    public int[] getIntArrayOrDefault(String key, int[] defaultValue) {
        List<Integer> iactions = getIntList(key);
        int[] intActions = null;
        // An empty or missing list returns defaultValue.
        if (iactions == null || iactions.size() == 0)
            intActions = defaultValue;
        else {
            if (defaultValue == null || iactions.size() > defaultValue.length) {
                defaultValue = new int[iactions.size()];
            }
            int index = 0;
            for (Integer i : iactions) {
                defaultValue[index++] = i;
            }
            intActions = defaultValue;
        }
        return intActions;
    }


    private static final String LIST_SEPARATOR = ",";

    public void putIntList(String key, List<Integer> intActionList) {
        // A null list writes nothing; an empty one clears the value under the key.
        if (intActionList != null) {
            // [1,2,3] is stored as "1,2,3". A null element becomes "null", which getIntList later
            // skips.
            String ss = TextUtils.join(LIST_SEPARATOR, intActionList);
            setString(key, ss);
        }
    }

    /**
     * Returns null, not an empty list, for a missing or empty value. Pieces that don't parse are
     * skipped, so "1,x,3" gives [1,3].
     */
    public List<Integer> getIntList(String key) {
        List<Integer> intActionList = null;
        String value = getStringValue(key);
        if (!TextUtils.isEmpty(value)) {
            String[] split = TextUtils.split(value, LIST_SEPARATOR);
            // If every piece fails to parse, the result is an empty list rather than null.
            if (split != null && split.length != 0) {
                intActionList = new ArrayList<Integer>();
                for (String string : split) {
                    try {
                        int v = Integer.parseInt(string);
                        intActionList.add(v);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "lcy failed to parse value for key: " + key + ", value:" + string + ", exception:" + e);
                    }
                }
            }
        }
        return intActionList;
    }

    public final void setString(String key, String value) {
        // apply() updates the in-memory map at once, so later reads see the value, and writes to
        // disk in the background.
        prefs.edit().putString(key, value).apply();
    }


    public final String getStringValue(String key) {
        return prefs.getString(key, null);
    }


    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    public boolean contains(String key) {
        boolean ret = false;
        // A null or empty key returns false without querying the preferences.
        if (key != null && key.length() != 0) {
            ret = prefs.contains(key);
        }
        return ret;
    }
}
