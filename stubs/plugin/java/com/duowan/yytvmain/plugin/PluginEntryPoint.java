/*
 * Stand-in for the main plugin's entry point (the plugin is another program). The JVM cannot run
 * the plugin's dex, so this class is on the test class path. It keeps and logs what the host
 * hands it; a test may set initializeFailure to make initialize throw.
 */
package com.duowan.yytvmain.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.yy.android.small.pluginbase.IPluginEntryPoint;
import com.yy.android.small.pluginbase.IPluginManager;

public enum PluginEntryPoint implements IPluginEntryPoint {
    INSTANCE;

    private static final String TAG = "MainPlugin";

    public static volatile RuntimeException initializeFailure;

    public volatile IPluginManager pluginManager;
    public volatile Intent entryIntent;
    public volatile Activity entryActivity;

    @Override
    public void initialize(IPluginManager pluginManager) {
        if (initializeFailure != null) {
            throw initializeFailure;
        }
        this.pluginManager = pluginManager;
        Log.i(TAG, "initialize with " + pluginManager);
    }

    @Override
    public void mainEntry(Intent intent, Activity activity, ViewGroup parent) {
        entryIntent = intent;
        entryActivity = activity;
        Log.i(TAG, "mainEntry " + intent.getAction() + " from " + activity);
    }
}
