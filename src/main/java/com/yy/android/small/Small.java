/*
 * Static entry point of the plugin framework. An application first calls preSetUp, which stores
 * the context and app id, restores the saved uid, decides whether the host version changed, and
 * initialises the launchers, ReflectAccelerator and PluginService. setUp then reads plugin info
 * through PluginManager and loads the plugins. After that, many public methods forward directly to
 * PluginManager, PluginService or ApkPluginLauncher. The host version and last uid persist in the
 * "small-plugin" shared preferences, and sContext, sHasSetUp and sIsNewHostApp are static state
 * shared by every caller.
 */
package com.yy.android.small;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.android.small.dexopt.DexOptService;
import com.yy.android.small.launcher.ActivityLauncher;
import com.yy.android.small.launcher.ApkPluginLauncher;
import com.yy.android.small.launcher.FirstActivityMonitor;
import com.yy.android.small.plugin.Plugin;
import com.yy.android.small.plugin.PluginManager;
import com.yy.android.small.util.ReflectAccelerator;
import com.yy.small.pluginmanager.PluginService;
import com.yy.small.pluginmanager.OnForcePluginUpdateFinishListener;
import com.yy.small.pluginmanager.UpdateCallback;
import com.yy.small.pluginmanager.download.Downloader;
import com.yy.small.pluginmanager.http.HttpContracts;
import com.yy.small.pluginmanager.logging.Logger;
import com.yy.small.statistics.Statistics;

import java.util.List;
import java.util.Map;

public final class Small {

    public static final String FIRST_ACTIVITY_INTENT_KEY = "SmallFirstActivityIntentKey";

    /**
     * Host versionCode read in preSetUp. It stays 0 until then, and it is the value that
     * setLaunchedHostVersionCode stores.
     */
    public static int sLaunchingVersion = 0;

    private static final String TAG = "Small";

    private static final String SHARED_PREFERENCES_SMALL = "small-plugin";

    private static final String SHARED_PREFERENCES_KEY_VERSION = "version";

    private static final String SHARED_PREFERENCES_LAST_UID = "last_uid";

    /**
     * 通用插件管理库的初始化，完成这一步我们可以启动/查询/处理 插件逻辑
     * 在工程Application中进行初始化
     */
    public static boolean preSetUp(Application application, SmallInfo smallInfo) {

        // The logger is set first so that the logging in the private preSetUp goes to the caller's
        // printer. App info, the built-in directory, the core plugin list and the downloader are
        // handed over before PluginService.init runs.
        Logger.setLogger(smallInfo.getLogger());

        Small.setAppInfo(smallInfo.getChannel(), smallInfo.getAppVer());

        Small.setBuiltInPluginsDirectory(smallInfo.getBuiltinPluginsDir());
        Small.setCorePluginList(smallInfo.getCorePluginList());
        Small.setDownloader(smallInfo.getDownloader());

        // Only env type 1 counts as the test environment, so both product (0) and local (2) pass
        // false.
        boolean testPluginEnv = smallInfo.getPluginEnvType() == SmallInfo.PlUGIN_ENV_TEST;

        return Small.preSetUp(application, smallInfo.getAppId(), smallInfo.getPluginDownloadRootDir(),
                smallInfo.isDebuggable(), smallInfo.isDebugPackage(),
                testPluginEnv, smallInfo.getBaseSdkBuildVersion(),
                smallInfo.isShouldUpdatePlugins(), smallInfo.getHttpClient(),
                smallInfo.getForcePluginUpdateFinishListener(),
                smallInfo.isReInstallBuiltinPlugin());
    }


