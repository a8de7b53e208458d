/*
 * Groups the three startup actions. Each wraps one SmallInitializer call and reports its StartStep
 * key, which StartActionManager uses to store and fetch it. Setup and activation report failure
 * only through SmallInitializer's shared flag, which the manager reads after each run.
 */
package com.duowan.yytv.startup;

import android.util.Log;

import com.duowan.yytv.plugin.SmallInitializer;

public class StartActionGroup {
    public static final String TAG = "StartActionGroup";

    public static class SmallInitializerSetupAction extends StartAction {

        @Override
        public void execute() {
            // Failure is not returned here; SmallInitializer's setup callback sets the shared flag
            // instead.
            SmallInitializer.setupSmall();
            // Logs the name of the thread the startup sequence runs on.
            Log.i(TAG, "[SmallInitializerActivePluginAction] :thread name = " + Thread.currentThread().getName());
        }

        @Override
        public String getActionName() {
            return "@SmallInitializerSetupAction";
        }

        @Override
        public int getStep() {
            // Must match the key StartActionManager uses to store and fetch this action, otherwise
            // its lookup returns null.
            return StartStep.STEP_SETUP;
        }

    }

    public static class SmallInitializerActivePluginAction extends StartAction {

        @Override
        public void execute() {
            SmallInitializer.activatePlugins();
            Log.i(TAG, "[SmallInitializerActivePluginAction] :thread name = " + Thread.currentThread().getName());
        }

        @Override
        public String getActionName() {
            return "@SmallInitializerActivePluginAction";
        }

        @Override
        public int getStep() {
            return StartStep.STEP_ACTIVE_PLUGIN;
        }

    }

    public static class SmallInitializerRequestUpdateAction extends StartAction {

        @Override
        public void execute() {
            // Only queues the update request; its result is reported through SmallInitializer's
            // logging callback.
            SmallInitializer.requestPluginUpdate();
            Log.i(TAG, "[SmallInitializerActivePluginAction] :thread name = " + Thread.currentThread().getName());
        }

        @Override
        public String getActionName() {
            return "@SmallInitializerRequestUpdateAction";
        }

        @Override
        public int getStep() {
            return StartStep.STEP_REQUEST_UPDATE;
        }

    }
}
