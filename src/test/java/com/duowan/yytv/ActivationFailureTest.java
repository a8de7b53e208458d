/*
 * Makes the main plugin's initialization throw, then launches the host with permissions granted.
 * It checks that the failure reaches StartActionManager listeners as an activation failure and
 * that the launcher stays open. It also checks that no update config is requested and that Small
 * still answers PluginActiveFailed afterwards.
 */
package com.duowan.yytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.duowan.yytv.plugin.SmallInitializer;
import com.duowan.yytv.startup.StartActionListener;
import com.duowan.yytv.startup.StartActionManager;
import com.duowan.yytvmain.plugin.PluginEntryPoint;
import com.yy.android.small.Small;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import pluginserver.PluginServer;

/** In a class of its own: a plugin that failed to activate stays so for the process. */
@RunWith(RobolectricTestRunner.class)
public class ActivationFailureTest {

    @Test
    public void aCorePluginThatFailsKeepsTheLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.shipBuiltInPlugin(app);
        PluginServer server = PluginServer.start();
        server.clear();
        // Set before the activity is built, so the plugin fails during the start-up that setup()
        // triggers.
        PluginEntryPoint.initializeFailure = new IllegalStateException("main plugin cannot start");
        // Holds the latest callback name; as an AtomicReference, a value set off the test thread
        // is still seen by the await loop.
        final AtomicReference<String> told = new AtomicReference<>();
        StartActionManager.getInstance().addListener(new StartActionListener() {
            @Override
            public void onInstallFailed() {
                told.set("install");
            }

            @Override
            public void onActiveFailed() {
                told.set("active");
            }

            @Override
            public void onActionsFinished() {
                told.set("finished");
            }
        });
        StandIns.grantLauncherPermissions(app);
        HostMainActivity activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();

        // Returns as soon as any callback has fired; the assert then requires that callback to be
        // onActiveFailed rather than install or finished.
        StandIns.await(() -> told.get() != null);
        assertEquals("active", told.get());
        assertTrue(SmallInitializer.isSetupFailed());
        assertFalse(activity.isFinishing());
        assertNull(PluginEntryPoint.INSTANCE.entryIntent);
        assertEquals(0, server.configRequests);
        final AtomicReference<Small.ActivePluginResult> result = new AtomicReference<>();
        // result is read right after the call, so the test needs the callback to run before
        // activePlugin returns.
        Small.activePlugin(result::set);
        assertEquals(Small.ActivePluginResult.PluginActiveFailed, result.get());
    }
}
