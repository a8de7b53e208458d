/*
 * Base for startup steps run as Runnables: run() wraps execute() in debug logs and marks the
 * action done, so later run() calls skip it unless isRerunnable() is overridden to return true.
 */
package com.duowan.yytv.startup;

import android.util.Log;

public abstract class AbstractStartAction implements Runnable {
    private static final String LOG_TAG = "AbsStartAction";

    private boolean done = false;

    public abstract int getStepId();

    public abstract String getActionName();

    public abstract void execute();

    @Override
    public final void run() {
        // an action that already ran only runs again if it allows reruns
        if (!done || isRerunnable()) {
            done = false;
            String actionName = getActionName();
            Log.d(LOG_TAG, ":run AbsStartAction start : " + actionName);
            execute();
            Log.d(LOG_TAG, ":run AbsStartAction finish : " + actionName);
            // Set only after execute() returns, so if execute() throws, done stays false and the
            // next run() tries again.
            done = true;
        }
    }

    protected boolean isRerunnable() {
        return false;
    }
}
