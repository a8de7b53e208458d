package com.yy.small.pluginmanager;

import java.util.List;

/**
 * Receives a list of strings when the set of plugins changes.
 */
public interface OnForcePluginUpdateFinishListener {
    void onForcePluginUpdateFinish(List<String> list);
}
