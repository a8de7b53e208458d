/*
 * A plugin exposes two calls: initialize, which receives the host's IPluginManager, and mainEntry,
 * which receives an intent, an activity and a parent view.
 */
package com.yy.android.small.pluginbase;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * Implemented by a plugin's enum &lt;package&gt;.PluginEntryPoint (constant INSTANCE).
 */
public interface IPluginEntryPoint {
    void initialize(IPluginManager pluginManager);

    void mainEntry(Intent intent, Activity activity, ViewGroup parent);
}
