/*
 * Interface with one method, told whether the plugin update request succeeded.
 */
package com.yy.small.pluginmanager;

/**
 * Called once when a plugin update request has finished.
 */
public interface UpdateCallback {
    void onFinish(boolean success);
}
