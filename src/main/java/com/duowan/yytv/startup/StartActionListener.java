/*
 * Callbacks for how startup ended: setup failed, activation failed, or both steps finished.
 */
package com.duowan.yytv.startup;

public interface StartActionListener {
    public void onInstallFailed();

    public void onActiveFailed();

    public void onActionsFinished();
}
