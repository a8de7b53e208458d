/*
 * Launching any activity other than the launcher as the process's first makes the app start
 * ProcessRestartActivity and exit with status 0. The restarter then starts HostMainActivity and,
 * within three seconds of looper time, finishes and exits as well.
 */
package com.duowan.yytv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** In a class of its own: the first activity is a once-per-process event. */
@RunWith(RobolectricTestRunner.class)
public class ProcessRestartTest {
    @Test
    public void anotherFirstActivityRestartsTheProcess() {
        // Turns both exits into SecurityException so the test can continue past them.
        StandIns.forbidExit();
        try {
            Robolectric.buildActivity(Activity.class).create();
            fail("the process should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        }
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProcessRestartActivity.class.getName(), restart.getComponent().getClassName());

        ProcessRestartActivity restarter = Robolectric.buildActivity(ProcessRestartActivity.class, restart).create().get();
        Intent launch = shadowOf(restarter).getNextStartedActivity();
        assertEquals(HostMainActivity.class.getName(), launch.getComponent().getClassName());
        try {
            // idleFor advances the looper's clock, so work delayed up to three seconds runs at
            // once and the restarter's exit surfaces here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            fail("the restart process should exit");
        } catch (SecurityException exit) {
            assertTrue(restarter.isFinishing());
        }
    }
}
