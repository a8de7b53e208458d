/*
 * Runs one batch of plugin updates. start walks a snapshot of the shared plugin list, and for each
 * item checks that its cache and install directories stay inside their roots. It then fetches the
 * APK through CachedDownloader, verifies its sha1, reports the download and installs it with
 * PluginInstaller. Each outcome removes its item from the shared list under the list's lock, and
 * the outcome that empties the list calls onAllFinished with the combined success flag.
 * setCallback must be called before start, because a cached file completes inside start itself.
 */
package com.yy.small.pluginmanager;

import android.content.Context;

import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.file.FileHashUtils;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.http.SignedHttpClient;
import com.yy.small.pluginmanager.logging.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads each plugin into cacheRoot/id/version, checks its sha1, then installs it into
 * downloadDir/id/version. The list passed in is shared and emptied as plugins finish, and
 * onAllFinished fires when it becomes empty. An empty list never triggers any callback.
 */
class PluginBatchUpdater {
    private final PluginInstaller installer = new PluginInstaller();
    /**
     * This list is shared with the caller and is also the lock for removals; items leave it only
     * when their outcome is known.
     */
    private final List<PluginItem> plugins;
    /**
     * Root for installed plugins, laid out as downloadDir/id/version.
     */
    private final String downloadDir;
    /**
     * Root for downloaded APKs, laid out the same way; each file takes the library-style name from
     * getLocalSoPath.
     */
    private final String cacheRoot;
    /**
     * Selects only which host the download report goes to.
     */
    private boolean testMode;

    private final Context context;
    private final SignedHttpClient poster;
    /**
     * Always set by the constructor; fetch checks the downloader it wraps for null.
     */
    private CachedDownloader cachedDownloader;
    private UpdateCallback callback;

    PluginBatchUpdater(Context context, SignedHttpClient poster, Downloader downloader, List<PluginItem> plugins, String downloadDir, String cacheRoot, boolean testMode) {
        this.context = context;
        this.plugins = plugins;
        this.downloadDir = downloadDir;
        this.cacheRoot = cacheRoot;
        this.poster = poster;
        cachedDownloader = new CachedDownloader(downloader);
        this.testMode = testMode;
    }

    PluginBatchUpdater setCallback(UpdateCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Set to true at each start and only ever set to false after that, so one failed item makes
     * the whole batch report false.
     */
    boolean success = true;

    void start() {
        // Resetting here lets the updater be started again, but a second start sees only the items
        // still left in the list.
        success = true;
        // Iterates a copy because callbacks remove items from plugins, possibly synchronously when
        // CachedDownloader finds a cached file. Removing from the list being iterated would throw
        // ConcurrentModificationException.
        downloadAll(new ArrayList<>(plugins));
    }

    /**
     * Items are handed out one after another on the calling thread, and the loop does not itself
     * wait for their results.
     */
    private void downloadAll(List<PluginItem> plugins) {
        for (PluginItem plugin : plugins) {
            downloadPlugin(plugin);
        }
    }

    private void downloadPlugin(final PluginItem item) {
        Logger.info("PluginUpdate", "download plugin: %s", item.id);

        // Example: cacheRoot "/c", id "7" and version "2" give "/c/7/2".
        final String pluginDir = buildPluginDir(cacheRoot, item);
        // id and version are joined into paths. Both locations must resolve strictly inside their
        // roots, so values with ".." or separators cannot point elsewhere.
        if (!isInsideDir(cacheRoot, pluginDir) || !isInsideDir(getDownloadDir(), getPluginDir(item))) {
            Logger.error("PluginUpdate", "invalid plugin location, id: %s, version: %s", item.id, item.version);
            // A rejected item counts as a failure of the batch, the same as a failed download.
            success = false;
            boolean isFinished;
            synchronized (plugins) {
                plugins.remove(item);
                isFinished = plugins.isEmpty();
            }
            // onError follows onAllFinished only when the last plugin to finish failed here or in
            // download. Checksum and install failures report only through the success flag.
            if (isFinished && callback != null) {
                Logger.info("PluginUpdate", "all plugin install success " + success);
                callback.onAllFinished(success);
                callback.onError();
            }
            return;
        }
        // The cache directory must exist before the downloader writes the APK into it.
        File dirFile = new File(pluginDir);
        // A mkdirs failure is only logged; processing continues.
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            Logger.error("PluginUpdate", "make download dir failed: %s", dirFile);
        }
        // A file already at this path is reused if its sha1 matches, so a batch that is run again
        // can skip the network.
        String downloadingPath = getLocalSoPath(cacheRoot, item);

        if (cachedDownloader != null) {
            // item.sha1 is checked twice: CachedDownloader uses it to accept a cached file, and
            // onSuccess checks it again on whatever file arrives.
            cachedDownloader.fetch(item.url, downloadingPath, item.sha1, item, new Downloader.DownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    // success is shared by all items and ends up false if any one of them failed.
                    if (!verifyChecksum(path, item.sha1)) {
                        Logger.error("PluginUpdate", "plugin download error for sha1 checksum not match: %s, path: %s, %s", item.id, path, item.sha1);
                        success = false;
                    } else {
                        Logger.info("PluginUpdate", "plugin download success: %s, path: %s", item.id, path);
                        // The download is reported after the checksum passes but before
                        // installing, so an item whose install fails is still reported as
                        // downloaded.
                        reportDownloaded(item);
                        // fromLib is false, so native libraries come from the downloaded apk's lib
                        // entries. Installing wipes and refills the plugin dir.
                        if (installer.installPlugin(new File(path), getPluginDir(item), item, false)) {
                            Logger.info("PluginUpdate", "plugin install success: %s", item.id);
                            if (callback != null) {
                                // Fires for each installed item, before that item is removed from
                                // the list and so before any onAllFinished it causes.
                                callback.onPluginInstalled(item);
                            }
                        } else {
                            Logger.error("PluginUpdate", "plugin install failed: %s", item.id);
                            success = false;
                        }
                    }
                    boolean isFinished;

                    // Remove and emptiness check happen under one lock, so only one callback sees
                    // the list become empty.
                    synchronized (plugins) {
                        plugins.remove(item);
                        isFinished = plugins.isEmpty();
                    }
                    if (isFinished && callback != null) {
                        Logger.info("PluginUpdate", "all plugin install success " + success);
                        callback.onAllFinished(success);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    Logger.error("PluginUpdate", "download plugin error, id: %s, url: %s code: %d, message: %s", item.id, item.url, errorCode, errorMsg);
                    success = false;
                    boolean isFinished;
                    synchronized (plugins) {
                        plugins.remove(item);
                        isFinished = plugins.isEmpty();
                    }
                    if (isFinished && callback != null) {
                        Logger.info("PluginUpdate", "all plugin install success " + success);
                        callback.onAllFinished(success);
                        callback.onError();
                    }
                }
            });
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks. The target must be strictly below base: with base
     * "/c", "/c/5/1" passes, while "/c" itself and "/cx/5" fail because the prefix keeps the
     * trailing separator. An IOException counts as outside.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir + File.separator).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            // Example: base "/data/p" gives the prefix "/data/p/", while "/data/p/../x" becomes
            // "/data/x" once made canonical and fails the check.
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Requires an exact, case-sensitive match with the expected string. A null expected sha1 or
     * any read error gives false.
     */
    private boolean verifyChecksum(String path, String sha1) {
        boolean ok = false;
        try {
            String sha1Local = FileHashUtils.sha1Hex(path);
            ok = sha1Local.equals(sha1);
        } catch (Exception e) {
            Logger.errorWithThrowable("PluginUpdate", "checksumSHA1 fail", e);
        }
        return ok;
    }