    /**
     * Returns false only when ReflectAccelerator.init fails, in which case the PluginManager
     * launchers and PluginService are left uninitialised. A failed package lookup is not fatal and
     * just marks the host as new.
     */
    private static boolean preSetUp(Application application, final String appId,
                                    final String pluginDownloadRootDir,
                                    final boolean isDebuggable,
                                    final boolean isDebugPackage,
                                    final boolean testPluginEnv, final String baseSdkBuildVersion,
                                    final boolean shouldUpdatePlugins,
                                    HttpContracts.RequestSender httpClient, final OnForcePluginUpdateFinishListener forcePluginUpdateFinishListener,
                                    boolean reInstallBuiltPlugin) {
        Logger.info(TAG, "preSetUp");
        Small.sAppId = appId;
        // sContext must be set before getLastUid below, because the preferences are read through
        // getContext().
        Small.sContext = application;
        Statistics.init(application, appId, isDebuggable);
        setUidWithoutSave(getLastUid());

        // Both launchers are registered before initLaunchers runs near the end of this method.
        PluginManager.INSTANCE.registerLauncher(new ActivityLauncher());
        PluginManager.INSTANCE.registerLauncher(new ApkPluginLauncher());

        PackageManager pm = application.getPackageManager();
        sHostPackageName = application.getPackageName();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(sHostPackageName, 0);
            sLaunchingVersion = packageInfo.versionCode;
            int lastVersion = getLaunchedHostVersionCode();
            Logger.info("TAG", "last version: " + lastVersion + " new version: " + sLaunchingVersion);
            // The stored version is only written by setLaunchedHostVersionCode, so until that is
            // called every launch counts as new. For example, a first run reads the default 0
            // against versionCode 120 and sets sIsNewHostApp. The flag is only ever set to true
            // here and never cleared.
            if (reInstallBuiltPlugin || isDebugPackage || lastVersion != sLaunchingVersion) {
                sIsNewHostApp = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            sIsNewHostApp = true;
        }

        if (sIsNewHostApp) {
            // Free space is checked only when the host is new, not on every start.
            ensureFreeSpace(application);
        }
        Logger.info("TAG", "reinstallBuiltPlugin:" + reInstallBuiltPlugin);
        Logger.info("TAG", "sIsNewHostApp:" + sIsNewHostApp);


        if (!ReflectAccelerator.init(application)) {
            return false;
        }

        PluginManager.INSTANCE.initLaunchers(sContext, isDebugPackage, baseSdkBuildVersion);
        PluginService.init(sContext, appId, pluginDownloadRootDir, isDebuggable, isDebugPackage, testPluginEnv, shouldUpdatePlugins, httpClient, forcePluginUpdateFinishListener);
        // Resources are refreshed once PluginService is initialised, and updateResource repeats
        // this same call on demand.
        ReflectAccelerator.updateResource(sContext);

        return true;
    }

