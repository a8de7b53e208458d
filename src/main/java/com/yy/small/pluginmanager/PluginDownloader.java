/*
 * Downloads each pending plugin, either as a full file or as a patch against the latest local
 * copy, then verifies its SHA-1 and installs it. start copies the pending list and calls
 * downloadPlugin for each entry. A rejected name, a download failure and onPatchFinished each end
 * the same way: the entry is removed from the shared plugins list under its lock. A successful
 * download reaches onPatchFinished either directly or through PatchService, and that method
 * verifies, reports and installs. Any failure clears the shared success flag, and whichever call
 * empties the list calls onAllInstalled(success) on the listener and then onComplete.
 */
package com.yy.small.pluginmanager;

import android.content.Context;

import com.yy.small.pluginmanager.file.FileHashUtils;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.http.PluginHttpClient;
import com.yy.small.pluginmanager.logging.PluginLogger;
import com.yy.small.pluginmanager.patchmerge.PatchService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PluginDownloader implements PatchService.PatchListener {

    private final PluginInstaller installer = new PluginInstaller();
    /**
     * Pending plugins, shared with the caller and also used as the lock. Entries are removed as
     * they finish, and an empty list marks the end of the run.
     */
    private final List<PluginDownloadInfo> plugins;
    private final String pluginRootDir;
    private final String downloadRootDir;
    private final Context context;
    private final PluginHttpClient httpClient;
    private InstallListener listener;
    private FileDownloader fileDownloader;
    private boolean testEnv;

    /**
     * Cleared by any failure and reset only by start; its value is passed to the listener when the
     * last plugin finishes.
     */
    boolean success = true;

    PluginDownloader(Context context, PluginHttpClient httpClient, com.yy.small.pluginmanager.download.PluginDownloader downloader, List<PluginDownloadInfo> installingPlugins, String pluginRootDir,
                     String downloadRootDir, boolean isTestEnv) {
        this.context = context;
        this.plugins = installingPlugins;
        this.pluginRootDir = pluginRootDir;
        this.downloadRootDir = downloadRootDir;
        this.httpClient = httpClient;
        this.fileDownloader = new FileDownloader(downloader);
        this.testEnv = isTestEnv;
    }

    PluginDownloader setListener(InstallListener listener) {
        this.listener = listener;
        return this;
    }

    void start() {
        success = true;
        // Iterates a copy because FileDownloader can call onSuccess synchronously, which removes
        // entries from plugins while the loop is still running and would break iteration of the
        // live list.
        List<PluginDownloadInfo> toBeUpdated = new ArrayList<>(plugins);
        downloadAll(toBeUpdated);
    }

    /**
     * The parameter shadows the field, so this loop walks the copy made in start, not the live
     * list.
     */
    private void downloadAll(List<PluginDownloadInfo> plugins) {
        for (final PluginDownloadInfo plugin : plugins) {
            downloadPlugin(plugin);
        }
    }

    private void downloadPlugin(final PluginDownloadInfo info) {
        PluginLogger.info("PluginUpdate", "download plugin: %s", info.id);

        // Id, version and package name become path segments. Null, separators and "." or ".."
        // are rejected so paths stay under the root directories.
        if (!isPathElement(info.id) || !isPathElement(info.version) || !isPathElement(info.packageName)) {
            PluginLogger.warn("PluginUpdate", "invalid plugin path element, id: %s, version: %s, package: %s",
                    info.id, info.version, info.packageName);
            // An invalid entry counts as a finished failure, so it is dropped and may complete the
            // run just like a failed download.
            success = false;
            boolean allFinished;
            synchronized (plugins) {
                plugins.remove(info);
                allFinished = plugins.isEmpty();
            }
            if (allFinished && listener != null) {
                PluginLogger.info("PluginUpdate", "all plugin install success " + success);
                listener.onAllInstalled(success);
                listener.onComplete();
            }
            return;
        }

        final Map<String, PatchInfo> patches = info.patches;
        // A patch is used only when the server lists patches and the latest local copy's version
        // has an entry in that map; otherwise the full file is fetched.
        PluginDownloadInfo locals = patches != null ? PluginUpdater.INSTANCE.getLastLocalPlugin(info.id, patches) : null;
        final PatchInfo patchInfo = locals != null ? patches.get(locals.version) : null;
        // Effectively final copy so the callback below can reach the local plugin.
        final PluginDownloadInfo localCopy = locals;
        if (locals != null) {
            PluginLogger.debug("PluginUpdate", "patchInfo = " + patchInfo + " -- v = " + locals.version + " f = " + locals);
        }
        String patchDir;
        final String patchFile;
        final String url;
        // Example with root /d, id a, version 1.0 and package com.x.y: a full download goes to
        // /d/a/1.0/libcom_x_y.so, and a patch goes to /d/a/1.0/patch/libcom_x_y.so.
        if (patchInfo == null) {
            patchDir = getPluginDir(downloadRootDir, info);
            patchFile = getSoFilePath(downloadRootDir, info);
            url = info.downloadUrl;
            PluginLogger.debug("PluginUpdate", "no use patch " + " patch dir =  " + patchDir + " url = " + url);
        } else {
            patchDir = getPatchDir(downloadRootDir, info);
            patchFile = getPatchSoFilePath(downloadRootDir, info);
            url = patchInfo.getUrl();
            PluginLogger.debug("PluginUpdate", "use patch " + " patch dir =  " + patchDir + " url = " + url);
        }
        File patchDirFile = new File(patchDir);
        if (!patchDirFile.exists()) {
            // A failed mkdirs is only logged; the download is still attempted.
            if (!patchDirFile.mkdirs()) {
                PluginLogger.warn("PluginUpdate", "make download dir failed: %s", patchDirFile);
            }
        }
        if (fileDownloader != null) {
            // The SHA-1 passed here is the full plugin's, and FileDownloader uses it only to
            // decide whether an existing file can be reused.
            fileDownloader.download(url, patchFile, info.sha1, info, new com.yy.small.pluginmanager.download.PluginDownloader.DownloadCallback() {
                @Override
                public void onSuccess(String filePath) {
                    // PatchService receives the downloaded patch, the installed APK of the local
                    // copy and the full-download .so path as output, and reports back to
                    // onPatchFinished through this object as listener.
                    if (patchInfo != null) {
                        File old = new File(PluginUpdater.INSTANCE.getPluginApkFile(localCopy.id, localCopy.version,
                                localCopy.packageName));
                        PluginLogger.debug("PluginUpdate", "patch file =  " + filePath + " oldFile = " + old.getAbsolutePath());
                        PatchService.startPatch(PluginDownloader.this.context, info.id, filePath, old.getAbsolutePath(), getSoFilePath(downloadRootDir, info), PluginDownloader.this);
                    } else {
                        // A full download needs no patching, so it goes straight to verification
                        // and install.
                        onPatchFinished(true, info.id, filePath);
                        PluginLogger.debug("PluginUpdate", "no use patch localpath = " + filePath);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    PluginLogger.warn("PluginUpdate", "download plugin error, id: %s, url: %s code: %d, message: %s", info.id, info.downloadUrl, errorCode, errorMessage);

                    // Same finish step as every other outcome: mark the failure, drop the entry,
                    // and notify the listener if it was the last one.
                    success = false;
                    boolean allFinished;
                    synchronized (plugins) {
                        plugins.remove(info);
                        allFinished = plugins.isEmpty();
                    }
                    if (allFinished && listener != null) {
                        PluginLogger.info("PluginUpdate", "all plugin install success " + success);
                        listener.onAllInstalled(success);
                        listener.onComplete();
                    }
                }
            });
        }
    }

    /**
     * Looks up the pending entry by id, taking the first match. It verifies the final file against
     * the full plugin's SHA-1, reports the download, installs into pluginRootDir/id/version and
     * then runs the shared finish step. A false res, a checksum mismatch or a failed install all
     * count as failures.
     */
    @Override
    public void onPatchFinished(final boolean res, String id, final String localpath) {
        PluginLogger.debug("PluginUpdate", "onPatchFinished id = " + id + " res = " + res + " localpath = " + localpath);
        PluginDownloadInfo info = null;
        synchronized (plugins) {
            for (PluginDownloadInfo fin : plugins) {
                if (fin.id.equals(id)) {
                    info = fin;
                    break;
                }
            }
        }
        // The checksum is computed only when res is true, so the warning below covers both a
        // failed patch and a mismatch.
        if (res && verifySha1(localpath, info.sha1)) {
            PluginLogger.info("PluginUpdate", "plugin download success: %s, path: %s", info.id, localpath);
            // The report result is only logged and never changes success or blocks the install.
            reportDownloaded(info);
            if (installer.installPlugin(new File(localpath), getPluginFilePath(info), info, false)) {
                PluginLogger.info("PluginUpdate", "plugin install success: %s", info.id);
                if (listener != null) {
                    listener.onPluginInstalled(info);
                }
            } else {
                PluginLogger.warn("PluginUpdate", "plugin install failed: %s", info.id);
                success = false;
            }
        } else {
            PluginLogger.warn("PluginUpdate", "plugin download error for sha1 checksum not match: %s, path: %s, %s", info.id, localpath, info.sha1);
            success = false;
        }
        boolean allFinished;
        // Removal and the empty check share one lock, so when results arrive on different threads
        // only the call that actually empties the list sees allFinished as true.
        synchronized (plugins) {
            plugins.remove(info);
            allFinished = plugins.isEmpty();
        }
        if (allFinished && listener != null) {
            PluginLogger.info("PluginUpdate", "all plugin install success " + success);
            listener.onAllInstalled(success);
            listener.onComplete();
        }

    }

    private static boolean isPathElement(String name) {
        // Example: "1.0" passes, while null, "a/b" and ".." fail.
        return name != null && (name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !".".equals(name) && !"..".equals(name));
    }

    /**
     * Any exception while hashing, such as a missing file, counts as a mismatch. A null expected
     * checksum never matches, and the comparison is case-sensitive.
     */
    private boolean verifySha1(String pathName, String checksumSHA1) {
        try {
            String current = FileHashUtils.sha1Hex(pathName);
            return current.equals(checksumSHA1);
        } catch (Exception e) {
            PluginLogger.error("PluginUpdate", "checksumSHA1 fail", e);
            return false;
        }
    }

    /**
     * Posts a JSON report with the plugin id, version, rule id and device IMEI to an endpoint
     * chosen by testEnv.
     */
    private void reportDownloaded(PluginDownloadInfo info) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", 10001);
        map.put("pluginId", info.id);
        map.put("pluginVer", info.version);
        map.put("ruleId", info.ruleId);
        map.put("imei", DeviceUtils.getImei(context));

        String domain = testEnv ? "http://test-plugin-report.example" : "https://plugin-report.example";
        String url = domain + "/plugin/android/downloaded_report";
        httpClient.postJson(url, map, new HttpContracts.ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                PluginLogger.info("PluginUpdate", "report success");
            }

            @Override
            public void onFailure(int errCode, String errorMsg) {
                PluginLogger.warn("PluginUpdate", "report error");
            }

        });
    }

    /**
     * Install target, for example pluginRootDir/a/1.0 for id a and version 1.0; unlike the
     * download paths it uses the plugin root, not downloadRootDir.
     */
    private String getPluginFilePath(PluginDownloadInfo info) {
        return getPluginPath(info.id, info.version);
    }

    private String getPluginPath(String id, String version) {
        return getPluginRootDir() + File.separator + id + File.separator + version;
    }

    private String getPluginRootDir() {
        return pluginRootDir;
    }

    public static String getPluginDir(String root, PluginInfo info) {
        return root + File.separator + info.id + File.separator + info.version;
    }

    private static String getPatchDir(String root, PluginInfo info) {
        return root + File.separator + info.id + File.separator + info.version + File.separator + "patch";
    }

    static String getSoFilePath(String root, PluginInfo info) {
        // replaceAll takes a regex, hence the escaped dot, so com.x.y becomes libcom_x_y.so.
        return getPluginDir(root, info) + File.separator + "lib" + info.packageName.replaceAll("\\.", "_") + ".so";
    }

    static String getPatchSoFilePath(String root, PluginInfo info) {
        return getPatchDir(root, info) + File.separator + "lib" + info.packageName.replaceAll("\\.", "_") + ".so";
    }

    /**
     * Reuses an existing file when its SHA-1 already matches and calls onSuccess synchronously,
     * before download returns. Otherwise it deletes any stale file and asks the download layer to
     * fetch it.
     */
    private class FileDownloader {

        private final com.yy.small.pluginmanager.download.PluginDownloader downloader;

        FileDownloader(com.yy.small.pluginmanager.download.PluginDownloader downloader) {
            this.downloader = downloader;
        }

        public void download(String url, final String filename, String sha1,
                             PluginDownloadInfo info,
                             com.yy.small.pluginmanager.download.PluginDownloader.DownloadCallback downloadCallback) {
            File file = new File(filename);
            if (file.exists() && verifySha1(filename, sha1)) {
                PluginLogger.debug("PluginUpdate", "plugin already in local : %s", filename);
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(filename);
                }
                return;
            }

            if (file.exists()) {
                File saveFile = new File(filename);
                // A failed delete is only logged; the download is still requested to the same
                // path.
                if (!saveFile.delete()) {
                    PluginLogger.warn("PluginUpdate", "delete existed download file failed: %s", filename);
                }
            }
            // When downloader is null nothing is requested and the callback is never invoked.
            if (downloader != null) {
                downloader.downloadWithParam(url, filename, info, downloadCallback);
            }
        }
    }

    /**
     * For each run, onPluginInstalled fires per successful install; onAllInstalled and then
     * onComplete fire when the last pending plugin finishes.
     */
    interface InstallListener {
        void onPluginInstalled(PluginDownloadInfo info);

        void onAllInstalled(boolean success);

        void onComplete();
    }
}
