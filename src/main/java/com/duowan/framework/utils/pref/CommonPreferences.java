/*
 * Offers one shared store over the private CommonPref SharedPreferences file, built on first use
 * from BasicConfig's context; putString stores each value, then tells an optional listener about
 * values over 300 characters.
 */
package com.duowan.framework.utils.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.framework.config.BasicConfig;

public class CommonPreferences extends BasePreferences {
    public static final String PREF_NAME = "CommonPref";

    private static final int MAX_VALUE_LENGTH = 300;
    private static volatile CommonPreferences sInstance;

    private CommonPreferences(SharedPreferences preferences) {
        super(preferences);
    }

    public static CommonPreferences getInstance() {
        // Double-checked locking on the volatile field builds the instance only once, even when
        // several threads make the first call at the same time.
        if (sInstance == null) {
            synchronized (CommonPreferences.class) {
                if (sInstance == null) {
                    sInstance = new CommonPreferences(BasicConfig.getInstance().getContext()
                            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return sInstance;
    }

    private PrefLengthListener lengthListener;

    public void setLengthListener(PrefLengthListener listener) {
        lengthListener = listener;
    }

    @Override
    public void putString(String key, String value) {
        super.putString(key, value);

        // The listener is told only after the value is stored: 301 characters fires the callback,
        // 300 does not, and a null value never does.
        if (lengthListener != null && value != null && value.length() > MAX_VALUE_LENGTH) {
            lengthListener.onValueTooLong(key, value, PREF_NAME);
        }
    }
}
