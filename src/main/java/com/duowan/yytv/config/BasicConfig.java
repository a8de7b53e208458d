/*
 * Holds process-wide settings in one eagerly created singleton: the Android context, a storage
 * mode, a readiness flag and the plugin and download directories. Whether external storage can be
 * read or written is worked out lazily. The first call to isExternalReadable or isExternalWritable
 * runs ensureInitialized, which reads the storage state once. It then registers a broadcast
 * receiver that rechecks the state whenever media is mounted or removed. setContext must be called
 * before that first check, otherwise no receiver is registered while initialized still becomes
 * true, so later media changes leave the flags as they were.
 */
package com.duowan.yytv.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class BasicConfig {
    public static final int MODE_INTERNAL = 0;

    public static final int MODE_EXTERNAL = 1;

    public static final int MODE_AUTO = 2;
    public int currentMode = MODE_AUTO;
    /**
     * Stays -1 until the first setMode call, which records that mode as the one restoreMode
     * returns to.
     */
    public int defaultMode = -1;

    boolean externalReadable = false;
    boolean externalWritable = false;
    private static BasicConfig instance = new BasicConfig();

    private boolean ready = false;

    private static final String TAG = "BasicConfig";
    private Context context;

    public static BasicConfig getInstance() {
        return instance;
    }

    public boolean getReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    private File dataDir;
    private File cacheRoot;
    private File logDir;
    private File downloadDir;
    private File pluginDir;
    private File tempDir;

    public void setMode(int mode) {
        this.currentMode = mode;
        // Only the first mode set becomes the default; e.g. setMode(1) then setMode(0) leaves
        // defaultMode at 1 and currentMode at 0.
        if (defaultMode == -1) {
            defaultMode = mode;
        }
    }

    /**
     * if you called {@link #setMode(int)} before, call this method to move mode back
     */
    public void restoreMode() {
        // Without any earlier setMode call, restoring falls back to MODE_INTERNAL, not to the
        // initial MODE_AUTO.
        if (defaultMode == -1) {
            currentMode = MODE_INTERNAL;
        } else {
            currentMode = defaultMode;
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * User can call this method to specify the plugin directory.
     */
    public void setPluginDir(String subdir) {
        // StorageDirs reads this object's context and external-storage state, so setContext must
        // have run before this call.
        File dir = StorageDirs.getDirectory(context, subdir);
        if (dir != null) {
            if (!dir.exists()) {
                // mkdirs also creates missing parents; pluginDir is stored whether or not creation
                // succeeded.
                dir.mkdirs();
            }
        }
        this.pluginDir = dir;
    }

    private boolean useCacheDir;

    public boolean getUseCacheDir() {
        return useCacheDir;
    }

    public void setUseCacheDir(boolean use) {
        this.useCacheDir = use;
    }

    public File getPluginDir() {
        return pluginDir;
    }

    public File getDownloadDir() {
        return downloadDir;
    }

    /**
     * @return whether could read external storage
     */
    public boolean isExternalReadable() {
        ensureInitialized();
        return externalReadable;
    }

    /**
     * @return whether could write external storage
     */
    public boolean isExternalWritable() {
        ensureInitialized();
        return externalWritable;
    }

    /**
     * Once set, later ensureInitialized calls skip both the storage check and the receiver
     * registration.
     */
    private volatile boolean initialized = false;

    synchronized public void ensureInitialized() {
        if (!initialized) {
            // The state is read before watching starts, so the flags are filled in even when
            // registration is skipped for a null context.
            checkExternalStorage();
            startWatchingExternalStorage();
            initialized = true;
        }
    }

    synchronized public void checkExternalStorage() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalReadable = true;
            externalWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but
            // all we need to know is we can neither read nor write
            externalWritable = false;
            externalReadable = false;
        }
    }

    BroadcastReceiver storageReceiver;

    synchronized public void startWatchingExternalStorage() {

        if (context == null) {
            Log.e(TAG, "mContext null when startWatchingExternalStorage");
            return;
        }

        storageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("ExternalStorageReceiver", "Storage: " + intent.getData());
                // Takes this object's lock, because checkExternalStorage is synchronized, then
                // refreshes both flags from the current storage state.
                checkExternalStorage();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry the volume as a file URI.
        filter.addDataScheme("file");
        // The receiver stays registered on this context until stopWatchingExternalStorage
        // unregisters it.
        context.registerReceiver(storageReceiver, filter);
    }

    synchronized public void stopWatchingExternalStorage() {
        if (context == null) {
            Log.e(TAG, "mContext null when stopWatchingExternalStorage");
            return;
        }

        // Skips unregistering when watching never started, for example because the context was
        // null at that time.
        if (storageReceiver != null) {
            context.unregisterReceiver(storageReceiver);
        }
    }
}
