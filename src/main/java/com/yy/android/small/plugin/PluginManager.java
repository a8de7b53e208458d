/*
 * Keeps the process-wide plugin registry: the declared plugins read from PluginService's catalog,
 * a map from each intent action to the plugins that handle it, and a record for each plugin that
 * has been loaded. Loads go through loadPlugins, which lets one load run at a time and queues
 * later non-sync requests. LoadThread builds, launches and publishes PluginRecords, then
 * LoadHandler marks setup finished and runs queued UI actions and the listener. startAction and
 * activePlugin do nothing useful until that status is finished; after that they route an intent to
 * loaded records, activating or loading plugins on demand. A successful update reloads the catalog
 * and action map, then loads the plugins that cached actions and async launch mode need.
 */
package com.yy.android.small.plugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yy.android.small.Small;
import com.yy.android.small.launcher.PluginLauncher;
import com.yy.android.small.pluginbase.IPluginManager;
import com.yy.android.small.util.OrderedMap;
import com.yy.android.small.util.ReflectAccelerator;
import com.yy.android.small.util.StatisticsUtils;
import com.yy.small.pluginmanager.PluginService;
import com.yy.small.pluginmanager.InstallThread;
import com.yy.small.pluginmanager.UpdateCallback;
import com.yy.small.pluginmanager.BasePluginInfo;
import com.yy.small.pluginmanager.PluginCatalog;
import com.yy.small.pluginmanager.logging.Logger;
import com.yy.small.statistics.Statistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * An enum with a single constant, so the JVM creates exactly one instance on first use; all
 * non-static fields below are state of INSTANCE.
 */
public enum PluginManager implements IPluginManager {

    /** singleton */
    INSTANCE;

    private static final String TAG = "PluginManager";

    private static final int LOADING_TIMEOUT_MINUTES = 5;

    /**
     * Message code LoadThread sends to LoadHandler when an asynchronous load has finished.
     */
    private static final int MSG_COMPLETE = 1;
    /**
     * Set once the builtin plugins have been handled for a new host install, by setup or by
     * LoadThread.run, so later calls skip that step.
     */
    private static boolean sHasSetUp = false;

    /**
     * True from the moment loadPlugins claims the loader until the wrapping listener in
     * loadPluginsCore finds no queued request; read and written only under the
     * mAsyncLoadRequestQueue lock.
     */
    private boolean mLoading;


    /**
     * Keyed by the exact Class given to register; query does no superclass or interface lookup, so
     * callers must use the same class key.
     */
    private final Map<Class<?>, Object> mDependenciesMap = new HashMap<Class<?>, Object>();

    /**
     * Returns null when nothing is registered for the class. The unchecked cast holds because
     * register only stores objects assignable to their key.
     */
    @Override
    public <T> T query(Class<T> clazz) {
        if( clazz == null ) {
            throw new NullPointerException("clazz is null");
        }
        synchronized( mDependenciesMap ) {
            Object obj = mDependenciesMap.get(clazz);
            if( obj == null ) {
                return null;
            } else {
                return (T) obj;
            }
        }
    }
    @Override
    public <T> void register(Class<T> clazz, T object) {
        if( clazz == null ) {
            throw new NullPointerException("clazz is null");
        }
        if( object == null ) {
            throw new NullPointerException("obj is null");
        }
        // For example, registering an ArrayList under List.class passes this check, while
        // registering it under Map.class throws.
        if( !clazz.isAssignableFrom(object.getClass()) ) {
            throw new IllegalArgumentException(String.format("obj (Type: %s) is not an instance of %s", object.getClass(), clazz));
        }
        synchronized( mDependenciesMap ) {
            // A second register for the same class replaces the earlier object.
            mDependenciesMap.put(clazz, object);
        }
    }

    @Override
    public <T> void unregister(Class<T> clazz) {
        if( clazz == null ) {
            throw new NullPointerException("clazz is null");
        }
        synchronized( mDependenciesMap ) {
            mDependenciesMap.remove(clazz);
        }
    }

    /**
     * Returns null when the plugin id has no record yet, that is, before LoadThread has published
     * it.
     */
    @Override
    public String getLibraryPath(String pluginId) {
        if( mPluginRecords != null ) {
            PluginRecord record = mPluginRecords.get(pluginId);
            if( record != null ) {
                return record.getLibraryPath();
            }
        }
        return null;
    }

    /**
     * Filled by registerLauncher; each launcher receives preSetUp, setUp and postSetUp calls and
     * is handed to PluginRecord.launch during loads.
     */
    private List<PluginLauncher> mPluginLaunchers = null;

    private String mVersion = "1.0.0";
    /**
     * Catalog of declared plugins keyed by id, in the order loadConfig added them; loadConfig only
     * adds ids that are not present yet.
     */
    private OrderedMap<String,Plugin> mPluginList = new OrderedMap<String, Plugin>();
    /**
     * One record per plugin that LoadThread has loaded; having an entry here is what
     * isPluginLoaded reports, whether or not the plugin is enabled.
     */
    private OrderedMap<String, PluginRecord> mPluginRecords = new OrderedMap<String, PluginRecord>();

    /**
     * Extra actions per plugin id, merged ahead of the catalog actions in parseAction; set by
     * setBaseActionToPlugin.
     */
    private Map<String,List<String> > mPluginBaseActions = null;

    /**
     * Moves from Unstart to Starting in loadPlugins(listener, sync) and to Finished when any load
     * completes, in LoadThread's sync path or in LoadHandler.
     */
    public static enum SetUpStatus {
        SetUpStatusUnstart,
        SetUpStatusStarting,
        SetUpStatusFinished
    }

