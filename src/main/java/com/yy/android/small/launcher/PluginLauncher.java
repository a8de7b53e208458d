/*
 * preSetUp, setUp and postSetUp do nothing by default; subclasses override the ones they need.
 */
package com.yy.android.small.launcher;

import android.app.Application;
import android.content.Context;

import com.yy.android.small.plugin.PluginRecord;

/**
 * Loads one kind of plugin. PluginRecord.launch takes the first launcher whose resolvePlugin
 * accepts the record; postSetUp runs after each batch of loadPlugin calls.
 */
public abstract class PluginLauncher {
    public void preSetUp(Application application) {
    }

    public void setUp(Context context) {
    }

    /**
     * This defaults to preloadPlugin, so a launcher whose preloadPlugin returns false never takes
     * a record.
     */
    public boolean resolvePlugin(PluginRecord record) {
        return preloadPlugin(record);
    }

    public abstract boolean preloadPlugin(PluginRecord record);

    public abstract void loadPlugin(PluginRecord record);

    public void postSetUp() {
    }
}
