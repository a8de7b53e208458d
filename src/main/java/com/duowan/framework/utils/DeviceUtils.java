/*
 * Builds a query-string fragment from the app's channel, which comes from AppInfoUtils, and its
 * version name, which comes from VersionUtils.
 */
package com.duowan.framework.utils;

import android.content.Context;

import com.duowan.yytv.utils.AppInfoUtils;
import com.duowan.yytv.utils.VersionUtils;

public class DeviceUtils {
    public static String getChannelId(Context context) {
        // Each call asks AppInfoUtils again; nothing is cached here.
        return AppInfoUtils.getChannel(context);
    }

    /**
     * The app's channel and version, as a URL fragment.
     */
    public static String getAppInfo(Context context) {
        return "channel=" + getChannelId(context) + "&version=" + VersionUtils.getVersionName(context);
    }
}
