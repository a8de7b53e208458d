/*
 * Callback for reporting an over-long string value with its key and store name.
 */
package com.duowan.framework.utils.pref;

public interface PrefLengthListener {
    void onValueTooLong(String key, String value, String prefName);
}
