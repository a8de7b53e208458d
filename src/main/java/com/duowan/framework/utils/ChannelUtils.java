/*
 * Reads the installed app's versionCode from the package manager, and gives 0 instead of an
 * exception when the app's own package cannot be found.
 */
package com.duowan.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ChannelUtils {
    /**
     * The installed versionCode, or 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
