/*
 * Tests PluginService's install and update path against PluginServer, a local HTTPS server that
 * answers the app's config, download and report requests. Built-in plugins are installed first.
 * Each update() call then asks the server for its catalog, downloads any version that differs,
 * checks its SHA-1 and installs it under the app's plugins directory as id/version. The last tests
 * cover a plain service start, an HTTP error from the server, and how PluginConfigParser turns
 * server replies into a PluginCatalog.
 */
package com.yy.small.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.duowan.yytv.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import pluginserver.PluginServer;

@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {

    /**
     * Blocks until PluginService calls back, then returns its success flag; the latch marks that
     * the callback ran and the AtomicBoolean carries the flag across threads.
     */
    private static boolean update() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean result = new AtomicBoolean();
        PluginService.addUpdateRequest(-1, null, new UpdateCallback() {
            @Override
            public void onFinish(boolean success) {
                result.set(success);
                done.countDown();
            }
        });
        StandIns.await(() -> done.getCount() == 0);
        return result.get();
    }

    /** Built-ins, then updates from the stand-in server: one that installs, one with a bad file. */
    @Test
    public void installsBuiltInsThenUpdatesFromTheServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIns.shipBuiltInPlugin(context);
        PluginServer server = PluginServer.start();
        server.clear();

        assertTrue(PluginService.setupBuiltinPlugins());
        // Built-ins are unpacked into the app's private plugins directory as id/version, here
        // 30/1.0.0.
        File builtIn = new File(context.getDir("plugins", Context.MODE_PRIVATE), "30/1.0.0");
        assertTrue(new File(builtIn, "libcom_duowan_yytvmain_plugin.apk").isFile());
        assertTrue(new File(builtIn, "AndroidManifest.xml").isFile());
        assertEquals("1.0.0", PluginService.getPluginCatalog().findPluginById("30").version);

        // nothing newer on the server: status 3, success with nothing to do
        assertTrue(update());
        // The server was just cleared, so its catalog holds no plugin at all.
        assertFalse(new File(builtIn.getParentFile(), "1.0.1").exists());

        // 1.0.1 differs from the version the app reports, so it is offered, downloaded and
        // installed beside 1.0.0.
        server.putPlugin("30", StandIns.MAIN_PLUGIN, "1.0.1", "ACTION_START_MAIN_PLUGIN", 0, StandIns.mainPluginApk("1.0.1"));
        assertTrue(update());
        assertTrue(new File(builtIn.getParentFile(), "1.0.1/libcom_duowan_yytvmain_plugin.apk").isFile());
        StandIns.await(() -> !server.downloadedReports.isEmpty()); // posted on its own thread, before the install
        assertEquals("1.0.1", server.downloadedReports.get(0).getString("pluginVer"));
        // The new version is also recorded in the to-update catalog kept in preferences, and the
        // updating flag is cleared once the update ends.
        PluginCatalog next = PluginPreferences.loadPluginsToUpdate();
        assertEquals("1.0.1", next.findPluginById("30").version);
        assertFalse(PluginService.isPluginUpdating("30"));

        // the file the server holds no longer matches the SHA-1 its catalog announces
        File broken = File.createTempFile("plugin", ".apk");
        Files.copy(StandIns.mainPluginApk("1.0.1").toPath(), new FileOutputStream(broken));
        // putPlugin hashes the file at this moment, so appending a byte only afterwards makes the
        // served file differ from the announced SHA-1; with the two steps swapped the check would
        // pass.
        server.putPlugin("30", StandIns.MAIN_PLUGIN, "1.0.2", "ACTION_START_MAIN_PLUGIN", 0, broken);
        try (FileOutputStream out = new FileOutputStream(broken, true)) {
            out.write(1);
        }
        // The mismatch fails the update, leaves no 1.0.2 directory and still clears the updating
        // flag.
        assertFalse(update());
        assertFalse(new File(builtIn.getParentFile(), "1.0.2").exists());
        assertFalse(PluginService.isPluginUpdating("30"));
    }

    @Test
    public void startingTheServiceAsksTheServer() throws Exception {
        PluginServer server = PluginServer.start();
        server.clear();
        // startCommand runs onStartCommand, which should make exactly one config request.
        Robolectric.buildService(PluginService.class).create().startCommand(0, 1);
        StandIns.await(() -> server.configRequests > 0);
        assertEquals(1, server.configRequests);
    }

    @Test
    public void anHttpErrorFromTheServerIsReportedWithItsStatus() throws Exception {
        PluginServer server = PluginServer.start();
        server.clear();
        // Every config reply now carries HTTP 500, and the failure is expected in the log with
        // that status.
        server.configStatus = 500;
        assertFalse(update());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("GET_CONFIG_FAILURE code_500")));
    }

    @Test
    public void serverStatusDecidesTheReply() {
        // Status 1 and text that is not JSON both give null, while status 3 means nothing to
        // update and gives an empty catalog.
        assertNull(PluginConfigParser.parse("{\"data\":{\"statusCode\":1}}"));
        assertNull(PluginConfigParser.parse("not json"));
        assertTrue(PluginConfigParser.parse("{\"data\":{\"statusCode\":3}}").getPlugins().isEmpty());
        PluginCatalog catalog = PluginConfigParser.parse("{\"data\":{\"statusCode\":0,\"pluginList\":[{\"id\":\"30\","
                + "\"version\":\"2\",\"md5\":\"ab\",\"launchMode\":\"A,B\",\"loadMode\":1,\"force\":true}]}}");
        // For status 0 the parser maps the JSON fields md5 to sha1, launchMode to actions,
        // loadMode to launchMode and force to silent.
        PluginItem item = catalog.findPluginById("30");
        assertEquals("ab", item.sha1);
        assertEquals("A,B", item.actions);
        assertEquals(1, item.launchMode);
        assertTrue(item.silent);
        // A catalog written by catalogToJson reads back through parseCatalog with its versions
        // intact.
        assertEquals("2", PluginConfigParser.parseCatalog(PluginConfigParser.catalogToJson(catalog)).findPluginById("30").version);
    }
}
