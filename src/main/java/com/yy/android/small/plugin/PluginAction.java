/*
 * Holds an intent, the activity and parent view the action belongs to, and a callback for its
 * outcome. All fields are final and are read only through the accessors.
 */
package com.yy.android.small.plugin;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

/**
 * An action kept for a plugin until it is enabled.
 */
public class PluginAction {
    private final Intent mIntent;
    private final Activity mActivity;
    private final ViewGroup mParentView;
    private final ActionCallback mActionCallback;

    /**
     * The references are stored as given; nothing is copied or checked for null.
     */
    public PluginAction(Intent intent, Activity activity, ViewGroup parentView, ActionCallback actionCallback) {
        mIntent = intent;
        mActivity = activity;
        mParentView = parentView;
        mActionCallback = actionCallback;
    }

    public Intent intent() {
        return mIntent;
    }

    public Activity activity() {
        return mActivity;
    }

    public ViewGroup parentView() {
        return mParentView;
    }

    public ActionCallback actionCallback() {
        return mActionCallback;
    }

    /**
     * onActionFinish is given whether the action succeeded.
     */
    public interface ActionCallback {
        void onActionFinish(boolean succ);
    }
}
