/*
 * A single callback; the list it receives holds plugin id strings.
 */
package com.yy.small.pluginmanager;

import java.util.List;

/**
 * Receives the ids of the plugins updated silently (forced) once an update has been merged.
 */
public interface OnForcePluginUpdateFinishListener {
    void onForcePluginUpdateFinish(List<String> list);
}
