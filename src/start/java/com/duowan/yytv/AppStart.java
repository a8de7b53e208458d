/*
 * Runs a whole app start in one Robolectric test and asserts nothing. It ships the 1.0.0 plugin as
 * the built-in one, serves 1.0.1 from the plugin server and builds the launcher activity. It then
 * drives the main looper until the server hears a download report or 30 seconds pass, and logs the
 * outcome.
 */
package com.duowan.yytv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import pluginserver.PluginServer;

/**
 * The start command (README, "Start"): the app under Robolectric as Android would run it. The
 * Application is up; then the launcher starts with its permissions granted, while the stand-in
 * plugin server holds a newer main plugin. The app's log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final String TAG = "AppStart";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the built-in plugin file, where the installer puts the app's native libraries
        StandIns.shipBuiltInPlugin(app);
        PluginServer server = PluginServer.start();
        server.putPlugin("30", StandIns.MAIN_PLUGIN, "1.0.1", "ACTION_START_MAIN_PLUGIN", 0, StandIns.mainPluginApk("1.0.1"));

        StandIns.grantLauncherPermissions(app);
        Log.i(TAG, "starting " + HostMainActivity.class.getName());
        HostMainActivity launcher = Robolectric.buildActivity(HostMainActivity.class).setup().get();

        // Unlike StandIns.await, running out of time here fails nothing; the log line below simply
        // shows an empty list of reports.
        long end = System.currentTimeMillis() + 30000;
        while (server.downloadedReports.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The extra pause and idle let work posted after the report run before the state is
        // logged.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Log.i(TAG, "launcher finishing: " + launcher.isFinishing() + ", config requests: " + server.configRequests
                + ", downloaded reports: " + server.downloadedReports);
    }
}
