/*
 * Declines every record: preloadPlugin returns false, so the inherited resolvePlugin fails too,
 * and loadPlugin does nothing.
 */
package com.yy.android.small.launcher;

import com.yy.android.small.plugin.PluginRecord;

/**
 * The host's own activities: it claims no plugin, so APK plugins go on to ApkPluginLauncher.
 */
public class ActivityLauncher extends PluginLauncher {
    @Override
    public boolean preloadPlugin(PluginRecord record) {
        return false;
    }

    @Override
    public void loadPlugin(PluginRecord record) {
    }
}
