/*
 * Wraps the PackageInfo that the package manager reads from an APK file with GET_META_DATA, and
 * exposes three manifest meta-data values as strings. parsePackage is the only way to create one.
 * Every accessor reads through metaData, which treats a missing applicationInfo, a missing bundle
 * and a missing key the same way. After close, mPackageInfo is null, so the accessors must not be
 * called.
 */
package com.yy.android.small.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.yy.android.small.Small;

import java.io.File;
import java.util.HashMap;

/**
 * Reads a plugin APK's manifest: its build version (meta-data "small-plugin-version", else the
 * versionName), build date ("small-build-date") and the builds it depends on ("small-depended",
 * "package:version" pairs separated by commas).
 */
public class PluginParser {
    private PackageInfo mPackageInfo;

    private PluginParser(PackageInfo packageInfo) {
        mPackageInfo = packageInfo;
    }

    /**
     * Null when the file is missing or is no APK.
     */
    public static PluginParser parsePackage(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        // The archive is read without being installed, and GET_META_DATA is needed for
        // applicationInfo.metaData to be filled.
        PackageInfo info = Small.getContext().getPackageManager()
                .getPackageArchiveInfo(file.getPath(), PackageManager.GET_META_DATA);
        return info == null ? null : new PluginParser(info);
    }

    private String metaData(String key) {
        Bundle metaData = mPackageInfo.applicationInfo != null ? mPackageInfo.applicationInfo.metaData : null;
        if (metaData == null || metaData.get(key) == null) {
            return null;
        }
        // String.valueOf also turns non-string meta-data, such as a value the manifest stored as a
        // number, into text.
        return String.valueOf(metaData.get(key));
    }

    public String buildVersion() {
        String version = metaData("small-plugin-version");
        // versionName can itself be null when the manifest does not declare one.
        return version != null ? version : mPackageInfo.versionName;
    }

    public HashMap<String, String> dependedInfo() {
        HashMap<String, String> depended = new HashMap<String, String>();
        String value = metaData("small-depended");
        if (value != null) {
            // Example: "a.b:1.0, c.d:2" gives {a.b=1.0, c.d=2}. A pair with no colon, or one that
            // starts with a colon, is skipped, and a repeated package keeps its last version.
            for (String pair : value.split(",")) {
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    depended.put(pair.substring(0, colon).trim(), pair.substring(colon + 1).trim());
                }
            }
        }
        return depended;
    }

    public String buildDate() {
        return metaData("small-build-date");
    }

    /**
     * The manifest was read whole in parsePackage; nothing stays open.
     */
    public void close() {
        mPackageInfo = null;
    }
}
