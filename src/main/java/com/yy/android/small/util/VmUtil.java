/*
 * Reads java.vm.version and keeps the digits before the first dot. A missing or non-numeric value
 * counts as not ART.
 */
package com.yy.android.small.util;

public class VmUtil {
    /**
     * ART reports a VM version of 2.0.0 or later; Dalvik 1.x.
     */
    public static boolean isArt() {
        String version = System.getProperty("java.vm.version");
        if (version == null) {
            return false;
        }
        try {
            // Example: "2.1.0" gives 2, so true; "1.6.0" gives 1, so false.
            return Integer.parseInt(version.split("\\.")[0].replaceAll("\\D.*", "")) >= 2;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
