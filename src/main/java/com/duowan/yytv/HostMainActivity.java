/*
 * Shows a launcher image, asks at runtime for whichever of the storage, location and phone-state
 * permissions are missing, and then runs the startup actions on a background looper thread. The
 * permission result lets startup go ahead only when both storage permissions end up granted, and
 * the other two may be refused. When the StartActionManager listener reports that its actions are
 * finished, the activity starts the main plugin through Small with the ACTION_START_MAIN_PLUGIN
 * intent and finishes itself. onDestroy detaches the listener, clears pending work and stops the
 * thread, and the back key exits only on a second press within 1.5 seconds.
 */
package com.duowan.yytv;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.yytv.startup.StartActionManager;
import com.duowan.yytv.utils.TimeUtils;
import com.yy.android.small.Small;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostMainActivity extends FragmentActivity {
    private static final String LOG_TAG = "HostMainActivity";
    private ImageView launcherImage;
    /**
     * Created lazily by startPluginAction and reused by every later post; onDestroy clears the
     * handler's queue and quits the thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * A single runnable instance, so onDestroy can remove it by identity with removeCallbacks.
     */
    private PluginActionRunnable pluginAction = new PluginActionRunnable();
    private StartActionListener startListener;
    /**
     * Time in ms of the last back press that showed the toast; starting at 0 makes the first press
     * show it.
     */
    private long lastBackPressTime = 0;
    /**
     * Request code matched in onRequestPermissionsResult; any other code goes to the superclass.
     */
    private static final int REQUEST_CODE = 0x2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i(LOG_TAG, "[onCreate]");
        TimeUtils.printTime(LOG_TAG);

        launcherImage = (ImageView) findViewById(R.id.img_launcher);
        launcherImage.setImageResource(R.drawable.host_img_launcher);

        // 动态授权
        checkPermissions();
    }

    /**
     * Builds a new thread named PluginAction only when the handler or the thread is missing,
     * otherwise reuses both; each call posts the same runnable again.
     */
    private void startPluginAction() {
        if (handler == null || handlerThread == null) {
            handlerThread = new HandlerThread("PluginAction");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.post(pluginAction);
    }

    /**
     * Runs on the PluginAction thread, not the UI thread; the listener is added before start is
     * called, so start never runs while this listener is unregistered.
     */
    private class PluginActionRunnable implements Runnable {
        @Override
        public void run() {
            Log.i(LOG_TAG, "[PluginActionRunnable] :run");
            TimeUtils.startTiming(LOG_TAG);

            startListener = new StartActionListener();

            StartActionManager.getInstance().addListener(startListener);
            StartActionManager.getInstance().start();
        }
    }

    /**
     * Install and activation failures are ignored here, so only onActionsFinished moves on: it
     * hands control to the main plugin and closes this launcher activity.
     */
    private class StartActionListener implements com.duowan.yytv.startup.StartActionListener {
        @Override
        public void onInstallFailed() {
        }

        @Override
        public void onActiveFailed() {
        }

        @Override
        public void onActionsFinished() {
            Log.i(LOG_TAG, "[StartActionListener] :onActionsFinished");
            Small.startAction(new Intent("ACTION_START_MAIN_PLUGIN"), HostMainActivity.this);
            finish();
        }
    }

    /**
     * Collects each of the four permissions not yet granted; with none missing it goes straight to
     * startup, otherwise one request covers all of them and startup waits for the result callback.
     */
    private void checkPermissions() {
        List<String> permissions = new ArrayList<>();
        checkPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE);
        checkPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        checkPermission(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        checkPermission(permissions, Manifest.permission.READ_PHONE_STATE);

        // A request goes out for every ungranted permission, also when a rationale is pending.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE);
        } else {
            Log.i(LOG_TAG, "[checkAppPermission] [startAction]");
            startPluginAction();
        }
    }

    /**
     * Every ungranted permission is added to the list.
     */
    private void checkPermission(List<String> permissions, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        Log.i(LOG_TAG, "[onRequestPermissionsResult] requestCode=" + requestCode + ", permissions=" + permissions
                + ", grantResults=" + grantResults);
        switch (requestCode) {
            case REQUEST_CODE: {
                // Both storage permissions start out as granted, so one that is absent from the
                // result arrays (already held, so never requested) still passes; entries in the
                // arrays override these defaults. Example: if only ACCESS_FINE_LOCATION was
                // requested and denied, both defaults stay GRANTED and startup runs.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }
                // Location and phone-state results play no part in this decision; if either
                // storage permission is denied, startPluginAction is not called and the launcher
                // image stays on screen.
                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Log.i(LOG_TAG, "[onRequestPermissionsResult] [startAction]");
                    startPluginAction();
                    Log.i(LOG_TAG,
                            "[onRequestPermissionsResult] READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE  has granted !");
                } else {
                    Log.i(LOG_TAG,
                            "[onRequestPermissionsResult] READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE  not all granted !");
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StartActionManager.getInstance().removeListener(startListener);
        if (handler != null) {
            handler.removeCallbacks(pluginAction);
            // Passing null clears every pending runnable and message on this handler, including
            // pluginAction if it has not run yet.
            handler.removeCallbacksAndMessages(null);
        }
        // quitSafely lets messages that are already due finish before the looper stops; any
        // Throwable it raises is logged and ignored.
        try {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        } catch (Throwable t) {
            Log.e(LOG_TAG, "[onDestroy] :quitSafely :throwable");
        }
        // Both objects are inner-class instances holding a reference to this activity; nulling
        // them releases that reference.
        pluginAction = null;
        startListener = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key is always consumed here. The first press, or any press more than 1500 ms
        // after the last toast, shows the toast and records the time; a quicker press finishes the
        // activity and ends the process. Example: presses at 10000 and 11000 ms differ by 1000, so
        // the process exits; at 10000 and 12000 ms they differ by 2000, so the toast shows again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 1500) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

}
