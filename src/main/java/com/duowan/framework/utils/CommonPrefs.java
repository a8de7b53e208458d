/*
 * A store over a single SharedPreferences that keeps every value written through its put methods
 * as text: ints, longs, booleans and integer lists become strings on write and are parsed back on
 * read, with failures logged and the caller's default returned. getInstance lazily builds one
 * shared copy over the private "CommonPref" file using the context from BasicConfig, and the
 * public constructor can wrap any other preferences. Every write goes through an editor with
 * apply().
 */
package com.duowan.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.yytv.config.BasicConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 公用的配置分享类
 * 配置文件名为：CommonPref
 *
 * @name CommonPref
 */
public class CommonPrefs {


    public static final String DEFAULT_PREF_NAME = "CommonPref";
    private static final String PREF_FILE_NAME = "CommonPref";
    protected final SharedPreferences prefs;

    public CommonPrefs(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * volatile makes sure a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile CommonPrefs sInstance = null;

    /**
     * Double-checked locking: the outer test avoids locking once the instance exists, and the
     * inner test stops two racing threads from each creating one. BasicConfig must already hold a
     * context on the first call.
     */
    public static CommonPrefs getInstance() {
        if (sInstance == null) {
            synchronized (CommonPrefs.class) {
                if (sInstance == null) {
                    sInstance = new CommonPrefs(
                            BasicConfig.getInstance().getContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        putStringRaw(key, value);
    }

    public String getString(String key) {
        return getStringRaw(key);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        // 以String形式保存
        putStringRaw(key, String.valueOf(value));
    }

    public void putBoolean(String key, boolean value) {
        putStringRaw(key, String.valueOf(value));
    }

    /**
     * Only an absent or empty value yields def. Any other text is parsed, so "TRUE" gives true and
     * "yes" gives false rather than def.
     */
    public boolean getBoolean(String key, boolean def) {
        String value = getStringRaw(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        } else {
            try {
                return Boolean.parseBoolean(value);
            } catch (Exception ex) {
                Log.e(PREF_FILE_NAME, "failed to parse boolean value for key=" + key + ", e=" + ex);
                return def;
            }
        }
    }

    /**
     * Example: "12" gives 12, while "abc" or "3000000000", which is too large for an int, is
     * logged and gives def.
     */
    public int getInt(String key, int def) {
        String value = getStringRaw(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        return parseIntOrDefault(value, def);
    }

    private int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
            Log.e(PREF_FILE_NAME, "pxw failed to parse value for key=" + value + ", e=" + nfe);
            return defaultValue;
        }
    }

    /**
     * -1 is returned both for a missing key and for a stored -1, so callers cannot tell them
     * apart.
     */
    public int getInt(String key) {
        return getInt(key, -1);
    }

    public void putLong(String key, long value) {
        putStringRaw(key, String.valueOf(value));
    }

    public long getLong(String key, long def) {
        String value = getStringRaw(key);
        if (TextUtils.isEmpty(value)) {
            return def;
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException nfe) {
            Log.e(PREF_FILE_NAME, "pxw failed to parse=" + value + " as long, for key=" + key + ", ex:" + nfe);
            return def;
        }
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public void putIntArray(String key, Integer[] values) {
        List<Integer> set = Arrays.asList(values);
        putIntList(key, set);
    }

    public int[] getIntArray(String key) {
        return getIntArray(key, null);
    }

    /**
     * If the stored list is [4,5] and a five-slot array is passed in, only its first two slots are
     * overwritten and that same array is returned. Nothing stored gives null, even when an array
     * was supplied.
     */
    public int[] getIntArray(String key, int[] array) {
        List<Integer> list = getIntList(key);
        if (list == null || list.size() == 0) {
            return null;
        }

        // 传入的数组为空或不够大时新建一个
        if (array == null || list.size() > array.length) {
            array = new int[list.size()];
        }

        int i = 0;
        for (Integer val : list) {
            array[i++] = val;
        }
        return array;
    }
    
    /**
     * A null or empty list writes nothing, so any earlier value for the key stays. [1,2,3] is
     * stored as "1,2,3".
     */
    public void putIntList(String key, List<Integer> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        
        putStringRaw(key, TextUtils.join(LIST_SEPARATOR, list));
    }
    
    public List<Integer> getIntList(String key) {
        String value = getStringRaw(key);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
   
        String[] items = TextUtils.split(value, LIST_SEPARATOR);
        if (items == null || items.length == 0) {
            return null;
        }

        List<Integer> list = new ArrayList<Integer>();
        // Items that fail to parse are skipped, so "1,x,3" reads as [1,3], and a list in which
        // every item fails comes back empty.
        for (String item : items) {
            try {
                list.add(Integer.parseInt(item));
            } catch (NumberFormatException ex) {
                Log.e(PREF_FILE_NAME, "pxw failed to parse value for key: " + key + ", value:" + item + ", exception:" + ex);
            }
        }
        
        return list;        
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    public final void putStringRaw(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public final String getStringRaw(String key) {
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

    /**
     * A null or empty key returns false without querying the preferences.
     */
    public boolean contains(String key) {
        if (key == null || key.length() == 0) {
            return false;
        }

        return prefs.contains(key);
    }
    
    private static final String LIST_SEPARATOR = ",";
}
