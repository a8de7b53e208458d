/*
 * Launcher tests against a cleared plugin server. With the four permissions granted,
 * HostMainActivity hands the main plugin its entry activity and intent, then finishes. A denied
 * storage permission stops start-up, rationale flags do not shrink the request, and a second back
 * press ends the process. setUp ships the built-in plugin and turns exits into SecurityException
 * so they can be asserted.
 */
package com.duowan.yytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.duowan.yytvmain.plugin.PluginEntryPoint;
import com.yy.android.small.plugin.PluginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class HostMainActivityTest {
    private Application app;
    private PluginServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.shipBuiltInPlugin(app);
        // Must be in place before any exit path runs, or the second back press in the last test
        // would stop the test JVM.
        StandIns.forbidExit();
        server = PluginServer.start();
        server.clear();
    }

    @Test
    public void startsTheMainPluginAndAsksForUpdates() throws Exception {
        StandIns.grantLauncherPermissions(app);
        HostMainActivity activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();

        // A config request shows the plugin has started and asked for updates; the asserts below
        // require the entry point fields to be set by then.
        StandIns.await(() -> server.configRequests > 0);
        assertSame(PluginManager.INSTANCE, PluginEntryPoint.INSTANCE.pluginManager);
        assertEquals("ACTION_START_MAIN_PLUGIN", PluginEntryPoint.INSTANCE.entryIntent.getAction());
        assertSame(activity, PluginEntryPoint.INSTANCE.entryActivity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedStorageKeepsStartUpFromBeginning() throws Exception {
        // No permissions are granted here, so setup() makes the launcher ask for them.
        HostMainActivity activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        int[] results = new int[4];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Finds the permission by name rather than by position, so the test holds whatever order
        // the launcher asks in.
        results[Arrays.asList(asked).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);

        // Runs the looper for a fixed two seconds instead of awaiting, because nothing is expected
        // to happen and an await would have no condition to end on.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(activity.isFinishing());
        // Zero requests means start-up never reached the update check.
        assertEquals(0, server.configRequests);
    }

    @Test
    public void permissionsWithAPendingRationaleAreStillAskedFor() {
        for (String permission : new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE}) {
            // Rationale is flagged for all four permissions, yet the assert below expects all four
            // to be requested.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        HostMainActivity activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void backTwiceWithinOneAndAHalfSecondsExits() {
        HostMainActivity activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        // The first press is consumed and only shows a toast; the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        try {
            // The second press exits with status 0, which ExitForbidden turns into
            // SecurityException("exit 0"); isFinishing being true afterwards shows that finish ran
            // before the exit.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the process should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        assertTrue(activity.isFinishing());
    }
}
