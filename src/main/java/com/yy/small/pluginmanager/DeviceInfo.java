/*
 * Reads device identity: the IMEI through the "phone" system service, and the Build model and
 * manufacturer. "" is returned when the service is absent or the call throws; "unknown" replaces
 * null or empty Build values.
 */
package com.yy.small.pluginmanager;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.yy.small.pluginmanager.logging.Logger;

public class DeviceInfo {
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
            if (tm != null) {
                // getDeviceId can throw when the app lacks phone-state permission. The catch below
                // logs the exception and falls through to "".
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("CrashReport", "exception on getIMEI", e);
        }
        return "";
    }

    public static String getModel() {
        return valueOrUnknown(Build.MODEL);
    }

    public static String getManufacturer() {
        return valueOrUnknown(Build.MANUFACTURER);
    }

    private static String valueOrUnknown(String s) {
        return (s == null || s.isEmpty()) ? "unknown" : s;
    }
}
