/*
 * Keeps the device's plugin set in step with a remote config service, as one process-wide
 * instance. Update requests run one at a time: `mIsUpdating` marks a run in progress, later
 * requests wait in a bounded queue, and each finished run posts the next one to the main looper. A
 * run sends a signed request carrying device data and the current plugin versions. It filters the
 * returned catalog by the requested ids or by network level, then has `PluginBatchUpdater`
 * download the missing versions. It merges the result into `mPluginConfig` and saves it as
 * "plugins to update"; on a later `init` with `readPlugIns` set, that saved catalog becomes
 * "plugins to run". Built-in plugins are installed from packaged `.so` files, and `checkPlugin`
 * reinstalls a plugin whose directory is incomplete. `init` must be called before anything that
 * uses `mContext` or `mHttpClient`.
 */
package com.yy.small.pluginmanager;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.file.FileUtils;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.http.SignedHttpClient;
import com.yy.small.pluginmanager.logging.Logger;
import com.yy.small.statistics.Statistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An enum with a single constant gives exactly one instance, so every field below is shared by all
 * callers in the process.
 */
enum PluginUpdater {
    INSTANCE;

    /**
     * Network levels are compared as numbers: a server item is dropped when its `minNetType` is
     * above `mNetType`, so a larger value means a better link. The unknown value is larger than
     * all the others, so until a level is set no item is filtered out.
     */
    public static final int NET_TYPE_2G = 0;
    public static final int NET_TYPE_3G = 1;
    public static final int NET_TYPE_4G = 2;
    public static final int NET_TYPE_WIFI = 100;
    public static final int NET_TYPE_UNKNOWN = 99999;
    private static final String TAG = "PluginUpdater";
    /**
     * Caps how many requests may wait behind the running one. The running request is not counted,
     * and the request that would exceed the cap is rejected at once with `onFinish(false)`.
     */
    private static int kMAX_UPDATE_REQUEST_COUNT = 10;
    private final PluginInstaller mPluginInstaller = new PluginInstaller();
    /**
     * Called from `mergePluginConfig` with the ids of silent items in the server catalog.
     */
    OnForcePluginUpdateFinishListener mOnForcePluginUpdateFinishListener;
    /**
     * Created the first time a queued request is replayed and reused after that.
     */
    Handler mMainThreadHandler = null;
    /**
     * Set to true before built-in installation starts and set to false by any install task whose
     * install fails.
     */
    boolean mSetupBuiltinResult = true;
    private SignedHttpClient mHttpClient;
    private Context mContext;
    private Downloader mDownloader;
    private String mCustomBuiltInPluginDirectory;
    private long mUid;
    private String mAppChannel;
    private String mAppVer;
    /**
     * The catalog in effect. `getPluginConfig` loads it lazily, `setPluginConfig` replaces it, and
     * `mergePluginConfig` changes it in place.
     */
    private PluginCatalog mPluginConfig;
    /**
     * Maps plugin id to a map of version to item for every registered installed version. It is
     * loaded once from preferences and written back in full on each addition.
     */
    private HashMap<String, HashMap<String, PluginItem>> mLocalPlugins;
    private boolean mIsDebuggable;
    private boolean mIsDebugPackage;

    private String mPluginDownloadPath;
    private boolean mUseTestServer;
    private boolean mHasStarted = false;
    /**
     * Also serves as the lock for `mIsUpdating`, so that checking the flag and queuing a request
     * happen as one step.
     */
    private Queue<UpdateRequest> mAsyncUpdateRequestQueue = new LinkedList<>();
    private boolean mIsUpdating = false;
    /**
     * Cached config URL. It is built on first use and cleared by `setUseTestServer` so that the
     * next request picks the host again.
     */
    private String mServerUrl;
    /**
     * Volatile, so a level written by `setNetType` or `updateNetType` is seen by whichever thread
     * runs the config response filter.
     */
    private volatile int mNetType = NET_TYPE_UNKNOWN;

    /**
     * Ids of plugins with a download in progress, used by `isInUpdate`. Entries are added in
     * `updatePlugins` and removed on install, at the end of a batch, or when a config request
     * fails.
     */
    private Map<String, PluginItem> mPluginsInUpdateList = new HashMap<>();

    /**
     * Only the first call has any effect, because it sets `mContext`. Later calls are ignored,
     * including their listener and sender. The test server can be on only when the build is
     * debuggable.
     */
    public void init(Context context, String appSecret, String pluginDownloadPath, boolean isDebuggable, boolean isDebugPackage, boolean useTestServer, boolean readPlugIns,
                     HttpContracts.RequestSender requestSender, OnForcePluginUpdateFinishListener listener) {
        if (mContext == null) {
            mHttpClient = new SignedHttpClient(requestSender, appSecret);
            PluginPreferences.setContext(context);
            mContext = context;
            mPluginDownloadPath = pluginDownloadPath;
            mIsDebuggable = isDebuggable;
            mIsDebugPackage = isDebugPackage;
            mUseTestServer = isDebuggable && useTestServer;
            // The catalog saved by `mergePluginConfig` during an earlier run, or null if none is
            // pending.
            PluginCatalog plugins = PluginPreferences.loadPluginsToUpdate();

            mOnForcePluginUpdateFinishListener = listener;

            Logger.info(TAG, "init plugin updater shouldUpdatePlugins %d", readPlugIns ? 1 : 0);
            // The pending catalog is saved as the one to run and then cleared, so it is applied
            // once. When `readPlugIns` is false it stays pending for a later launch.
            if (readPlugIns && plugins != null) {
                savePluginsToRun(plugins);
                PluginPreferences.clearPluginsToUpdate();
            }
        }
    }

