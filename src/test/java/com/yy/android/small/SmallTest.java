/*
 * Exercises the Small plugin framework's public calls in the order the app uses them: set up the
 * built-in plugin, activate it, then route start actions to the plugin that declares them. The
 * main plugin's entry point is the PluginEntryPoint.INSTANCE enum, so the tests read its fields to
 * see what the host handed over. Updates come from PluginServer, a local HTTPS server started once
 * per JVM and cleared before use. Results arrive through callbacks that store them in an
 * AtomicReference for the assertions.
 */
package com.yy.android.small;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.duowan.yytv.HostMainActivity;
import com.duowan.yytv.StandIns;
import com.duowan.yytv.plugin.SmallInitializer;
import com.duowan.yytvmain.plugin.PluginEntryPoint;
import com.yy.android.small.plugin.PluginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class SmallTest {

    @Test
    public void loadsActivatesAndStartsTheMainPlugin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.shipBuiltInPlugin(app);
        final AtomicReference<Object> result = new AtomicReference<>();
        Small.setUp(result::set, true);
        assertEquals(Small.SetupResult.PluginSetupSuccess, result.get());
        // A task posted to the UI after set-up runs only once the main looper is idled, which
        // shows postUI queues onto that looper.
        PluginManager.INSTANCE.postUI(() -> result.set("posted after the load"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("posted after the load", result.get());
        Small.activePlugin(result::set);
        assertEquals(Small.ActivePluginResult.PluginActiveSuccess, result.get());
        // Activation passes PluginManager.INSTANCE to the plugin's initialize, which keeps it in
        // pluginManager.
        assertSame(PluginManager.INSTANCE, PluginEntryPoint.INSTANCE.pluginManager);

        // without the permissions the launcher only asks for them; here it just hosts the action
        Activity host = Robolectric.buildActivity(HostMainActivity.class).create().get();
        // ACTION_START_MAIN_PLUGIN reaches the main plugin's mainEntry together with the host
        // activity.
        Small.startAction(new Intent("ACTION_START_MAIN_PLUGIN"), host);
        assertEquals("ACTION_START_MAIN_PLUGIN", PluginEntryPoint.INSTANCE.entryIntent.getAction());
        assertSame(host, PluginEntryPoint.INSTANCE.entryActivity);
        // No plugin declares this action, so nothing is delivered and entryIntent still holds the
        // earlier action.
        Small.startAction(new Intent("ACTION_NO_PLUGIN_HAS"), host);
        assertEquals("ACTION_START_MAIN_PLUGIN", PluginEntryPoint.INSTANCE.entryIntent.getAction());

        // No plugin has id 99, so the set-up request fails.
        Small.addSetUpPluginRequest("99", result::set);
        assertEquals(Small.SetupResult.PluginSetupFail, result.get());
    }

    @Test
    public void aStartActionCachedBeforeAnUpdateReachesThePluginItBrings() throws Exception {
        StandIns.shipBuiltInPlugin(RuntimeEnvironment.getApplication());
        final AtomicReference<Object> result = new AtomicReference<>();
        Small.setUp(result::set, true);
        Small.activePlugin(result::set);
        Small.startAction(new Intent("ACTION_X"), true); // no plugin has it yet: cached
        PluginServer server = PluginServer.start();
        // The server lives on from earlier tests, so its catalog and counters are emptied first.
        server.clear();
        // the main plugin's package under a second id, loaded on demand (load mode 1)
        server.putPlugin("31", StandIns.MAIN_PLUGIN, "1.0.0", "ACTION_X", 1, StandIns.mainPluginApk("1.0.0"));
        // Once the update installs plugin 31, the action cached above is expected to reach its
        // entry point; the update finishes asynchronously, hence the wait.
        Small.addUpdatePluginsRequest(-1, result::set);
        StandIns.await(() -> PluginEntryPoint.INSTANCE.entryIntent != null
                && "ACTION_X".equals(PluginEntryPoint.INSTANCE.entryIntent.getAction()));
        // The update callback reports true for success.
        assertEquals(true, result.get());
        assertTrue(Small.isPluginLoaded("31"));
    }

    @Test
    public void pluginsShareObjectsThroughThePluginManager() {
        Runnable shared = () -> { };
        PluginManager.INSTANCE.register(Runnable.class, shared);
        assertSame(shared, PluginManager.INSTANCE.query(Runnable.class));
        PluginManager.INSTANCE.unregister(Runnable.class);
        assertNull(PluginManager.INSTANCE.query(Runnable.class));
        try {
            // The raw Class cast gets past the compile-time generic check, so only register's own
            // runtime check can refuse the String.
            PluginManager.INSTANCE.register((Class) Runnable.class, "not a runnable");
            fail("an object of another type is refused");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void theUidIsKeptForTheNextStart() {
        // The uid set here must still be there after SmallInitializer.initSmall runs, as at the
        // next start of the app.
        Small.setUid(42);
        SmallInitializer.initSmall();
        assertEquals(42, Small.getUid());
    }

    @Test
    public void aChangedNetTypeAsksForAnUpdate() throws Exception {
        PluginServer server = PluginServer.start();
        server.clear();
        // 100 becomes the current net type, so reporting 100 again changes nothing and only the
        // switch to 0 should cause a config request.
        Small.setNetType(100);
        Small.updateNetType(100);
        Small.updateNetType(0);
        StandIns.await(() -> server.configRequests > 0);
        // Gives a second, unwanted request time to arrive before the count of exactly 1 is
        // checked.
        Thread.sleep(200);
        assertEquals(1, server.configRequests);
    }
}
