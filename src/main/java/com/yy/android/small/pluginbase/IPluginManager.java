/*
 * The registry maps a class to one object, so register, query and unregister are all keyed by
 * type. startAction comes in a form without a container and a form with a container view.
 */
package com.yy.android.small.pluginbase;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import java.util.Map;

/**
 * What the host offers to plugins: a registry of shared objects, plugin paths and actions.
 */
public interface IPluginManager {
    <T> T query(Class<T> clazz);

    <T> void register(Class<T> clazz, T object);

    <T> void unregister(Class<T> clazz);

    String getLibraryPath(String pluginId);

    void startAction(Intent intent, Activity activity);

    void startAction(Intent intent, Activity activity, ViewGroup container);

    void setRnPluginLoadedListener(onRnPluginLoadedListener listener);

    Map<String, String> getRnPluginList();

    /**
     * Called with a plugin id and a directory.
     */
    interface onRnPluginLoadedListener {
        void onRnPluginLoad(String id, String dir);
    }
}
