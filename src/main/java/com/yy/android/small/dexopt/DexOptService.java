/*
 * Collects dex-optimization requests for plugin APKs and, once time2Run has been called, turns
 * each request into an intent for this IntentService. The static taskCanRun flag and taskList
 * queue are shared by start and time2Run: before time2Run, requests are only queued; after it,
 * they are executed at once. The handler clears the plugin's optimization folder, installs the
 * APK's dex into it through PluginDexLoader, and then writes a marker file. isDexOpted reports
 * success by checking for that marker.
 */
package com.yy.android.small.dexopt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.yy.android.small.util.PluginDexLoader;
import com.yy.small.pluginmanager.file.FileUtils;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DexOptService extends IntentService {
    private static final String TAG = "DexOptService";
    /**
     * Intent extra keys written by DexOptTask.run and read back by onHandleIntent, so the two
     * sides must keep using the same constants.
     */
    private static final String PLUGIN_ID = "id";
    private static final String PLUGIN_VER = "ver";
    private static final String APK_PATH = "apk";
    private static final String HOT_FIX = "hotfix";
    /**
     * Empty marker file created only after a successful install; isDexOpted tests for its
     * existence.
     */
    private static final String DEXOPT_MARK_FILE = "dexopt";

    public DexOptService() {
        super("Dex2OptService");
    }

    /**
     * False until time2Run; start reads it while holding the class lock, so a request is either
     * queued or executed, never both.
     */
    private static volatile boolean taskCanRun;
    /**
     * Holds the requests made before time2Run, in arrival order.
     */
    private static final ConcurrentLinkedQueue<DexOptTask> taskList = new ConcurrentLinkedQueue<DexOptTask>();

    public synchronized static void start(Context context, String pid, String version, String apkFile, boolean isHotFix) {
        if (taskCanRun) {
            AsyncTask.execute(new DexOptTask(context, pid, version, apkFile, isHotFix));
        } else {
            taskList.add(new DexOptTask(context, pid, version, apkFile, isHotFix));
        }
    }

    /**
     * Sets the flag before replaying, so later start calls go straight to AsyncTask.execute, which
     * uses the serial executor; the replay runs on a new thread so the caller is not blocked.
     */
    public synchronized static void time2Run() {
        taskCanRun = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!taskList.isEmpty()) {
                    for (DexOptTask task : taskList) {
                        AsyncTask.execute(task);
                    }
                }
            }
        }).start();
    }

    /**
     * Check if the Dex is already in optimized mode
     */
    public static boolean isDexOpted(Context context, String pid, String ver) {
        // Calling optDir creates the directory as a side effect even when the check returns false.
        String dir = optDir(context, pid, ver);
        File markFile = new File(dir, DEXOPT_MARK_FILE);
        return markFile.exists();
    }

    /**
     * Builds filesDir/plugin_opt/pid/ver and creates it if missing; for example, pid "a" and ver
     * "1" give ".../files/plugin_opt/a/1". Returns "" when the files dir is null.
     */
    public static String optDir(Context context, String pid, String ver) {
        if (context.getFilesDir() != null) {
            String path = context.getFilesDir() + File.separator + "plugin_opt" + File.separator + pid + File.separator + ver;
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath();
        }

        return "";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String pid = intent.getStringExtra(PLUGIN_ID);
            String ver = intent.getStringExtra(PLUGIN_VER);
            String srcApk = intent.getStringExtra(APK_PATH);
            try {
                Log.e(TAG, "DexFile loadDex: srcpath = " + srcApk);
                File src = new File(srcApk);
                String dstDir = optDir(this, pid, ver);
                // Delete the dir before dex optimize
                File dstFile = new File(dstDir);
                if (dstFile != null) {
                    // The parent is the pid folder, so this removes the output of every version of
                    // this plugin, not only ver.
                    if (dstFile.getParentFile() != null && dstFile.getParentFile().exists()) {
                        FileUtils.deleteRecursively(dstFile.getParentFile());
                    }
                }

                // Needed because the deletion above also removed the directory that optDir had
                // just created.
                if (!dstFile.exists()) {
                    dstFile.mkdirs();
                }

                // The hot-fix flag defaults to false when the extra is absent.
                PluginDexLoader.install(DexOptService.class.getClassLoader(), src,
                        new File(dstDir), intent.getBooleanExtra(HOT_FIX, false));

                // Reached only if install returns normally, so a failed install leaves no marker.
                new File(dstDir, DEXOPT_MARK_FILE).createNewFile();
                Log.e(TAG, "DexFile loadDex: srcpath = " + srcApk + " finished!");
            } catch (Exception e) {
                // Any failure, including a null APK path, which makes new File throw, is logged;
                // no marker is written, so isDexOpted keeps returning false.
                Log.e(TAG, "DexFile loadDex fail: srcpath = " + srcApk, e);
            }
        }
    }

    /**
     * Carries one request's parameters until it runs, then packs them into an intent and starts
     * the service.
     */
    private static class DexOptTask implements Runnable {
        private final Context mContext;
        private final String mPid;
        private final String mVersion;
        private final String mApkFile;
        private final boolean mIsHotFix;

        public DexOptTask(Context context, String pid, String version, String apkFile, boolean isHotFix) {
            mContext = context;
            mPid = pid;
            mVersion = version;
            mApkFile = apkFile;
            mIsHotFix = isHotFix;
        }

        @Override
        public void run() {
            try {
                Intent intent = new Intent(mContext, DexOptService.class);
                intent.putExtra(DexOptService.PLUGIN_ID, mPid);
                intent.putExtra(DexOptService.PLUGIN_VER, mVersion);
                intent.putExtra(DexOptService.APK_PATH, mApkFile);
                intent.putExtra(DexOptService.HOT_FIX, mIsHotFix);
                // IntentService handles the delivered intents one at a time on its worker thread.
                mContext.startService(intent);
            } catch (Exception e) {
                Log.e(DexOptService.TAG, "DexOptService start failed: srcpath = " + mApkFile, e);
            }

        }
    }
}
