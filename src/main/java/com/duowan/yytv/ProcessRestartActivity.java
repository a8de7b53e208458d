/*
 * Restarts the app by launching this activity in a fresh task, ending the calling process, and
 * then relaunching the package's launch activity. restartProcess must be called from the process
 * that is to be replaced: it builds the launch intent, passes it along with a free-form task
 * string as extras, starts this activity, finishes the caller if it is an Activity and calls
 * Runtime.exit(0). onCreate reads the extras back, hides the system bars, starts the launch intent
 * without animation, and schedules its own finish and process exit three seconds later.
 */
package com.duowan.yytv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class ProcessRestartActivity extends Activity {

    private static final String LOG_TAG = "ProcessRestartActivity";

    private static final String EXTRA_RESTART_INTENTS = "restart_intents";
    private static final String EXTRA_TASK_INFO = "task_info";

    /**
     * bring app to foreground then exit process
     */

    public static void restartProcess(Context context, String taskInfo) {
        Log.i("ProcessRestart", "going to restart process");
        Intent intent = new Intent(context, ProcessRestartActivity.class);

        // bring app to front, make sure the restart task will be it's root activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The launch intent is built in the caller's context and sent as a Parcelable extra; if
        // the package has no launch activity, buildRestartIntent throws IllegalStateException
        // before anything is started.
        intent.putExtra(EXTRA_RESTART_INTENTS, buildRestartIntent(context));
        intent.putExtra(EXTRA_TASK_INFO, taskInfo);

        context.startActivity(intent);

        if (context instanceof Activity) {
            ((Activity) context).finish();
        }

        // Ends the calling process right after the start request; no code after this call runs.
        Runtime.getRuntime().exit(0);
    }

    private static Intent buildRestartIntent(Context context) {
        String packageName = context.getPackageName();
        Intent launchIntent = context
                .getPackageManager()
                .getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            throw new IllegalStateException("Unable to determine default activity for "
                    + packageName
                    + ". Does an activity specify the DEFAULT category in its intent filter?");
        }
        // CLEAR_TASK with NEW_TASK clears any existing task for the launch activity and starts it
        // as the root of a new one.
        launchIntent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return launchIntent;
    }

    /**
     * Set the IMMERSIVE_STICKY flags and hide the navigation bar.
     */
    private void hideSystemUi() {
        // Returns early when the activity is finishing or destroyed; below KitKat no flags are
        // set, since IMMERSIVE_STICKY exists only from API 19.
        if (!isActivityAlive() || getWindow().getDecorView() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public boolean isActivityAlive() {
        // isDestroyed exists only from JELLY_BEAN_MR1, so on older versions only isFinishing is
        // checked.
        return !isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUi();
        setContentView(R.layout.activity_process_restart);
        Log.i("ProcessRestart", "task info before restart process: " + getIntent().getStringExtra(EXTRA_TASK_INFO));
        // Expects the extra set by restartProcess; if the activity is started any other way,
        // getParcelableExtra returns null and the next line throws NullPointerException.
        Intent restartIntent = getIntent().getParcelableExtra(EXTRA_RESTART_INTENTS);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(restartIntent);
        // Zero enter and exit animations, matching the NO_ANIMATION flags on both intents.
        overridePendingTransition(0, 0);

        // After 3000 ms on the main looper this activity finishes and Runtime.exit(0) ends its
        // process, leaving the launch activity that long to come up.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("ProcessRestart", "going to clean up restart process");
                finish();
                Log.i("ProcessRestart", "write in log: going to clean up restart process");
                Runtime.getRuntime().exit(0);
            }
        }, 3000);
    }
}
