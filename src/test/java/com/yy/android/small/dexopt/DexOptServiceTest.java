/*
 * Follows one DexOptService request from queueing to handling. start only queues the request until
 * time2Run releases it; after that the service is started, and the test runs onHandleIntent itself
 * on the intent Robolectric recorded.
 */
package com.yy.android.small.dexopt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.duowan.yytv.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DexOptServiceTest {

    @Test
    public void aQueuedRequestRunsOnceItIsTimeAndReachesTheLoader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String apk = StandIns.mainPluginApk("1.0.0").getAbsolutePath();
        DexOptService.start(app, "30", "1.0.0", apk, false);
        // Waits so that the check below shows start alone launched no service.
        Thread.sleep(200);
        assertTrue("held until time2Run", shadowOf(app).peekNextStartedService() == null);

        DexOptService.time2Run();
        StandIns.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent request = shadowOf(app).getNextStartedService();
        // Robolectric records the service start without running it, so the test builds the service
        // with that intent and handles it directly.
        DexOptService service = Robolectric.buildIntentService(DexOptService.class, request).create().get();
        service.onHandleIntent(request);

        // the JVM has no dex class loader: the install fails, is logged, and leaves no mark
        ShadowLog.LogItem failure = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DexOptService")) {
            if (item.msg.startsWith("DexFile loadDex fail")) {
                failure = item;
            }
        }
        assertNotNull(failure);
        assertNotNull(failure.throwable);
        // The optimisation directory is created before the load, and a failed load does not mark
        // the plugin version as optimised.
        assertTrue(new File(DexOptService.optDir(app, "30", "1.0.0")).isDirectory());
        assertFalse(DexOptService.isDexOpted(app, "30", "1.0.0"));
    }
}