    /**
     * The report result is only logged and does not affect install or success. testMode selects
     * the test host.
     */
    private void reportDownloaded(PluginItem item) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", 10001);
        params.put("pluginId", item.id);
        params.put("pluginVer", item.version);
        params.put("ruleId", item.ruleId);
        params.put("imei", DeviceInfo.getImei(context));
        // Both hosts share the same path, and downloaded_report is appended to it.
        String baseUrl = testMode ? "http://test-gray.plugins.example/plugin/android" : "https://gray.plugins.example/plugin/android";
        String url = baseUrl + "/downloaded_report";

        poster.postSigned(url, params, new HttpContracts.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.info("PluginUpdate", "report success");
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.error("PluginUpdate", "report error");
            }
        });
    }

    private String getPluginDir(PluginItem item) {
        return getPluginDir(item.id, item.version);
    }

    private String getPluginDir(String id, String version) {
        // Example: downloadDir "/d", id "7" and version "2" give "/d/7/2", which isInsideDir
        // checks before any download.
        return getDownloadDir() + File.separator + id + File.separator + version;
    }

    private String getDownloadDir() {
        return downloadDir;
    }

    static String getLocalSoPath(String cacheRoot, BasePluginInfo info) {
        // Example: cacheRoot "/c", id "7", version "2" and package "com.a.b" give
        // "/c/7/2/libcom_a_b.so". This is the same name that PluginInstaller.getSoFileName builds.
        return buildPluginDir(cacheRoot, info) + File.separator + "lib" + info.packageName.replaceAll("\\.", "_") + ".so";
    }

    /**
     * Shared by downloadPlugin and getLocalSoPath, so the cache directory and the file path inside
     * it always agree.
     */
    private static String buildPluginDir(String rootDir, BasePluginInfo info) {
        return rootDir + File.separator + info.id + File.separator + info.version;
    }


    /**
     * For a cached file, all three callbacks run on the thread that called start.
     */
    interface UpdateCallback {
        void onPluginInstalled(PluginItem plugin);

        void onError();

        void onAllFinished(boolean success);
    }

    /**
     * Skips the download when a file with the expected sha1 is already at localPath. In that case
     * the callback runs synchronously on the caller's thread.
     */
    private class CachedDownloader {
        private final Downloader downloader;

        CachedDownloader(Downloader downloader) {
            this.downloader = downloader;
        }

        public void fetch(String url, String localPath, String sha1, final PluginItem item, Downloader.DownloadCallback callback) {
            File localFile = new File(localPath);
            // A cached file is accepted only when its sha1 matches, so with a null expected sha1
            // nothing is ever reused.
            if (localFile.exists() && verifyChecksum(localPath, sha1)) {
                Logger.warn("PluginUpdate", "plugin already in local : %s", localPath);
                if (callback != null) {
                    // onSuccess then hashes this same file again before installing it.
                    callback.onSuccess(localPath);
                }
            } else {
                // A file whose checksum does not match is removed so the download writes to an
                // empty path. A failed delete is only logged.
                if (localFile.exists() && !localFile.delete()) {
                    Logger.error("PluginUpdate", "delete existed download file failed: %s", localPath);
                }

                // With no downloader neither callback runs, so the item stays in the list and
                // onAllFinished never fires.
                if (downloader != null) {
                    // The download goes to the same localPath that a later batch will check as its
                    // cache.
                    downloader.download(url, localPath, item, callback);
                }
            }
        }
    }
}
