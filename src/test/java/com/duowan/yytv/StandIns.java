package com.duowan.yytv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Puts the main plugin stand-in where the app looks for it. */
public final class StandIns {
    public static final String MAIN_PLUGIN = "com.duowan.yytvmain.plugin";

    private StandIns() {
    }

    /** The main plugin's APK as build/android.sh made it. */
    public static File mainPluginApk(String version) {
        return new File("target/plugins/" + MAIN_PLUGIN + "-" + version + ".apk");
    }

    /** Places the built-in plugin in the app's native library dir, as the installer would. */
    public static void shipBuiltInPlugin(Context context) throws IOException {
        File lib = new File(context.getFilesDir().getParentFile(), "lib");
        lib.mkdirs();
        Files.copy(mainPluginApk("1.0.0").toPath(), new File(lib, "lib" + MAIN_PLUGIN.replace('.', '_') + ".so").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
    }

    /** Waits up to 30 s for done, running the main looper meanwhile as Android would. */
    public static void await(CountDownLatch done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("finished in time", System.currentTimeMillis() < end);
        }
    }
}