    /**
     * Warns only by toast and never blocks start-up. For example, 4096-byte blocks × 20,000 free
     * blocks = 81,920,000 bytes, which is below WARNING_SPACE, so the toast shows. The check is
     * skipped when getFilesDir returns null.
     */
    private static void ensureFreeSpace(Context context) {
        if (context.getFilesDir() != null) {
            StatFs statFs = new StatFs(context.getFilesDir().getPath());
            long blockSize = statFs.getBlockSize();
            // blockSize is a long, so the product is computed in 64 bits.
            long availableSize = blockSize * statFs.getAvailableBlocks();
            Logger.info(TAG, "availableSize :" + availableSize);
            if (availableSize < WARNING_SPACE) {
                Toast.makeText(context, "当前手机剩余空间较少，运行可能会出现异常，请清理手机存储", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, which fits in an int.
     */
    private static final int WARNING_SPACE = 100 * 1024 * 1024;

    public static void setBuiltInPluginsDirectory(String path) {
        PluginService.setBuiltInPluginsDirectory(path);
    }

    private static String sAppId;
    private static Application sContext = null;
    /**
     * Current uid, mirrored into PluginService and Statistics by setUidWithoutSave.
     */
    private static long sUid;
    private static String sHostPackageName;

    /**
     * Set only after both PluginManager.setup and loadPlugins have returned. It is read by setUp
     * and addSetUpPluginRequest.
     */
    private static volatile boolean sHasSetUp;
    private static volatile boolean sIsNewHostApp;

    /**
     * 完成插件相关初始化，可以使用 Small API
     */
    public static void setUp(final OnSetupListener onSetupListener, boolean needParallelLoad) {
        // Requires preSetUp to have stored the context, otherwise it throws. A repeated call after
        // success reports PluginSetupSuccess at once without reloading. After a failure sHasSetUp
        // stays false, so a later call retries setup.
        Logger.info(TAG, "setUp");
        if (sContext == null) {
            throw new UnsupportedOperationException("Please call `Small.preSetUp' in your application first");
        }

        if (sHasSetUp) {
            Logger.info(TAG, "setUp, sHasSetUp is true");
            if (onSetupListener != null) {
                onSetupListener.onSetup(SetupResult.PluginSetupSuccess);
            }

            return;
        }

        long before = System.currentTimeMillis();

        // 初始化Plugin信息
        boolean result = PluginManager.INSTANCE.setup(sContext);
        if (result) {
            long now = System.currentTimeMillis();
            Logger.info(TAG, " PluginManager::setup take time: %d", now - before);

            // On this path the listener is handed to loadPlugins; this method itself calls it only
            // on the early-return and failure paths.
            PluginManager.INSTANCE.loadPlugins(onSetupListener, needParallelLoad);
            Logger.info(TAG, " PluginManager::loadPlugins take time: %d", System.currentTimeMillis() - now);

            sHasSetUp = true;
            // Dex optimisation asked for while the boot plugins loaded may run now.
            DexOptService.time2Run();

            Logger.info(TAG, "setUp successfully");

        } else {
            Logger.error(TAG, "setUp failed");
            if (onSetupListener != null) {
                onSetupListener.onSetup(SetupResult.PluginSetupFail);
            }
        }
    }

    /**
     * 请求更新所有或者指定插件
     */
    public static Object addUpdatePluginsRequest(int updateMode, UpdateCallback updateCallback) {
        // Passes null as the plugin id list. The returned object is the handle that
        // removeUpdatePluginsRequest takes.
        return PluginManager.INSTANCE.addUpdatePluginsRequest(updateMode, null, updateCallback);
    }

    public static Object addUpdatePluginsRequest(int updateMode, List<String> pluginIds, UpdateCallback updateCallback) {
        return PluginManager.INSTANCE.addUpdatePluginsRequest(updateMode, pluginIds, updateCallback);
    }

    public static boolean removeUpdatePluginsRequest(Object param) {
        return PluginManager.INSTANCE.removeUpdatePluginsRequest(param);
    }

    public static Object addSetUpPluginRequest(String pluginID, OnSetupListener onSetupListener) {
        // Throws until setUp has loaded plugins successfully. The returned handle is what
        // removeSetUpPluginRequest takes.
        if (!Small.sHasSetUp) {
            throw new IllegalStateException("Small not setup");
        }
        return PluginManager.INSTANCE.addLoadPluginRequest(pluginID, onSetupListener);
    }

    public static boolean removeSetUpPluginRequest(Object param) {
        return PluginManager.INSTANCE.removeLoadPluginRequest(param);
    }

    /**
     * 如果需要的话可以在适当的时候手动调用
     */
    public static void updateResource() {
        // Uses sContext, so preSetUp must have run first.
        ReflectAccelerator.updateResource(sContext);
    }

    /**
     * 激活插件
     */
    public static void activePlugin() {
        PluginManager.INSTANCE.activePlugin();
    }

    public static void activePlugin(OnActivePluginListener onActivePluginListener) {
        PluginManager.INSTANCE.activePlugin(onActivePluginListener);
    }

    private static void setCorePluginList(List<String> pluginNameList) {
        PluginManager.INSTANCE.setCorePluginList(pluginNameList);
    }

    public static void startAction(Intent intent, Activity host) {
        PluginManager.INSTANCE.startAction(intent, host, null);
    }

    public static void startAction(Intent intent, Activity host, ViewGroup root) {
        PluginManager.INSTANCE.startAction(intent, host, root);
    }

    public static void startAction(Intent intent, boolean isNewTask) {
        PluginManager.INSTANCE.startAction(intent, isNewTask);
    }

    private static void setDownloader(Downloader downloader) {
        PluginService.setDownloader(downloader);
    }

    public static boolean isPluginShouldRun(String pluginID) {
        // True exactly when PluginManager can find a plugin with this id.
        if (getPluginById(pluginID) == null) {
            return false;
        }
        return true;
    }

    public static Plugin getPluginById(String pluginID) {
        return PluginManager.INSTANCE.findById(pluginID);
    }

    public static boolean isPluginLoaded(String pluginID) {
        return PluginManager.INSTANCE.isPluginLoaded(pluginID);
    }

    public static List<Plugin> geShouldRunPluginList() {
        return PluginManager.INSTANCE.pluginList();
    }

    public static List<Plugin> getRunningPluginList() {
        return PluginManager.INSTANCE.getRunningPluginList();
    }

    public static void setUid(long uid) {
        // Applies the uid in memory first, then persists it so that the next preSetUp restores it
        // through getLastUid.
        setUidWithoutSave(uid);
        setLastUid(uid);
    }

    public static void setNetType(int netType) {
        PluginManager.INSTANCE.setNetType(netType);
    }

    public static void updateNetType(int netType) {
        PluginManager.INSTANCE.updateNetType(netType);
    }

    /**
     * Updates memory and the two services without touching the preferences. preSetUp uses it to
     * restore the saved uid without writing it back.
     */
    public static void setUidWithoutSave(long uid) {
        sUid = uid;
        PluginService.setUid(uid);
        Statistics.setUid(uid);
    }

    public static void setAppInfo(String channel, String appVer) {
        PluginService.setAppInfo(channel, appVer);
    }

    public static long getUid() {
        return sUid;
    }

    public static Application getContext() {
        return sContext;
    }

    public static boolean isNewHostApp() {
        return sIsNewHostApp;
    }

    public static boolean isUseTestServer() {
        return PluginService.isUseTestServer();
    }

    public static String appId() {
        return sAppId;
    }

    public static String hostPackageName() {
        return sHostPackageName;
    }

    public static SharedPreferences getSharedPreferences() {
        // Goes through getContext, so calling any preference helper before preSetUp has stored
        // sContext throws a NullPointerException.
        return getContext().getSharedPreferences(SHARED_PREFERENCES_SMALL, Context.MODE_PRIVATE);
    }

    /**
     * 宿主APP最后启动时的版本
     */
    public static int getLaunchedHostVersionCode() {
        // Defaults to 0 when nothing was stored, which preSetUp treats as a different version.
        return getSharedPreferences().getInt(SHARED_PREFERENCES_KEY_VERSION, 0);
    }

    /**
     * 记录本次启动的宿主versionCode
     */
    public static void setLaunchedHostVersionCode() {

        SharedPreferences.Editor editor = getSharedPreferences().edit();

        // Writes sLaunchingVersion, which is 0 unless preSetUp has read the package info. apply
        // saves asynchronously.
        editor.putInt(SHARED_PREFERENCES_KEY_VERSION, sLaunchingVersion);
        editor.apply();
    }

    private static long getLastUid() {
        // Defaults to 0 when setUid never saved a uid.
        return getSharedPreferences().getLong(SHARED_PREFERENCES_LAST_UID, 0);
    }

    private static void setLastUid(long uid) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putLong(SHARED_PREFERENCES_LAST_UID, uid);
        editor.apply();
    }

    public static String currentProcessName(Application application) {
        return ReflectAccelerator.currentProcessName(application);
    }

    /**
     * 设置 action 到插件的映射
     */
    public static void setBaseActionToPlugin(Map<String, List<String>> baseActionToPluginMap) {
        PluginManager.INSTANCE.setBaseActionToPlugin(baseActionToPluginMap);
    }

    @Deprecated
    public static void setFirstActivityIntent(Intent intent) {
        ApkPluginLauncher.setFirstActivityIntent(intent);
    }

    public static void setFirstActivityMonitor(FirstActivityMonitor firstActivityMonitor) {
        ApkPluginLauncher.setFirstActivityMonitor(firstActivityMonitor);
    }

    public static class Const {

        public static final String ACTION_PLUGIN_FILTER = "action_plugin_filter";

        public static final int LOAD_MODE_NORMAL = -1;
        public static final int LOAD_MODE_LAUNCH = 0;
        public static final int LOAD_MODE_NEEDED = 1;
        public static final int LOAD_MODE_PLUGIN_CENTER = 2;
    }

    public enum SetupResult {
        PluginSetupSuccess,
        PluginSetupFail,
    }

    public enum ActivePluginResult {
        PluginActiveSuccess,
        PluginActiveFailed,
    }

    /**
     * Callback that setUp and addSetUpPluginRequest pass to PluginManager, and that setUp also
     * calls directly with the outcome.
     */
    public interface OnSetupListener {
        void onSetup(SetupResult result);
    }

    public interface OnActivePluginListener {
        void onActiveComplete(ActivePluginResult result);
    }
}