    public void setDownloader(Downloader downloader) {
        mDownloader = downloader;
    }

    /**
     * Sent as `uid` in every config request. It stays 0 until set.
     */
    public void setUid(long uid) {
        this.mUid = uid;
    }

    /**
     * Both values are sent with every config request, and are null until this is called.
     */
    public void setAppInfo(String appChannel, String appVer) {
        this.mAppChannel = appChannel;
        this.mAppVer = appVer;
    }


    /**
     * Only the first call starts anything; later calls are ignored and their callback is never
     * invoked. A `loadMode` of -1 with no id list means a full startup update: the network filter
     * applies and the merge is told this is startup.
     */
    public void start(UpdateCallback callback) {
        if (!mHasStarted) {
            mHasStarted = true;
            Logger.info(TAG, "plugin manager start");
            addUpdatePluginsRequest(-1, null, callback);
        }
    }

    /**
     * This directory is checked before the packaged native library directory when looking for a
     * built-in plugin file.
     */
    public void setBuiltInPluginsDirectory(String builtInPluginsDirectory) {
        mCustomBuiltInPluginDirectory = builtInPluginsDirectory;
    }

    /**
     * Reads `plugins.json` from the assets, parses it and sorts it by ascending `order`. For
     * example, orders 5, 1, 3 become 1, 3, 5. `Collections.sort` is stable, so equal orders keep
     * their file order.
     */
    private PluginCatalog loadBuiltInPluginConfig() {
        Logger.info(TAG, "read built-in plugins config");
        // read built-in plugins config
        String json = readBuiltInPluginsFileFromAssets();
        PluginCatalog pluginConfig = PluginConfigParser.parseBuiltIn(json);
        // sort plugin config by list order
        Collections.sort(pluginConfig.getPlugins(), new Comparator<PluginItem>() {
            @Override
            public int compare(PluginItem lhs, PluginItem rhs) {
                return compareByOrder(lhs, rhs);
            }

            public int compareByOrder(PluginItem lhs, PluginItem rhs) {
                return lhs.order - rhs.order;
            }
        });
        return pluginConfig;
    }

    private String readBuiltInPluginsFileFromAssets() {
        return FileUtils.readAssetFile(mContext, "plugins.json");
    }

    /**
     * Release builds always end up with the test server off, whatever the argument is.
     */
    public void setUseTestServer(boolean useTestServer) {
        if (mIsDebuggable) {
            mUseTestServer = useTestServer;
            Logger.info(TAG, "set use test server: %b", useTestServer);
        } else {
            mUseTestServer = false;
        }
        // the config URL is chosen again on the next request
        mServerUrl = null;
    }

    public boolean isUseTestServer() {
        return mUseTestServer;
    }

    /**
     * When no update is running, this marks one as running and performs it on the caller's thread,
     * returning null. While a run is in progress it queues the request and returns that request as
     * a handle, or rejects it when the queue is full. The flag is checked and set under the queue
     * lock, so only one caller can start a run.
     */
    public Object addUpdatePluginsRequest(int loadMode, List<String> pluginIds, UpdateCallback callback) {
        UpdateRequest req = null;
        synchronized (mAsyncUpdateRequestQueue) {
            if (mIsUpdating) {
                if (mAsyncUpdateRequestQueue.size() < kMAX_UPDATE_REQUEST_COUNT) {
                    // add
                    req = new UpdateRequest(loadMode, pluginIds, callback);
                    mAsyncUpdateRequestQueue.add(req);
                    Logger.info(TAG, "updatePlugins is running, push request to queue: %d", mAsyncUpdateRequestQueue.size());
                } else {
                    Logger.info(TAG, "updatePlugins request is too frequent, abandon this ", loadMode);
                    if (callback != null) {
                        callback.onFinish(false);
                    }
                }
                // Null here means the request was rejected and its callback has already been told
                // false.
                return req;
            } else {
                mIsUpdating = true;
            }
        }

        // Called outside the lock, so the network request does not hold the queue lock.
        updatePluginsCore(loadMode, pluginIds, callback);
        return req;
    }

    /**
     * Cancels a queued request before it starts; its callback is then never invoked. It returns
     * false for null, for a request already taken off the queue, or for an unknown handle. Passing
     * any object that is not an `UpdateRequest` throws `ClassCastException`.
     */
    public boolean removeUpdatePluginsRequest(Object pendingUpdateRequest) {
        boolean hasRemove = false;
        UpdateRequest req = (UpdateRequest) pendingUpdateRequest;
        if (req != null) {
            synchronized (mAsyncUpdateRequestQueue) {
                hasRemove = mAsyncUpdateRequestQueue.remove(req);
            }
        }
        return hasRemove;
    }

