/*
 * Test helpers shared by the host tests. They copy the built APK to where the app expects its
 * built-in plugin, grant the launcher's permissions, run the main looper until a condition holds,
 * and stop the app's exit calls from ending the JVM. The built-in copy is version 1.0.0, so a
 * 1.0.1 served by the plugin server is newer.
 */
package com.duowan.yytv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

/** Puts the main plugin stand-in where the app looks for it. */
public final class StandIns {
    public static final String MAIN_PLUGIN = "com.duowan.yytvmain.plugin";

    private StandIns() {
    }

    /** The main plugin's APK as build/android.sh made it. */
    public static File mainPluginApk(String version) {
        // The relative path resolves against the working directory of the test run.
        return new File("target/plugins/" + MAIN_PLUGIN + "-" + version + ".apk");
    }

    /** Grants the four permissions that the launcher checks. */
    public static void grantLauncherPermissions(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
    }

    /** Places the built-in plugin in the app's native library dir, as the installer would. */
    public static void shipBuiltInPlugin(Context context) throws IOException {
        // The lib dir is a sibling of the files dir inside the app's data directory.
        File lib = new File(context.getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        // The dotted package becomes the file name, for example libcom_duowan_yytvmain_plugin.so;
        // REPLACE_EXISTING lets every setUp copy it again.
        Files.copy(mainPluginApk("1.0.0").toPath(), new File(lib, "lib" + MAIN_PLUGIN.replace('.', '_') + ".so").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Waits up to 30 s for the condition, running the main looper meanwhile as Android would. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // A condition that is already true returns at once without idling the looper.
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after each idle, so the test fails with this message after 30 seconds
            // instead of hanging.
            assertTrue("finished in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Keeps the test JVM alive through the app's System.exit and Runtime.exit calls. */
    @SuppressWarnings("removal")
    public static synchronized void forbidExit() {
        // Installs the manager only once; later calls find it in place and do nothing.
        if (!(System.getSecurityManager() instanceof ExitForbidden)) {
            System.setSecurityManager(new ExitForbidden());
        }
    }

    public static final class ExitForbidden extends SecurityManager {
        /**
         * Allows every other permission check, so only exits behave differently.
         */
        @Override
        public void checkPermission(java.security.Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            // Scans the current stack: exits made from Maven Surefire go through, and any other
            // caller throws with a message such as exit 0, which the tests compare against.
            for (StackTraceElement caller : Thread.currentThread().getStackTrace()) {
                if (caller.getClassName().startsWith("org.apache.maven.surefire")) {
                    return; // the test runner's own exit
                }
            }
            throw new SecurityException("exit " + status);
        }
    }
}