    private SetUpStatus mStatus = SetUpStatus.SetUpStatusUnstart;
    /**
     * Same as the two-argument form with the result discarded.
     */
    public void activeSinglePlugin(PluginRecord record) {
        activeSinglePlugin(record, 0);
    }
    /**
     * Activates one loaded record and reports a load statistic. An already enabled record returns
     * true at once with no statistic; before setup finishes it reports a failure and returns
     * false.
     */
    public boolean activeSinglePlugin(PluginRecord record,int subversion) {
        if (mStatus != SetUpStatus.SetUpStatusFinished) {
            Logger.error(TAG, "activePlugin but setup not finished");
            // If a failure reason was recorded earlier under this package key, its two values are
            // reported instead of the generic setup_not_finish reason.
            String findStatisticsKey = "LOAD_PLUGIN_FAILURE" + record.packageName();
            if (Statistics.hasRecord(findStatisticsKey)) {
                Pair<String, String> values = Statistics.getRecord(findStatisticsKey);
                StatisticsUtils.report("LOAD_PLUGIN_FAILURE", record, values.first, values.second);
            } else {
                StatisticsUtils.report("LOAD_PLUGIN_FAILURE", record, "setup_not_finish", "");
            }
        } else {
            if (record.isEnable()) {
                return true;
            } else {
                boolean succ = false;
                
                // The record is only asked to activate when it has launched; otherwise isEnable
                // stays false below and the attempt counts as failed.
                if (record.launchStatus() == PluginRecord.PluginStatus.PluginStatusLaunched) {
                    record.activePlugin(PluginManager.INSTANCE);
                }

                if (record.isEnable()) {
                    // Records of com type 1 also notify the registered listener with their id and
                    // the directory that holds their apk.
                    if (record.plugin().matchComType(1)
                            && mRnPluginLoadedListener != null) {
                        mRnPluginLoadedListener.onRnPluginLoad(record.id(), record.apkFile().getParentFile().getPath());
                    }
                    succ = true;
                } else {
                    succ = false;
                }

                Logger.info(TAG, "plugin active [id:%s] %s [package:%s] [version:%s]", record.id(),
                        (succ ? "success" : "failed"), record.packageName(), record.version());

                // A failure recorded earlier for this package wins over the local result, so even
                // a successful activation can be reported as LOAD_PLUGIN_FAILURE.
                String findStatisticsKey = "LOAD_PLUGIN_FAILURE" + record.packageName();
                if (Statistics.hasRecord(findStatisticsKey)) {
                    Pair<String, String> values = Statistics.getRecord(findStatisticsKey);
                    StatisticsUtils.report("LOAD_PLUGIN_FAILURE", record, values.first, values.second);
                } else {
                    StatisticsUtils.report("LOAD_PLUGIN_SUCCESS", record);
                }
                return (succ);
            }
        }
        return false;
    }
    public void activePlugin(Collection<PluginRecord> pluginList) {
        activePlugin(pluginList,null);
    }
    /**
     * With no core list set this is false for every plugin, so no activation failure stops
     * activePlugin.
     */
    private boolean isCorePlugin(Plugin plugin) {
        if (mCorePluginList != null) {
            return mCorePluginList.contains(plugin.id());
        }
        else {
            return false;
        }
    }
    /**
     * Activates records in iteration order. Only a failed core plugin stops the loop and yields
     * PluginActiveFailed; failed non-core plugins are passed over. When setup is finished a
     * non-null listener gets exactly one callback; before that it gets none and each record gets a
     * failure statistic.
     */
    public void activePlugin(Collection<PluginRecord> pluginList,Small.OnActivePluginListener listener) {
        if (mStatus == SetUpStatus.SetUpStatusFinished) {
            boolean succ = true;
            for (PluginRecord record : pluginList) {
                if (!activeSinglePlugin(record, 0) && isCorePlugin(record.plugin())) {
                    Logger.error(TAG, "active core plugin failed %s", record.packageName());
                    if(listener != null) {
                        Statistics.reportEvent("ACTIVE_CORE_PLUGIN_FAILURE", "active core plugin failed");
                        listener.onActiveComplete(Small.ActivePluginResult.PluginActiveFailed);
                    }
                    succ = false;
                    break;
                }
            }

            if(listener != null && succ) {
                listener.onActiveComplete(Small.ActivePluginResult.PluginActiveSuccess);
            }
        } else {
            Logger.error(TAG, "activePlugin but setup not finished");

            String findStatisticsKey;
            Pair<String, String> values;
            for (PluginRecord record : pluginList) {
                findStatisticsKey = "LOAD_PLUGIN_FAILURE" + record.packageName();
                if (Statistics.hasRecord(findStatisticsKey)) {
                    values = Statistics.getRecord(findStatisticsKey);
                    StatisticsUtils.report("LOAD_PLUGIN_FAILURE", record, values.first, values.second);
                } else {
                    StatisticsUtils.report("LOAD_PLUGIN_FAILURE", record, "setup_not_finish", "");
                }
            }
        }
    }
    /**
     * Activates every loaded record, in the order records were published.
     */
    public void activePlugin()
    {
        activePlugin(mPluginRecords.getList());
    }
    public void activePlugin(Small.OnActivePluginListener listener)
    {
        activePlugin(mPluginRecords.getList(),listener);
    }


    private List<String> mCorePluginList = null;
    /**
     * Ids of plugins whose activation failure aborts activePlugin; the list is kept as passed, not
     * copied.
     */
    public void setCorePluginList(List<String> corePluginList) {
        mCorePluginList = corePluginList;
    }