    private void updatePluginsCore(int loadMode, List<String> pluginIds, final UpdateCallback callback) {
        // Wraps the caller's callback. It reports the result first, then either takes the next
        // queued request or clears `mIsUpdating`. Every path of this run must end in this
        // callback, or the queue stalls with the flag still set.
        final UpdateCallback finishCallback = new UpdateCallback() {
            @Override
            public void onFinish(boolean hasUpdate) {
                Logger.info(TAG, "updatePlugins request finish");
                if (callback != null) {
                    callback.onFinish(hasUpdate);
                }
                synchronized (mAsyncUpdateRequestQueue) {
                    if (!mAsyncUpdateRequestQueue.isEmpty()) {
                        // continue
                        final UpdateRequest req = mAsyncUpdateRequestQueue.remove();
                        if (mMainThreadHandler == null) {
                            mMainThreadHandler = new Handler(mContext.getMainLooper());
                        }
                        Logger.info(TAG, "updatePlugins, pop request from queue: %d", mAsyncUpdateRequestQueue.size());
                        // The next run is posted rather than called directly, so it starts after
                        // the current callback chain has returned instead of nesting inside it.
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updatePluginsCore(req.loadMode, req.pluginIds, req.callback);
                            }
                        });
                    } else {
                        // The flag is cleared only when nothing is waiting, so it stays true
                        // across the hand-off and a request that arrives meanwhile is queued
                        // instead of running in parallel.
                        mIsUpdating = false;
                    }
                }
            }
        };

        // download config from server
        Logger.info(TAG, "updatePlugins download config from server");
        // A fresh map is built on each call, so adding `loadMode` below affects only this request.
        Map<String, Object> params = getConfigParams();
        // -1 is the startup marker and is never sent to the server.
        if (loadMode != -1) {
            params.put("loadMode", loadMode);
        }

        final String url = getConfigUrl();
        mHttpClient.postSigned(url, params, new HttpContracts.ResponseCallback() {
            @Override
            public void onSuccess(String res) {
                // Null means the response could not be parsed, and the run ends with false.
                final PluginCatalog latestServerConfig = parseServerConfig(res);
                if (latestServerConfig == null) {
                    if (finishCallback != null) {
                        finishCallback.onFinish(false);
                    }
                    Logger.error(TAG, "parse server config failed");
                } else {
                    // A catalog with launch mode 3 ends the run with true, without downloading or
                    // merging anything.
                    if (latestServerConfig.getLaunchMode() == 3) {
                        if (finishCallback != null) {
                            finishCallback.onFinish(true);
                        }
                    } else {
                        // With an id list, only those ids are kept. For example, a request for [a,
                        // b] against a server list [a, c] leaves [a]. The network filter is not
                        // applied in this case, and if nothing is left the run ends with false.
                        if (pluginIds != null) {
                            Iterator<PluginItem> itor = latestServerConfig.getPlugins().iterator();
                            while (itor.hasNext()) {
                                PluginItem item = itor.next();
                                if (!pluginIds.contains(item.id)) {
                                    // remove
                                    itor.remove();
                                }
                            }
                            if (latestServerConfig.getPlugins().isEmpty()) {
                                Logger.warn(TAG, "can't update this plugins : %s server have not config : ", TextUtils.join(", ", pluginIds));
                                if (finishCallback != null) {
                                    finishCallback.onFinish(false);
                                }
                                return;
                            }
                        } else {
                            // Without an id list, items needing a better network are dropped. For
                            // example, at 3G (1) an item with `minNetType` 100 is removed, while
                            // one with 0 is kept.
                            Iterator<PluginItem> itor = latestServerConfig.getPlugins().iterator();
                            while (itor.hasNext()) {
                                PluginItem item = itor.next();
                                if (item.minNetType > mNetType) {
                                    // remove
                                    itor.remove();
                                }
                            }
                        }
                        // Only the startup marker counts as a startup update for the merge.
                        if (loadMode == -1) {
                            updatePlugins(latestServerConfig, finishCallback, true);
                        } else {
                            updatePlugins(latestServerConfig, finishCallback, false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String res) {
                // Clears the whole in-progress set, including ids belonging to other batches.
                mPluginsInUpdateList.clear();
                Logger.info(TAG, "downloadConfigFromServer failed res = %s", res);
                if (finishCallback != null) {
                    finishCallback.onFinish(false);
                }
                // The event key carries the failure code, so a code of 404 gives `code_404`.
                String key = "code_" + code;
                Property property = new Property();
                property.putString("message", res);
                Statistics.reportEventWithParams("GET_CONFIG_FAILURE", key, property);
            }
        });
        // Reported for every request sent, whatever its outcome.
        Statistics.reportEvent("GET_CONFIG", "");
    }


    /**
     * True from the moment `updatePlugins` registers the id until the plugin installs, its batch
     * ends, or a config request fails.
     */
    public boolean isInUpdate(String pluginId) {
        return mPluginsInUpdateList != null && mPluginsInUpdateList.size() > 0 && mPluginsInUpdateList.containsKey(pluginId);
    }

    /**
     * The test host is chosen only when the build is debuggable and the test flag is on. In both
     * cases `/all` is appended, and the result is cached until `setUseTestServer` clears it.
     */
    private String getConfigUrl() {
        if (mServerUrl != null) {
            return mServerUrl;
        }
        boolean useTestServerUrl = mIsDebuggable && isUseTestServer();
        String baseUrl = useTestServerUrl ? "http://test.plugin-config.example/plugin/android" : "https://plugin-config.example/plugin/android";
        Logger.info(TAG, "use test server url: %b", useTestServerUrl);
        mServerUrl = baseUrl + "/all";
        return mServerUrl;
    }

    private Map<String, Object> getConfigParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", mUid);
        params.put("systemVer", Build.VERSION.RELEASE);
        params.put("appChannel", mAppChannel);
        params.put("device", DeviceInfo.getModel());
        params.put("manufacturer", DeviceInfo.getManufacturer());
        params.put("appVer", mAppVer);
        // `getCurrentPluginsJson` loads the catalog if it is not loaded yet, so the first request
        // may read preferences or assets.
        params.put("pluginVers", getCurrentPluginsJson());
        params.put("imei", DeviceInfo.getImei(mContext));
        params.put("sequence", "xx");
        return params;
    }

    /**
     * Lists one `{id, version}` object per entry in the current catalog, in catalog order.
     */
    private JSONArray getCurrentPluginsJson() {
        // 出现异常时返回 null
        JSONArray json = new JSONArray();
        try {
            JSONObject obj;
            for (BasePluginInfo item : getPluginConfig().getPlugins()) {
                obj = new JSONObject();
                obj.put("id", item.id);
                obj.put("version", item.version);
                json.put(obj);
            }
            Logger.info(TAG, "current plugins: %s", json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    /**
     * Downloads only the enabled items that are not already installed in the listed version. With
     * nothing to download, it merges at once and finishes with true.
     */
    private void updatePlugins(final PluginCatalog latestServerConfig, final UpdateCallback callback, final boolean isStartup) {
        List<PluginItem> pluginsToUpdate = sortPluginsToUpdate(latestServerConfig);
        Logger.info(TAG, "update plugins, size: %d", pluginsToUpdate.size());
        if (!pluginsToUpdate.isEmpty()) {
            for (PluginItem item : pluginsToUpdate) {
                // Replaces any earlier entry for the same id with this newer item.
                if (mPluginsInUpdateList.containsKey(item.id)) {
                    mPluginsInUpdateList.remove(item.id);
                }
                mPluginsInUpdateList.put(item.id, item);
            }
            // Plugins are installed under the private app directory named by the server catalog's
            // key.
            PluginBatchUpdater updater = new PluginBatchUpdater(mContext, mHttpClient, mDownloader, pluginsToUpdate, getPluginsRootDir(latestServerConfig.getKey()),
                    mPluginDownloadPath, mUseTestServer);
            updater.setCallback(new PluginBatchUpdater.UpdateCallback() {
                @Override
                public void onPluginInstalled(PluginItem newPlugin) {
                    Logger.info(TAG, "plugin update success, id: %s, version: %s, rule id: %s", newPlugin.id, newPlugin.version, newPlugin.ruleId);
                    addPluginToAvailableConfig(newPlugin);
                    mPluginsInUpdateList.remove(newPlugin.id);
                }

                @Override
                public void onError() {
                }

                @Override
                public void onAllFinished(boolean success) {
                    // The catalog is merged only when the whole batch succeeds, so a failed batch
                    // leaves `mPluginConfig` unchanged. The ids of the batch are cleared either
                    // way.
                    if (success) {
                        mergePluginConfig(latestServerConfig, isStartup);
                    }
                    if (latestServerConfig != null) {
                        for (PluginItem item : latestServerConfig.getPlugins()) {
                            mPluginsInUpdateList.remove(item.id);
                        }
                    }
                    if (callback != null) {
                        callback.onFinish(success);
                    }
                }
            });
            updater.start();
        } else {
            // Merging still runs with nothing to download, so changes to the key, the name or the
            // entries still reach the catalog.
            mergePluginConfig(latestServerConfig, isStartup);
            if (callback != null) {
                callback.onFinish(true);
            }
        }
    }

    /**
     * Two nulls count as the same, and one null as different. Otherwise key, name and list size
     * are compared, and then every local item must have a server item with the same id, version,
     * package name, sign and `versionCode`. Order, enabled and silent flags are not compared. For
     * example, two lists with the same ids where one version differs are different.
     */
    private boolean isDifferent(PluginCatalog localPluginConfig, PluginCatalog latestServerConfig) {
        boolean different;
        if (localPluginConfig == null && latestServerConfig == null) {
            different = false;
        } else if (localPluginConfig == null || latestServerConfig == null) {
            different = true;
        } else if (!equal(localPluginConfig.getKey(), latestServerConfig.getKey())) {
            different = true;
        } else if (!equal(localPluginConfig.getName(), latestServerConfig.getName())) {
            different = true;
        } else if (localPluginConfig.getPlugins().size() != latestServerConfig.getPlugins().size()) {
            different = true;
        } else {
            different = false;
            for (PluginItem item : localPluginConfig.getPlugins()) {
                if (!hasSamePlugin(latestServerConfig.getPlugins(), item)) {
                    different = true;
                    break;
                }
            }
        }
        return different;
    }

    /**
     * Only the first entry with a matching id is checked; any later entry with the same id is
     * ignored.
     */
    private boolean hasSamePlugin(List<PluginItem> list, BasePluginInfo item) {
        boolean exist = false;
        for (PluginItem i : list) {
            if (equal(i.id, item.id)) {
                exist = true &&
                        equal(i.version, item.version) &&
                        equal(i.packageName, item.packageName) &&
                        equal(i.sign, item.sign) &&
                        i.versionCode == item.versionCode;
                break;
            }
        }
        return exist;
    }

    /**
     * Null-safe string comparison in which two nulls are equal.
     */
    private boolean equal(String lhs, String rhs) {
        if (lhs != null && rhs != null) {
            return lhs.equals(rhs);
        }
        return lhs == null && rhs == null;
    }

    /**
     * Adds this version under its id while keeping the other registered versions, then saves the
     * whole map.
     */
    private void addPluginToAvailableConfig(PluginItem newPlugin) {
        Logger.info(TAG, "add plugin to available config, id: %s, version %s", newPlugin.id, newPlugin.version);
        HashMap<String, HashMap<String, PluginItem>> localPlugins = getLocalPlugins();
        HashMap<String, PluginItem> map = localPlugins.get(newPlugin.id);
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(newPlugin.version, newPlugin);
        localPlugins.put(newPlugin.id, map);
        PluginPreferences.saveLocalPlugins(localPlugins);
        cleanUpPlugin(null);
    }


    /**
     * Builds a `PluginItem` from the plugin info. `sha1`, `url` and `ruleId` are set to empty
     * strings instead of being left null.
     */
    private void addPluginToAvailableConfig(BasePluginInfo pluginInfo) {
        PluginItem pluginItem = new PluginItem();
        pluginItem.id = pluginInfo.id;
        pluginItem.packageName = pluginInfo.packageName;
        pluginItem.versionCode = pluginInfo.versionCode;
        pluginItem.sign = pluginInfo.sign;

        pluginItem.version = pluginInfo.version;
        pluginItem.sha1 = "";
        pluginItem.url = "";
        pluginItem.ruleId = "";
        addPluginToAvailableConfig(pluginItem);
    }

    private void cleanUpPlugin(PluginItem newVersion) {
    }

    /**
     * Logs the whole raw response before parsing it.
     */
    private PluginCatalog parseServerConfig(String res) {
        Logger.info(TAG, "parse server config: %s", res);
        return PluginConfigParser.parse(res);
    }

    private void savePluginsToRun(PluginCatalog plugins) {
        PluginPreferences.savePluginsToRun(plugins);
    }

    /**
     * Loaded once and cached. The same map object is then changed by additions and by the cleanup
     * in `setupBuiltInPlugins`.
     */
    private HashMap<String, HashMap<String, PluginItem>> getLocalPlugins() {
        if (mLocalPlugins == null) {
            mLocalPlugins = PluginPreferences.loadLocalPlugins();
        }
        return mLocalPlugins;
    }

    /**
     * Builds root/id/version and throws if the result would resolve outside the root. For example,
     * a version of `../../x` climbs out of it.
     */
    private String getPluginDir(String rootDirName, String id, String version) {
        String rootDir = getPluginsRootDir(rootDirName);
        String pluginDir = rootDir + File.separator + id + File.separator + version;
        if (!isWithinDir(new File(rootDir), new File(pluginDir))) {
            throw new IllegalArgumentException("invalid plugin dir, id: " + id + ", version: " + version);
        }
        return pluginDir;
    }

    /**
     * Canonical paths resolve `..` and symbolic links. The trailing separator stops a sibling from
     * matching by prefix: `/d/app_plugins/x` does not start with `/d/app_p/`. A failure to resolve
     * counts as outside.
     */
    private static boolean isWithinDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * `Context.getDir` creates the private directory if it does not exist and returns its path.
     */
    private String getPluginsRootDir(String rootDirName) {
        return mContext.getDir(rootDirName, Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * An id missing from the catalog counts as needing an update.
     */
    public boolean isNeedUpdate(String id) {
        PluginItem item = mPluginConfig.findPluginById(id);
        return item == null || isNeedUpdate(item);
    }

    /**
     * True when the id has no registered versions or lacks this exact version.
     */
    public boolean isNeedUpdate(PluginItem item) {
        HashMap<String, PluginItem> versions = getLocalPlugins().get(item.id);
        return versions == null || !versions.containsKey(item.version);
    }

    /**
     * Keeps the enabled items that need an update, in server catalog order.
     */
    private List<PluginItem> sortPluginsToUpdate(PluginCatalog latestServerConfig) {
        List<PluginItem> plugins = new ArrayList<>();
        for (PluginItem item : latestServerConfig.getPlugins()) {
            if (item.enabled && isNeedUpdate(item)) {
                plugins.add(item);
            }
        }
        return plugins;
    }

    /**
     * Removes the old plugins folder, then installs each built-in plugin as its own task. Before
     * installing, each task deletes the directories of every registered version of that id.
     */
    public boolean setupBuiltInPlugins() {
        boolean success = false;
        Logger.info(TAG, "setup builtin plugins, latest pluginConfig: %s", mPluginConfig);
        final PluginCatalog builtInPlugins = loadBuiltInPluginConfig();
        if (builtInPlugins != null) {
            try {
                //清理 files 目录下的 plugins 文件夹
                FileUtils.deleteRecursively(new File(mContext.getFilesDir().getAbsolutePath(), "plugins"));
            } catch (Exception ex) {
            }

            // This map is shared by all the tasks. Changes to it go through
            // `addPluginToAvailableConfig`, which is called under the `pluginsInfo` lock.
            final HashMap<String, HashMap<String, PluginItem>> localPlugins = getLocalPlugins();
            // install built-in plugin in multi thread
            mSetupBuiltinResult = true;
            // Failed installs are removed from `pluginsInfo`, the list returned by
            // `builtInPlugins.getPlugins()`.
            final List<PluginItem> pluginsInfo = builtInPlugins.getPlugins();
            // The loop iterates over a copy, so tasks that remove entries from `pluginsInfo` do
            // not disturb it.
            final List<BasePluginInfo> pluginsToInstall = new ArrayList<BasePluginInfo>(pluginsInfo);
            List<Runnable> tasks = new ArrayList<Runnable>();
            for (final BasePluginInfo info : pluginsToInstall) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Deletes the directory of every registered version of this id and
                            // clears its version map, so only the version installed below is
                            // registered afterwards. A failure here is logged, and the install
                            // still goes ahead.
                            if (localPlugins != null) {
                                if (localPlugins.containsKey(info.id)) {
                                    HashMap<String, PluginItem> plugins = localPlugins.get(info.id);
                                    if (plugins != null && !plugins.isEmpty()) {
                                        for (PluginItem plugin : plugins.values()) {
                                            String oldPluginDir = getPluginDir(builtInPlugins.getKey(), plugin.id, plugin.version);
                                            FileUtils.deleteRecursively(new File(oldPluginDir));
                                            Logger.info(TAG, String.format("remove plugin[%s] version [%s] dir [%s]", plugin.id, plugin.version, oldPluginDir));
                                        }
                                        plugins.clear();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        long start = System.currentTimeMillis();
                        String outputDir = getPluginDir(builtInPlugins.getKey(), info.id, info.version);
                        File sourceFile = getBuiltInPluginSourceFile(info);
                        // When no source file is found, the plugin is neither registered nor
                        // counted as a failure.
                        if (sourceFile != null) {
                            // Verification is turned off for debug packages.
                            boolean ret = mPluginInstaller.installPlugin(sourceFile, outputDir, info, !mIsDebugPackage);
                            if (ret) {
                                // The lock on `pluginsInfo` makes the local-map updates, list
                                // removals and flag writes of concurrent tasks take turns.
                                synchronized (pluginsInfo) {
                                    // 只注册安装成功的插件
                                    addPluginToAvailableConfig(info);
                                }
                            } else {
                                synchronized (pluginsInfo) {
                                    // 插件安装失败
                                    pluginsInfo.remove(info);
                                    mSetupBuiltinResult = false;
                                }
                            }
                        }
                        long time = System.currentTimeMillis() - start;
                        Logger.info(TAG, " install plugin %s  take time: %d", info.packageName, time);
                    }
                };
                tasks.add(task);
            }
            InstallThread installThread = new InstallThread(tasks, null, 60000L, mContext, "SmallInstallBuiltinPluginThread");
            installThread.execute();

            // The built-in catalog replaces the current one, and is saved as the one to run, only
            // if `isDifferent` reports a change.
            setPluginConfig(builtInPlugins);
            success = mSetupBuiltinResult;
        }
        return success;
    }

    /**
     * Builds the file name from the package name, so `com.foo.bar` gives `libcom_foo_bar.so`; the
     * dots are escaped because `replaceAll` takes a regex. The custom directory is checked first,
     * then the library directory, and null is returned if neither has the file.
     */
    private File getBuiltInPluginSourceFile(BasePluginInfo plugin) {
        String fileName = "lib" + plugin.packageName.replaceAll("\\.", "_") + ".so";

        // 先检查自定义分包路径
        String customDirectory = getCustomBuiltInPluginDirectory();
        File path = new File(customDirectory, fileName);
        if (path.exists()) {
            // 自定义分包路径
            Logger.warn(TAG, "use custom built-in plugin path, file: %s", fileName);
        } else {
            // 默认路径
            String nativeDir = PluginInstaller.getLibDir();
            path = new File(nativeDir, fileName);
            if (path.exists()) {
                Logger.warn(TAG, "use default built-in plugin path, file: %s", fileName);
            } else {
                // 插件不存在
                Logger.warn(TAG, "can not find built-in plugin: %s", fileName);
                path = null;
            }
        }

        return path;
    }

    private File getAppApkFile() {
        return new File(mContext.getPackageResourcePath());
    }

    private String getCustomBuiltInPluginDirectory() {
        return mCustomBuiltInPluginDirectory;
    }

    /**
     * Makes sure `mPluginConfig` is loaded, then merges the server catalog into it. Silent ids are
     * collected before disabled items are removed, so a disabled silent plugin is still reported.
     * Disabled items are removed from the server catalog object itself.
     */
    private void mergePluginConfig(PluginCatalog latestServerConfig, boolean isstartup) {
        getPluginConfig();
        boolean hasSilentPlugin = false;
        List<String> catalogPlugins = new ArrayList<>();
        Iterator<PluginItem> catalogItor = latestServerConfig.getPlugins().iterator();
        while (catalogItor.hasNext()) {
            PluginItem item = catalogItor.next();
            if (item.silent) {//if silent
                hasSilentPlugin = true;
                catalogPlugins.add(item.id);
            }
            if (!item.enabled) {
                catalogItor.remove();
            }
        }
        // On a change, the key and name are taken from the server. Entries with the same id are
        // replaced in place, new ones are appended, and local-only entries are kept.
        if (isDifferent(mPluginConfig, latestServerConfig)) {
            mPluginConfig.setKey(latestServerConfig.getKey());
            mPluginConfig.setName(latestServerConfig.getName());
            List<PluginItem> plugins = mPluginConfig.getPlugins();
            final PluginCatalog builtInCatalog = loadBuiltInPluginConfig();
            for (PluginItem newPlugin : latestServerConfig.getPlugins()) {
                boolean merged = false;
                for (int i = 0; i < plugins.size(); i++) {
                    if (newPlugin.id.equals(plugins.get(i).id)) {
                        plugins.set(i, newPlugin);
                        merged = true;
                        break;
                    }
                }
                if (!merged) {
                    plugins.add(newPlugin);
                }
            }
            // sort plugin config by list order
            // If 'order' is equals, the builtin plugins has higher piority.
            Collections.sort(mPluginConfig.getPlugins(), new Comparator<PluginItem>() {
                @Override
                public int compare(PluginItem lhs, PluginItem rhs) {
                    return compareWithBuiltinPriority(lhs, rhs);
                }

                // Sorts by ascending `order`; on a tie, a built-in plugin comes first. For
                // example, with both at order 2, a built-in lhs against a downloaded rhs gives -1.
                public int compareWithBuiltinPriority(PluginItem lhs, PluginItem rhs) {
                    int ret = lhs.order - rhs.order;
                    if (ret == 0) {
                        if (isBuiltinPlugin(lhs, builtInCatalog) && !isBuiltinPlugin(rhs, builtInCatalog)) {
                            ret = -1;
                        } else if (!isBuiltinPlugin(lhs, builtInCatalog) && isBuiltinPlugin(rhs, builtInCatalog)) {
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                    }
                    return ret;
                }
            });

            // Saved as "plugins to update", not "plugins to run". A later `init` with
            // `readPlugIns` set makes it the catalog to run.
            PluginPreferences.savePluginsToUpdate(mPluginConfig);
        }
        // Fires whenever the server catalog has any silent item, even if nothing in the catalog
        // changed.
        if (mOnForcePluginUpdateFinishListener != null && hasSilentPlugin) {
            mOnForcePluginUpdateFinishListener.onForcePluginUpdateFinish(catalogPlugins);
        }
    }

    /**
     * Matches by id only; the version is ignored.
     */
    private boolean isBuiltinPlugin(PluginItem plugin, PluginCatalog builtInCatalog) {
        boolean isBuiltin = false;
        for (PluginItem item : builtInCatalog.getPlugins()) {
            if (item.id.equals(plugin.id)) {
                isBuiltin = true;
                break;
            }
        }
        return isBuiltin;
    }

    /**
     * Replaces and saves the catalog only when it differs from the current one, which avoids
     * rewriting preferences needlessly.
     */
    private void setPluginConfig(PluginCatalog pluginConfig) {
        if (isDifferent(mPluginConfig, pluginConfig)) {
            mPluginConfig = pluginConfig;
            savePluginsToRun(mPluginConfig);
        }
    }

    /**
     * Tries the cached catalog, then the saved catalog to run, then the built-in assets, which are
     * also saved as the catalog to run.
     */
    public PluginCatalog getPluginConfig() {
        if (mPluginConfig != null) {
            return mPluginConfig;
        } else {
            mPluginConfig = PluginPreferences.loadPluginsToRun();
            if (mPluginConfig != null) {
                return mPluginConfig;
            } else {
                // use built-in config
                mPluginConfig = loadBuiltInPluginConfig();
                savePluginsToRun(mPluginConfig);
                return mPluginConfig;
            }
        }
    }

    /**
     * Uses `mPluginConfig` directly, so the catalog must already be loaded.
     */
    public String getPluginApkFile(String id, String version, String packageName) {
        String dir = getPluginDir(mPluginConfig.getKey(), id, version);
        String fileName = PluginInstaller.getPackageApkFileName(packageName);
        return dir + File.separator + fileName;
    }

    /**
     * Synchronized, so two checks on this instance cannot repair the same plugin at the same time.
     * Returns true when no catalog is loaded and false when the id and version are not in it.
     * Otherwise it repairs a plugin whose files are missing and returns true without checking
     * again.
     */
    public synchronized boolean checkPlugin(String id, String version) {
        Logger.info(TAG, String.format("checkplugin id [%s] version [%s]", id, version));
        if (mPluginConfig != null) {
            PluginItem plugin = mPluginConfig.findPlugin(id, version);
            if (plugin == null) {
                return false;
            } else {
                if (!checkPluginFileExist(plugin)) {
                    try {
                        repairPlugin(plugin);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.info(TAG, "repairPlugin failed");
                        return false;
                    }
                }
                return true;
            }
        }
        return true;
    }

    /**
     * Passes only when the version directory exists and holds the manifest and the APK file that
     * `PluginInstaller` names for this plugin.
     */
    public boolean checkPluginFileExist(BasePluginInfo item) {
        Logger.info(TAG, "checkPluginFileExist, id: %s, version: %s", item.id, item.version);
        boolean result;
        String rootDirName = getPluginDir(mPluginConfig.getKey(), item.id, item.version);
        File rootFile = new File(rootDirName);
        if (rootFile.exists() && rootFile.isDirectory()) {
            // `File.list` returns only the names of direct children, so the files are looked for
            // at the top level of the directory.
            List<String> subFileList = Arrays.asList(rootFile.list());
            // 类型为 120 的插件不检查 AndroidManifest.xml
            if (item.type != 120 &&
                    !subFileList.contains("AndroidManifest.xml")) {
                Logger.info(TAG, "checkPluginFileExist  AndroidManifest.xml not exist!");
                for (String subFileName : subFileList) {
                    Logger.info(TAG, "sub file: %s", subFileName);
                }
                result = false;
            } else {
                String fileNeedCheckExist = PluginInstaller.getApkFileName(item);
                if (!subFileList.contains(fileNeedCheckExist)) {
                    Logger.info(TAG, "checkPluginFileExist " + fileNeedCheckExist + " not exist!");
                    for (String subFileName : subFileList) {
                        Logger.info(TAG, "sub file: %s", subFileName);
                    }
                    result = false;
                } else {
                    result = true;
                }
            }
        } else {
            Logger.info(TAG, "checkPluginFileExist  dir not exist!");
            result = false;
        }
        return result;
    }

    /**
     * A built-in source is verified unless this is a debug package. A copy from the download
     * directory is never verified. The install result is not checked.
     */
    public void repairPlugin(BasePluginInfo item) {
        Logger.warn(TAG, "repair plugin, id: %s, version: %s", item.id, item.version);
        boolean needsVerify = !mIsDebugPackage;
        String outputDir = getPluginDir(mPluginConfig.getKey(), item.id, item.version);
        File sourceFile = getBuiltInPluginSourceFile(item);
        if (sourceFile == null || !sourceFile.exists()) {
            // 插件不在安装包，到下载lib文件夹拷贝
            sourceFile = new File(PluginBatchUpdater.getLocalSoPath(mPluginDownloadPath, item));
            needsVerify = false;
            Logger.info(TAG, "repair plugin from download dir");
        } else {
            Logger.info(TAG, "repair plugin from built-in");
        }
        mPluginInstaller.installPlugin(sourceFile, outputDir, item, needsVerify);
    }

    /**
     * Sets the level even when it is unchanged, unlike `updateNetType`.
     */
    public void setNetType(int netType) {
        Logger.info(TAG, "setNetType :" + netType);
        mNetType = netType;
    }

    /**
     * @return 当前网络状态值是否发生变化
     */
    public boolean updateNetType(int netType) {
        // Returns false and leaves the field untouched when the value is unchanged.
        boolean isChanged = false;
        if (mNetType != netType) {
            Logger.info(TAG, "updateNetType " + mNetType + " >> " + netType);
            mNetType = netType;
            isChanged = true;
        }

        return isChanged;
    }

    /**
     * `equals` is not overridden, so removing from the queue matches only this exact object, which
     * is why the handle returned by `addUpdatePluginsRequest` is needed to cancel a request.
     */
    private class UpdateRequest {
        public int loadMode;
        public UpdateCallback callback;
        public List<String> pluginIds;

        public UpdateRequest(int loadMode, List<String> pluginIds, UpdateCallback callback) {
            this.loadMode = loadMode;
            this.callback = callback;
            this.pluginIds = pluginIds;
        }
    }
}