    @Override
    public void startAction(Intent request,Activity activity) {
        startAction(request,activity,null);
    }
    /**
     * Intents remembered by startAction(request, true); loadActionPlugin replays them after a
     * successful update so plugins that handle them get loaded and run.
     */
    private List<Intent> mCacheActionList = new LinkedList<Intent>();
    private static int kMAX_CACHE_ACTION_COUNT = 20;
    public void startAction(Intent request,boolean cache) {
        // The intent is dispatched without activity or container, and it is cached whatever the
        // dispatch outcome was.
        startAction(request,null,null);
        synchronized(mCacheActionList) {
            if(cache) {
                // The oldest entry is dropped only when the size already exceeds 20, so the list
                // settles at 21: at 20 entries nothing is removed and the add makes 21; at 21 one
                // is removed and one added.
                if(mCacheActionList.size() > kMAX_CACHE_ACTION_COUNT) {
                    mCacheActionList.remove(0);
                }
                mCacheActionList.add(request);
            }
        }
    }
    @Override
    public void startAction(final Intent request,final Activity activity,final ViewGroup container) {

        // request.getAction() is called here before the null check further down, so request must
        // be non-null on entry.
        Logger.info(TAG, "startAction [action:%s]", request.getAction());
        StatisticsUtils.startAction(request.getAction(), mPluginList.getList());
        // Before setup finishes the action is dropped with a statistic; it is not queued for
        // later.
        if (mStatus != SetUpStatus.SetUpStatusFinished) {
            Logger.error(TAG, "startAction but setup not finished");
            StatisticsUtils.startActionFailure(request.getAction(), mPluginList.getList(), "setup_not_finish");
        } else {
            final List<Plugin> unLoadList = new ArrayList<Plugin>();
            if (request != null
                    && request.getAction() != null
                    && !request.getAction().isEmpty()) {
                Map<String, Plugin> matchMap;
                // The action map is read under its own monitor because parseAction can add entries
                // from an update callback while actions are dispatched.
                synchronized (mPluginActions) {
                    matchMap = mPluginActions.get(request.getAction());
                }
                if (matchMap != null && !matchMap.isEmpty()) {

                    // A non-empty action_plugin_filter extra limits dispatch to the plugin with
                    // that id; absent or empty means every matching plugin.
                    String filterPluginName = request.getStringExtra("action_plugin_filter");
                    boolean hasFilterPlugin = false;
                    if (filterPluginName != null && !filterPluginName.isEmpty()) {
                        hasFilterPlugin = true;
                    }

                    if (hasFilterPlugin) {
                        Logger.info(TAG, "start specified plugin action [id:%s]",
                                filterPluginName);
                    }

                    // Shared by every action this call defers; it reports success or failure once
                    // a pushed action finally runs after asynchronous activation.
                    PluginAction.ActionCallback actionCallback = new PluginAction.ActionCallback() {
                        @Override
                        public void onActionFinish(boolean succ) {
                            if (!succ) {
                                StatisticsUtils.startActionFailure(request.getAction(), mPluginList.getList(), "pending_plugin_exec_failed");
                            } else {
                                StatisticsUtils.startActionSuccess(request.getAction(), mPluginList.getList());
                            }
                        }
                    };

                    // The matching plugins are copied under the lock so the loop below does not
                    // iterate a map that parseAction may be changing.
                    Collection<Plugin> toActions;
                    synchronized (mPluginActions) {
                        toActions = new ArrayList<Plugin>();
                        for (Plugin plugin : matchMap.values()) {
                            toActions.add(plugin);
                        }
                    }
                    for (Plugin plugin : toActions) {
                        if (hasFilterPlugin && !filterPluginName.equals(plugin.id())) {
                            continue;
                        }
                        // No record means the plugin was never loaded: launch mode 0 plugins are
                        // only loaded at boot, so they are skipped with a log, and all others are
                        // collected for an on-demand load.
                        PluginRecord record = mPluginRecords.get(plugin.id());
                        if (record == null) {
                            if (plugin.mLaunchMode == 0) {
                                Logger.info(TAG, "startAction failed: plugin unlaunch when app start %s", plugin.packageName());
                            } else {
                                unLoadList.add(plugin);
                            }
                            continue;
                        }
                        if (record.launchStatus() == PluginRecord.PluginStatus.PluginStatusLaunched) {
                            if (record.isEnable()) {
                                if (record.execPlugin(request, activity, container)) {
                                    StatisticsUtils.startActionSuccess(request.getAction(), mPluginList.getList());
                                } else {
                                    StatisticsUtils.startActionFailure(request.getAction(), mPluginList.getList(), "plugin_exec_failed");
                                }
                            } else {
                                // A failure statistic is reported now even though the action is
                                // kept; the callback may later report success, so one action can
                                // produce both statistics.
                                StatisticsUtils.startActionFailure(request.getAction(), mPluginList.getList(), "plugin_disable");
                                // 先push 得到异步激活通知的时候再执行
                                record.pushAction(request, activity, container, actionCallback);
                                activeSinglePlugin(record);
                            }
                        } else if (record.launchStatus() == PluginRecord.PluginStatus.PluginStatusUnlaunch) {
                            if (plugin.mLaunchMode == 0) {
                                Logger.info(TAG, "startAction failed: plugin unlaunch when app start %s", plugin.packageName());
                            } else {
                                unLoadList.add(plugin);
                            }
                        }
                    }

                    if( !unLoadList.isEmpty() ) {
                        // The load can finish much later, so the pending callback holds only weak
                        // references; activity and container may be null by the time the plugin
                        // runs.
                        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);
                        final WeakReference<ViewGroup> weakView = new WeakReference<ViewGroup>(container);
                        // Non-sync, so if another load is running this request waits in the queue.
                        // On success each collected plugin is run at once if enabled, or pushed
                        // and activated otherwise; any other result does nothing.
                        loadPlugins(unLoadList, new Small.OnSetupListener() {
                            @Override
                            public void onSetup(Small.SetupResult result) {
                                if( result == Small.SetupResult.PluginSetupSuccess ) {
                                    for( Plugin plugin : unLoadList ) {
                                        PluginRecord record = mPluginRecords.get(plugin.id());
                                        if( record != null ) {
                                            if (!record.isEnable()) {
                                                // 先push 得到异步激活通知的时候再执行
                                                record.pushAction(request, weakActivity.get(), weakView.get(), actionCallback);
                                                activeSinglePlugin(record);
                                            } else {
                                                record.execPlugin(request, weakActivity.get(), weakView.get());
                                            }
                                        }
                                    }
                                }
                            }
                        },false);
                    }
                } else {
                    Logger.warn(TAG, "startAction [%s] but no plugin match!!!", request.getAction());
                    StatisticsUtils.startActionFailure(request.getAction(), mPluginList.getList(), "plugin_no_match");
                }
            } else {
                Logger.error(TAG, "startAction but action is null");
                StatisticsUtils.startActionFailure(request.getAction(), mPluginList.getList(), "action_null");
            }
        }
    }
    /**
     * Uses the same action matching and filter as startAction but only gathers plugins with no
     * record and a launch mode other than 0, keyed by id so each plugin appears once across
     * several intents. Plugins whose record exists but has not launched are not gathered.
     */
    private void getUnloadPluginList(final Intent request, Map<String, Plugin> unLoadMap) {
        if (request != null
                && request.getAction() != null
                && !request.getAction().isEmpty()) {
            Map<String, Plugin> matchMap;
            synchronized (mPluginActions) {
                matchMap = mPluginActions.get(request.getAction());
            }
            if (matchMap != null && !matchMap.isEmpty()) {

                String filterPluginName = request.getStringExtra("action_plugin_filter");
                boolean hasFilterPlugin = false;
                if (filterPluginName != null && !filterPluginName.isEmpty()) {
                    hasFilterPlugin = true;
                }

                if (hasFilterPlugin) {
                    Logger.info(TAG, "start specified plugin action [id:%s]",
                            filterPluginName);
                }

                Collection<Plugin> toActions;
                synchronized (mPluginActions) {
                    toActions = new ArrayList<Plugin>();
                    for (Plugin plugin : matchMap.values()) {
                        toActions.add(plugin);
                    }
                }
                for (Plugin plugin : toActions) {
                    if (hasFilterPlugin && !filterPluginName.equals(plugin.id())) {
                        continue;
                    }
                    PluginRecord record = mPluginRecords.get(plugin.id());
                    if (record == null) {
                        if (plugin.mLaunchMode == 0) {
                            Logger.info(TAG, "startAction failed: plugin unlaunch when app start %s", plugin.packageName());
                        } else {
                            if (!unLoadMap.containsKey(plugin.id())) {
                                unLoadMap.put(plugin.id(), plugin);
                            }
                        }
                    }
                }
            } else {
                Logger.warn(TAG, "startAction [%s] but no plugin match!!!", request.getAction());
            }
        } else {
            Logger.error(TAG, "startAction but action is null");
        }
    }

    /**
     * Static list that postUI fills while a load is running and LoadHandler.onLoadComplete drains
     * and clears.
     */
    private static List<Runnable> mUIActions;

    /**
     * While a load is running (mHandler is set), the action is queued in mUIActions and runs in
     * onLoadComplete. Otherwise it is posted to the main thread.
     */
    public void postUI(Runnable action) {
        // mHandler is non-null from the moment loadPluginsCore starts a LoadThread until that load
        // completes.
        if(mHandler != null) {
            if(mUIActions == null) {
                mUIActions = new ArrayList<Runnable>();
            }
            mUIActions.add(action);
        } else {
            runOnUiThread(action);
        }
    }

    /**
     * Launchers must be registered before initLaunchers and setup to receive preSetUp and setUp;
     * they are called in registration order.
     */
    public void registerLauncher(PluginLauncher launcher) {
        if (mPluginLaunchers == null) {
            mPluginLaunchers = new ArrayList<PluginLauncher>();
        }

        mPluginLaunchers.add(launcher);
    }

    private Context mApplicationContext;
    private boolean mIsDebugPackage;
    private String mBaseSdkBuildVersion;

    /**
     * Stores the context and debug settings that checkPluginCompatibility uses after each load,
     * then gives each registered launcher its preSetUp call.
     */
    public void initLaunchers(Application currentContext, boolean isDebugPackage, String baseSdkBuildVersion) {
        mApplicationContext = currentContext;
        mIsDebugPackage = isDebugPackage;
        mBaseSdkBuildVersion = baseSdkBuildVersion;

        if (mPluginLaunchers != null) {
            for (PluginLauncher launcher : mPluginLaunchers) {
                launcher.preSetUp(currentContext);
            }
        }
    }

    /**
     * Runs the launchers' setUp, handles builtin plugins on the first run of a new host, reads the
     * catalog and builds the action map; plugins themselves are loaded separately by loadPlugins.
     * Returns false only when the builtin setup fails, and then the catalog is not read.
     */
    public boolean setup(Context context) {
        Logger.info(TAG, "setup");

        setupLaunchers(context);

        if (Small.isNewHostApp() && !sHasSetUp) {
            Logger.info(TAG, "new app install");
            if (!PluginService.setupBuiltinPlugins()) {
                Statistics.reportEvent("LOAD_BUILTIN_PLUGIN_FAILURE", "setup builtin failed");
                return false;
            } else {
                Small.setLaunchedHostVersionCode();
            }

            // On failure the method has already returned with the flag still false, so
            // LoadThread.run will try the builtin setup again.
            sHasSetUp = true;
        }

        //load start config
        loadConfig();
        parseAction();

        return true;
    }
    /**
     * Adds catalog plugins whose id is not yet known; existing Plugin objects are kept, so the
     * action map and records keep pointing at the same instances. A null catalog leaves all state
     * unchanged.
     */
    private void loadConfig() {
        Logger.info(TAG, "loadConfig");

        PluginCatalog root = PluginService.getPluginCatalog();
        if (root == null) {
            Logger.error(TAG, "loadConfig failed");
        } else {
            // The configuration version reported by configVersion is the catalog root's name.
            INSTANCE.mVersion = root.getName();
            // Below API level 16 the catalog entry with id "10" is skipped here and again in
            // loadPluginsInner.
            boolean canLaunch64 = Build.VERSION.SDK_INT >= 16;
            for (BasePluginInfo item : root.getPlugins()) {
                if (!canLaunch64 && item.id.equals("10")) {
                    continue;
                }
                if (mPluginList.contains(item.id)) {
                    continue;
                }
                Plugin plugin = new Plugin(item.id, item.launchMode, item.actions, item.version, item.packageName,
                        item.comType);
                mPluginList.add(item.id, plugin);
            }
        }
    }
    /**
     * Builds action → (plugin id → Plugin) from base actions plus catalog actions, trimming each
     * action. It only adds: for plugin p with base ["a"] and catalog ["a ", " b"] the result is a
     * → {p} and b → {p}, and an existing entry for an id is never replaced.
     */
    private void parseAction() {
        Logger.info(TAG, "parseAction");
        // The map is created once; later calls, such as after an update, add to the same map.
        if (mPluginActions == null) {
            mPluginActions = new HashMap<String, Map<String, Plugin>>();
        }
        for (Plugin plugin : mPluginList.getList()) {
            List<String> actions = new ArrayList<String>();

            if (mPluginBaseActions != null) {
                List<String> baseActions = mPluginBaseActions.get(plugin.id());
                if (baseActions != null) {
                    actions.addAll(baseActions);
                }
            }

            String[] pluginActions = plugin.getAction();
            if (pluginActions != null) {
                Collections.addAll(actions, pluginActions);
            }

            if (!actions.isEmpty()) {
                Logger.debug(TAG, "parsing action [%s]", TextUtils.join(",", actions));
            }

            synchronized (mPluginActions) {
                for (String action : actions) {
                    action = action.trim();
                    Map<String, Plugin> matchMap = mPluginActions.get(action);
                    if (matchMap == null) {
                        matchMap = new HashMap<String, Plugin>();
                        mPluginActions.put(action, matchMap);
                    }
                    if (!matchMap.containsKey(plugin.id())) {
                        matchMap.put(plugin.id(), plugin);
                    }
                }
            }
        }


    }
    public void setupLaunchers(Context context) {
        if (mPluginLaunchers != null) {
            for (PluginLauncher launcher : mPluginLaunchers) {
                launcher.setUp(context);
            }
        }
    }

    /**
     * The boot load: a null list makes LoadThread reread the catalog and pick the launch mode 0
     * plugins. The com type 1 and launch mode 3 loads follow; the first is posted to the main
     * thread and the second is queued if the boot load is still running.
     */
    public void loadPlugins(final Small.OnSetupListener listener,boolean sync) {

        mStatus = SetUpStatus.SetUpStatusStarting;

        ReflectAccelerator.lazyInit(Small.getContext());

        loadPlugins(null, listener, sync);
        loadRnPlugins();
        loadAsyncPlugin();
    }
    /**
     * Returns the queued request handle only when the load had to wait behind another load; in
     * every other case it returns null. The listener gets PluginSetupFail for an unknown id, a
     * plugin being updated, launch mode 0 or an id missing from the catalog, and
     * PluginSetupSuccess when the plugin is already enabled.
     */
    public Object addLoadPluginRequest(final String id,final Small.OnSetupListener listener) {
        Logger.info(TAG, "loadPlugin [id:%s]", id);
        Object ret = null;
        final Plugin plugin = mPluginList.get(id);
        if ( plugin == null) {
            Logger.info(TAG, "no plugin match to prepare. [id:%s]", id);
            if(listener != null) {
                listener.onSetup(Small.SetupResult.PluginSetupFail);
            }
        } else {
            PluginRecord record = this.mPluginRecords.get(id);
            // A record that exists but is not enabled falls through; loadPluginsCore then finds
            // the record, finishes at once with success, and the callback below activates it.
            if (record != null && record.isEnable()) {
                Logger.info(TAG, "plugin already loaded. [id:%s]", id);
                if(listener != null) {
                    listener.onSetup(Small.SetupResult.PluginSetupSuccess);
                }
            } else if(PluginService.isPluginUpdating(id)) {
                Logger.info(TAG, "plugin is inupdate. [id:%s]", id);
                if(listener != null) {
                    listener.onSetup(Small.SetupResult.PluginSetupFail);
                }
            } else if (plugin.mLaunchMode == 0) {
                Logger.info(TAG, "plugin prepared when launch. [id:%s]", id);

                if(listener != null) {
                    listener.onSetup(Small.SetupResult.PluginSetupFail);
                }
            } else {
                PluginCatalog root = PluginService.getPluginCatalog();
                if (root == null) {
                    Logger.info(TAG, "plugin not exist. [id:%s]", id);
                    if(listener != null) {
                        listener.onSetup(Small.SetupResult.PluginSetupFail);
                    }
                } else {
                    if (root.findPluginById(plugin.id()) == null) {
                        Logger.info(TAG, "plugin not exist . [id:%s]", id);
                        if (listener != null) {
                            listener.onSetup(Small.SetupResult.PluginSetupFail);
                        }
                    } else {
                        Logger.info(TAG, "start load plugin [id:%s]", id);
                        ret = loadSinglePlugin(plugin, new Small.OnSetupListener() {
                            @Override
                            public void onSetup(Small.SetupResult result) {
                                // After a successful load the plugin is activated, and the caller
                                // learns whether activation actually enabled it.
                                if (result == Small.SetupResult.PluginSetupSuccess) {
                                    Logger.info(TAG, "start active plugin [id:%s]", plugin.id());
                                    PluginRecord record = mPluginRecords.get(plugin.id());
                                    if (record != null) {
                                        activeSinglePlugin(record);
                                        if (listener != null) {
                                            listener.onSetup(record.isEnable() ? Small.SetupResult.PluginSetupSuccess : Small.SetupResult.PluginSetupFail);
                                        }
                                    } else {
                                        if (listener != null) {
                                            listener.onSetup(Small.SetupResult.PluginSetupFail);
                                        }
                                    }
                                }
                            }

                        }, false);
                    }
                }
            }
        }
        return ret;
    }
    /**
     * The handle must be what addLoadPluginRequest or loadPlugins returned; true only while that
     * request is still queued, false for null or once it has been popped to run.
     */
    public boolean removeLoadPluginRequest(Object handle) {
        boolean ret = false;
        AsyncLoadRequest req = (AsyncLoadRequest)handle;
        if(req != null) {
            synchronized (mAsyncLoadRequestQueue) {
                ret = mAsyncLoadRequestQueue.remove(req);
            }
        } else {
            ret = false;
        }
        return ret;
    }
    /**
     * A successful check triggers the same reload and loading steps as any update through
     * MyOnPluginUpdateFinishListener.
     */
    public void checkUpdate() {
        PluginService.checkUpdate(new MyOnPluginUpdateFinishListener(null));
    }
    /**
     * Collects unloaded plugins for all cached intents and loads them in one request. On success
     * each cached intent whose action a plugin matches is pushed before activation, or run at once
     * if the plugin is enabled, always without activity, container or callback. Cached intents
     * stay in the list and are considered again after each update.
     */
    private void loadActionPlugin() {
        synchronized(mCacheActionList) {
            Map<String, Plugin> unloadCacheList = new HashMap<String, Plugin>();
            for(Intent intent : mCacheActionList) {
                getUnloadPluginList(intent,unloadCacheList);
            }
            final List<Plugin> list = new ArrayList<Plugin>(unloadCacheList.values());
            if (!list.isEmpty()) {
                loadPlugins(list, new Small.OnSetupListener() {
                    @Override
                    public void onSetup(Small.SetupResult result) {
                        if (result == Small.SetupResult.PluginSetupSuccess) {
                            for (Plugin plugin : list) {
                                PluginRecord record = mPluginRecords.get(plugin.id());
                                if (record != null) {
                                    if (!record.isEnable()) {
                                        for(Intent intent : mCacheActionList) {
                                            if (record.plugin().matchAction(intent.getAction())) {
                                                record.pushAction(intent, null, null, null);
                                            }
                                        }
                                        activeSinglePlugin(record);
                                    } else {
                                        for(Intent intent : mCacheActionList) {
                                            if (record.plugin().matchAction(intent.getAction())) {
                                                record.execPlugin(intent,null,null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }, false);
            }
        }
    }

    /**
     * Picks launch mode 3 plugins that have no record yet and loads them; once done,
     * activePlugin() activates every loaded record, not only these, whatever the result.
     */
    private void loadAsyncPlugin() {
        List<Plugin> asyncList = new ArrayList<Plugin>();
        for (Plugin plugin : mPluginList.getList()) {
            if (plugin.matchLaunchMode(3) && !mPluginRecords.contains(plugin.id())) {
                asyncList.add(plugin);
            }
        }

        if (!asyncList.isEmpty()) {
            loadPlugins(asyncList, new Small.OnSetupListener() {
                @Override
                public void onSetup(Small.SetupResult result) {
                    activePlugin();
                }
            }, false);
        }
    }

    /**
     * Passes the request to PluginService with a wrapper that forwards the result to the callback
     * and, on success, refreshes catalog, actions and loads.
     */
    public Object  addUpdatePluginsRequest(int loadType,List<String> list,UpdateCallback callback) {
        return PluginService.addUpdateRequest(loadType,list,new MyOnPluginUpdateFinishListener(callback));
    }
    public boolean removeUpdatePluginsRequest(Object handle) {
        return PluginService.removeUpdateRequest(handle);
    }

    /**
     * Action string → map of plugin id → Plugin; null until parseAction runs, and guarded by its
     * own monitor.
     */
    private Map<String,Map<String, Plugin> > mPluginActions;

    public String configVersion() {
        return mVersion;
    }
    /**
     * Returns a copy so callers cannot change the catalog through it.
     */
    public List<Plugin> pluginList() {
        return new ArrayList<Plugin>(mPluginList.getList());
    }
    /**
     * Catalog plugins for each published record, in record order; a plugin appears here once
     * loaded, whether or not it is enabled.
     */
    public List<Plugin> getRunningPluginList() {
        List<Plugin> tempList = new ArrayList<Plugin>();
        for(PluginRecord record : mPluginRecords.getList()) {
            tempList.add(mPluginList.get(record.id()));
        }
        return tempList;
    }
    public Plugin findById(String name) {
        return mPluginList.get(name);
    }
    /**
     * True when the plugin has a record, enabled or not.
     */
    public boolean isPluginLoaded(String name) {
        if (mPluginRecords != null && mPluginRecords.contains(name)) {
            PluginRecord record = mPluginRecords.get(name);
            return (record != null);
        }
        return false;
    }
    /**
     * Needs both a launched record and an enabled one; a loaded but disabled plugin is not active.
     */
    public boolean isPluginActive(String name) {
        if (mPluginRecords != null && mPluginRecords.contains(name)) {
            PluginRecord record = mPluginRecords.get(name);
            if (record != null) {
                return (record.launchStatus() == PluginRecord.PluginStatus.PluginStatusLaunched && record.isEnable());
            }
        }
        return false;
    }
    /**
     * Linear search by package name over the catalog; returns the first match in catalog order, or
     * null.
     */
    public Plugin findByName(String name) {
        Plugin find = null;
        for (Plugin plugin : mPluginList.getList()) {
            if (plugin != null && plugin.packageName().equals(name)) {
                find = plugin;
                break;
            }
        }
        return find;
    }

    /**
     * Copies the outer map only; the per-plugin lists are shared with the caller. Takes effect for
     * actions at the next parseAction.
     */
    public void setBaseActionToPlugin(Map<String, List<String>> map) {
        mPluginBaseActions = new HashMap<String, List<String>>(map);
    }

    /**
     * Plugins loaded by the boot load: those matching launch mode 0.
     */
    protected List<Plugin> getBootLoadPluginList() {
        List<Plugin> enableList = new ArrayList<Plugin>();
        for (Plugin p : mPluginList.getList()) {
            if (p.matchLaunchMode(0)) {
                enableList.add(p);
            }
        }

        return enableList;
    }
    /**
     * A null plugin reports success at once and leaves loading state untouched; otherwise it is a
     * one-element loadPlugins call.
     */
    protected Object loadSinglePlugin(Plugin plugin, Small.OnSetupListener listener, boolean sync) {
        if( plugin == null ) {
            if(listener != null) {
                listener.onSetup(Small.SetupResult.PluginSetupSuccess);
            }
            return null;
        }
        List<Plugin> pluginList = new ArrayList<Plugin>(1);
        pluginList.add(plugin);
        return loadPlugins(pluginList, listener, sync);
    }
    /**
     * A load waiting behind the current one; the object itself is the handle callers pass to
     * removeLoadPluginRequest.
     */
    private class AsyncLoadRequest {
        public final List<Plugin> plugins;
        public final Small.OnSetupListener listener;

        public AsyncLoadRequest(List<Plugin> plugins,Small.OnSetupListener listener) {
            this.plugins = plugins;
            this.listener = listener;
        }
    }
    /**
     * FIFO of waiting loads; its monitor also guards mLoading.
     */
    private final Queue<AsyncLoadRequest> mAsyncLoadRequestQueue = new LinkedList<AsyncLoadRequest>();

    /**
     * Claims the loader or waits for it. For example, while load A runs, a non-sync load B is
     * queued and its handle returned, and a sync load C fails at once with PluginSetupFail. When A
     * ends, B is started on the main thread with mLoading still true.
     */
    protected Object loadPlugins(List<Plugin> plugins, Small.OnSetupListener listener, boolean syncLoad) {
        Object ret = null;
        synchronized (mAsyncLoadRequestQueue) {
            if(mLoading) {
                if (!syncLoad) {
                    AsyncLoadRequest req = new AsyncLoadRequest(plugins, listener);
                    mAsyncLoadRequestQueue.add(req);
                    ret = req;
                    Logger.info(TAG, "push AsyncLoadRequest %d", mAsyncLoadRequestQueue.size());
                } else {
                    Logger.warn(TAG, "plugin is loading, can't load in sync mode");
                    if (listener != null) {
                        listener.onSetup(Small.SetupResult.PluginSetupFail);
                    }
                }
                return ret;
            } else {
                mLoading = true;
            }
        }
        // Runs outside the lock but only after mLoading was claimed, so only the claimant starts a
        // load.
        loadPluginsCore(plugins,listener,syncLoad);
        return ret;
    }
    /**
     * Wraps the listener so that completion first hands the loader to the next queued request,
     * posted to the main thread with mLoading kept true, or releases it, and then notifies the
     * original listener while still holding the queue lock.
     */
    protected void loadPluginsCore(List<Plugin> plugins, Small.OnSetupListener listener, final boolean syncLoad) {
        final Small.OnSetupListener finalListener = listener;
        listener = new Small.OnSetupListener() {
            @Override
            public void onSetup(Small.SetupResult result) {
                synchronized (mAsyncLoadRequestQueue) {
                    if(!mAsyncLoadRequestQueue.isEmpty()) {
                        final AsyncLoadRequest req = mAsyncLoadRequestQueue.remove();
                        Logger.info(TAG, "pop AsyncLoadRequest %d", mAsyncLoadRequestQueue.size());
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadPluginsCore(req.plugins, req.listener, false);
                            }
                        });
                    } else {
                        Logger.info(TAG,"finish loadPlugin: " + syncLoad);
                        mLoading = false;
                    }
                    if(finalListener != null) {
                        finalListener.onSetup(result);
                    }
                }
            }
        };
        Context context = Small.getContext();


        // Plugins that already have records are dropped; if none remain the wrapped listener
        // reports success at once without starting a thread. A null list passes through as null so
        // LoadThread uses the boot list.
        List<Plugin> shoudLoadPlugins = null;
        if(plugins != null) {
            shoudLoadPlugins = new ArrayList<Plugin>();
            for (Plugin plugin : plugins) {
                if(mPluginRecords.get(plugin.id()) == null) {
                    shoudLoadPlugins.add(plugin);
                }
            }
            if(shoudLoadPlugins.isEmpty()) {
                if(listener != null) {
                    listener.onSetup(Small.SetupResult.PluginSetupSuccess);
                }
                return;
            }
        }

        if ( mThread != null) {
            Logger.error("PluginConfig", "loadPlugins failed!!!");
        } else {
            // LoadHandler uses Handler's no-argument constructor, so it binds to the calling
            // thread's Looper; queued requests are restarted through runOnUiThread, which runs
            // them on the main thread.
            mThread = new LoadThread(context, shoudLoadPlugins,syncLoad);
            mHandler = new LoadHandler(listener);
            mThread.doStart();
        }
    }
    private LoadThread mThread;
    private LoadHandler mHandler;
    
    /**
     * Carries out a single load; run either on the caller's thread or on its own thread depending
     * on mSyncLoad.
     */
    private class LoadThread extends Thread
    {
        Context mContext;
        List<Plugin> mShoudLoadPlugins;
        boolean mSyncLoad;
        public LoadThread(Context context,List<Plugin> shoudLoadPlugins,boolean sync)
        {
            super("SmallLoadThread");
            mContext = context;
            mShoudLoadPlugins = shoudLoadPlugins;
            mSyncLoad = sync;
        }
        /**
         * In sync mode run() executes inline on the caller's thread and returns only after
         * completion; otherwise a new thread is started.
         */
        public void doStart() {
            if(mSyncLoad) {
                run();
            } else {
                start();
            }
        }
        @Override
        public void run() {

            Logger.info(TAG,"LoadThread run " + mSyncLoad);
            // The same builtin step as in setup, except that a failure does not stop loading and
            // the flag is set either way.
            if (Small.isNewHostApp() && !sHasSetUp ) {
                Log.e("XXXXXXXXXXX", " - ");
                if (!PluginService.setupBuiltinPlugins()) {
                    Statistics.reportEvent("LOAD_BUILTIN_PLUGIN_FAILURE", "setup builtin failed");
                } else {
                    Small.setLaunchedHostVersionCode();
                }
                sHasSetUp = true;
            }

            // A null list means the boot load: the catalog is reread and the launch mode 0 plugins
            // are loaded.
            if (mShoudLoadPlugins == null) {
                loadConfig();
                mShoudLoadPlugins = getBootLoadPluginList();
            }

            if( mShoudLoadPlugins != null && !mShoudLoadPlugins.isEmpty() ) {
                loadPluginsInner(mShoudLoadPlugins);
            }
            // The sync path clears the thread and handler and completes directly on this thread;
            // clearing mHandler first means postUI calls made from the listener go to the main
            // thread instead of the drained list. The async path posts MSG_COMPLETE to the
            // handler's Looper.
            if(mSyncLoad) {
                mThread = null;
                mStatus = SetUpStatus.SetUpStatusFinished;
                LoadHandler handler = mHandler;
                mHandler = null;
                handler.onLoadComplete();
            } else {
                mHandler.obtainMessage(MSG_COMPLETE).sendToTarget();
            }
        }

        /**
         * Loads in phases: create and preLaunch a record per plugin, hand their launch calls to an
         * InstallThread, loadPlugin each, call postSetUp on every launcher, postLaunch each, then
         * publish the whole batch. Records are only visible to the rest of the manager after every
         * phase has run.
         */
        private void loadPluginsInner(List<Plugin> shoudLoadPlugins) {
            OrderedMap<String,PluginRecord> list = new OrderedMap<String, PluginRecord>();
            boolean canLaunch64 = Build.VERSION.SDK_INT >= 16;
            for (Plugin plugin : shoudLoadPlugins) {
                if (!canLaunch64 && plugin.id().equals("10")) {
                    continue;
                }
                // Skips plugins whose record was published while this load was waiting to start.
                if(mPluginRecords.get(plugin.id()) != null ) {
                    continue;
                }
                final PluginRecord pluginRecord = new PluginRecord(plugin);
                list.add(plugin.id(),pluginRecord);
                StatisticsUtils.report("LOAD_PLUGIN", pluginRecord);

                pluginRecord.preLaunch();
            }

            List<Runnable> actions = new ArrayList<Runnable>();
            for(final PluginRecord pluginRecord: list.getList()) {
                actions.add(new Runnable() {
                    @Override
                    public void run() {
                        long t1 = System.currentTimeMillis();
                        pluginRecord.launch(INSTANCE.mPluginLaunchers);
                        long t2 = System.currentTimeMillis() - t1;
                        Logger.info(TAG, " launch plugin %s take time : %d", pluginRecord.packageName(), t2);
                    }
                });
            }
            new InstallThread(actions, null, 60000L, mContext, "SmallLaunchPluginThread").execute();

            for(PluginRecord pluginRecord: list.getList()) {
                long t1 = System.currentTimeMillis();
                pluginRecord.loadPlugin();
                long t2 = System.currentTimeMillis() - t1;
                Logger.info(TAG, " plugin record load plugin %s take time : %d", pluginRecord.packageName(), t2);
            }
            for (PluginLauncher launcher : mPluginLaunchers) {
                launcher.postSetUp();
            }
            for(PluginRecord pluginRecord: list.getList()) {
                pluginRecord.postLaunch();

                Logger.info(TAG, "plugin loaded [id:%s] [package:%s] [version:%s]", pluginRecord.id(), pluginRecord.packageName(), pluginRecord.version());
            }
            // The batch joins mPluginRecords together, so isPluginLoaded stays false for all of
            // them until here.
            mPluginRecords.addAll(list);

            // Debug builds recheck dependency versions across all loaded records after each batch.
            if (mIsDebugPackage) {
                checkPluginCompatibility(mBaseSdkBuildVersion);
            }
        }
    }
    /**
     * Bound to the Looper of the thread that created it; it completes asynchronous loads and also
     * serves the sync path through onLoadComplete.
     */
    private class LoadHandler extends Handler {
        private Small.OnSetupListener mListener;

        public LoadHandler(Small.OnSetupListener listener)
        {
            mListener = listener;
        }
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                // Clears the thread and handler and marks setup finished before posting
                // onLoadComplete, so from here postUI sends actions straight to the main thread.
                case MSG_COMPLETE:
                    mThread = null;
                    mHandler = null;

                    mStatus = SetUpStatus.SetUpStatusFinished;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onLoadComplete();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
        /**
         * Runs queued UI actions in the order they were added, then the wrapped listener with
         * success, the only result this path reports; clearing the listener makes it fire once.
         */
        public void onLoadComplete()
        {

            if(mUIActions != null) {
                for(Runnable action : mUIActions) {
                    action.run();
                }
                mUIActions = null;
            }

            if(mListener != null) {
                mListener.onSetup(Small.SetupResult.PluginSetupSuccess);
            }
            mListener = null;
        }
    }

    /**
     * Forwards the update result to the caller's callback first. On success the catalog and action
     * map are refreshed on the thread that delivered onFinish, com type 1 plugins are loaded, and
     * the cached-action and launch mode 3 loads are posted to the main thread.
     */
    private class MyOnPluginUpdateFinishListener implements UpdateCallback {
        UpdateCallback callback;
        public MyOnPluginUpdateFinishListener(UpdateCallback callback) {
            this.callback = callback;
        }
        @Override
        public void onFinish(boolean success) {
            if(callback != null) {
                callback.onFinish(success);
            }
            if(success) {
                loadConfig();
                parseAction();
                loadRnPlugins();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadActionPlugin();
                        loadAsyncPlugin();
                    }
                });
            }
        }
    }
    
    /**
     * Maps "baseSdk" to the given version and each loaded package to its build version, then
     * compares every record's declared dependency versions against that map. Any mismatch adds the
     * record to a summary shown as a long toast on the main thread and to a detailed warning log.
     * For example, a dependency of "baseSdk" on "12" with sdkVersion "13" is listed.
     */
    public void checkPluginCompatibility(String sdkVersion) {
        String result = " 插件： \n";
        String detailResult = "";
        boolean matchDepend = true;
        Map<String, String> dependVerToPkg = new HashMap<String, String>();
        dependVerToPkg.put("baseSdk", sdkVersion);
        for (PluginRecord record : mPluginRecords.getList()) {
            if (record.packageName() != null && record.buildVersion() != null) {
                dependVerToPkg.put(record.packageName(), record.buildVersion());
            }
        }

        for (PluginRecord record : mPluginRecords.getList()) {
            String pluginInfo = " 插件： " + record.packageName() + " 可能运行不了，因为它：\n";
            if (record.dependedInfo() != null) {
                boolean allMatch = true;
                for (Map.Entry<String, String> entry : record.dependedInfo().entrySet()) {
                    String record_depended_version = entry.getValue();
                    String host_depended_version = dependVerToPkg.get(entry.getKey());
                    // A dependency missing from the map gives null here, which does not equal the
                    // recorded version, so it counts as a mismatch.
                    if (!record_depended_version.equals(host_depended_version)) {
                        allMatch = false;
                        // failure depended
                        pluginInfo += "依赖 " + entry.getKey() + " 的构建版本号为： "
                                + record_depended_version + "，现在的构建版本号为："
                                + host_depended_version + "\n";
                    }
                }

                if (!allMatch) {
                    matchDepend = false;
                    detailResult += pluginInfo;
                    result += record.packageName() + "\n";
                }
            }
        }

        if (!matchDepend) {
            result += " 可能运行不了，请确认依赖的版本是否匹配 ";
            final String finalResult = result;
            Log.w(TAG, detailResult);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mApplicationContext, finalResult, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    
    private Handler mMainThreadHandler;
    
    /**
     * Always posts, even when already on the main thread, so the action runs later and never
     * inline; the handler is created on first use from Small's context.
     */
    private void runOnUiThread(Runnable action) {
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Small.getContext().getMainLooper());
        }
        mMainThreadHandler.post(action);
    }
    /**
     * Told about each com type 1 plugin that activeSinglePlugin enables, with its id and apk
     * directory.
     */
    private IPluginManager.onRnPluginLoadedListener mRnPluginLoadedListener = null;
    @Override
    public void setRnPluginLoadedListener(IPluginManager.onRnPluginLoadedListener listener) {
        mRnPluginLoadedListener = listener;
    }
    /**
     * Maps the id of each loaded com type 1 record to the directory holding its apk; enabled or
     * not does not matter.
     */
    @Override
    public Map<String,String> getRnPluginList() {
        Map<String, String> rnPlugins = new HashMap<String, String>();
        for (PluginRecord record : mPluginRecords.getList()) {
            if (record.plugin().matchComType(1)) {
                rnPlugins.put(record.id(), record.apkFile().getParentFile().getPath());
            }
        }
        return rnPlugins;
    }

    /**
     * Posted to the main thread, it loads every com type 1 catalog plugin and activates those with
     * records after a successful load; already loaded ones are filtered out in loadPluginsCore.
     */
    private void loadRnPlugins() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<Plugin> rnPlugins = new ArrayList<Plugin>();
                for (Plugin plugin : mPluginList.getList()) {
                    if (plugin.matchComType(1)) {
                        rnPlugins.add(plugin);
                    }
                }
                Logger.info(TAG, "loadRnPlugins %d", rnPlugins.size());
                if (!rnPlugins.isEmpty()) {
                    loadPlugins(rnPlugins, new Small.OnSetupListener() {
                        @Override
                        public void onSetup(Small.SetupResult result) {
                            if (result == Small.SetupResult.PluginSetupSuccess) {
                                for (Plugin plugin : rnPlugins) {
                                    PluginRecord record = mPluginRecords.get(plugin.id());
                                    if (record != null) {
                                        activeSinglePlugin(record);
                                    }
                                }
                            }
                        }
                    }, false);
                }
            }
        });
    }


    /**
     * Passed straight to PluginService.
     */
    public void setNetType(int netType) {
        PluginService.setNetType(netType);
    }
    /**
     * When PluginService reports a change, an update request with load type -1 and no list is
     * queued, handled like any other update on success.
     */
    public void updateNetType(int netType) {
        if (PluginService.updateNetType(netType)) {
            PluginService.addUpdateRequest(-1,null,new MyOnPluginUpdateFinishListener(null));
        }
    }
}
