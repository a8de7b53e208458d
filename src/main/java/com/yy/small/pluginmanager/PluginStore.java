/*
 * Persists plugin state in SharedPreferences as JSON strings under the keys localPlugins,
 * pluginsToUpdate and pluginsToRun, and resolves the host app's data directory. init must run
 * first to capture the application context. setPreferences must run before any load or save, since
 * every access goes through the static preferences field. Writes use apply, so memory is updated
 * at once and the disk write happens in the background.
 */
package com.yy.small.pluginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yy.small.pluginmanager.logging.PluginLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PluginStore {

    private static final String PREFERENCES_TAG = "PluginPreferences";

    private static final String PREFERENCES_FILE_NAME = "PLUGIN_PREFERENCES";
    private static Context appContext;
    /**
     * Null until setPreferences runs; every load and save reads it directly.
     */
    public static SharedPreferences preferences;

    /**
     * Pass null to use the default preferences file.
     */
    public static void setPreferences(SharedPreferences preferences) {
        // The default file needs appContext, so init must have been called first.
        if (preferences == null) {
            PluginStore.preferences = appContext.getSharedPreferences(PREFERENCES_FILE_NAME,
                    Context.MODE_PRIVATE);
        } else {
            PluginStore.preferences = preferences;
        }
    }
    /**
     * Reads a JSON object shaped {id: {version: plugin}} into per-id maps keyed by version.
     * Entries the parser rejects are skipped, and an id left with no valid version is dropped. A
     * missing value yields an empty map.
     */
    public static HashMap<String, HashMap<String, PluginDownloadInfo>> loadLocalPlugins() {
        HashMap<String, HashMap<String, PluginDownloadInfo>> plugins = new HashMap<String, HashMap<String, PluginDownloadInfo>>();
        String info = getPreferences().getString("localPlugins", null);
        PluginLogger.info(PREFERENCES_TAG, "read local available plugins: %s", info);
        if (info != null) {
            try {
                JSONObject map = new JSONObject(info);
                for (Iterator<String> it = map.keys(); it.hasNext(); ) {
                    String id = it.next();
                    JSONObject versions = map.getJSONObject(id);
                    Iterator<String> vIt = versions.keys();
                    HashMap<String, PluginDownloadInfo> pluginVersions = new HashMap<String, PluginDownloadInfo>();
                    while (vIt.hasNext()) {
                        String v = vIt.next();
                        PluginDownloadInfo pli = PluginConfigParser.parsePluginInfo(versions.optJSONObject(v));
                        if (pli != null) {
                            pluginVersions.put(v, pli);
                        }
                    }
                    if (!pluginVersions.isEmpty()) {
                        plugins.put(id, pluginVersions);
                    }
                }
            } catch (Exception e) {
                // Malformed JSON stops parsing here, and the ids gathered so far are still
                // returned.
                e.printStackTrace();
            }
        }
        return plugins;
    }

    /**
     * Writes the same {id: {version: plugin}} shape that loadLocalPlugins reads and replaces the
     * whole stored value. A failure is logged and leaves the old value in place.
     */
    public static void saveLocalPlugins(HashMap<String, HashMap<String, PluginDownloadInfo>> localPlugins) {
        try {
            JSONObject map = new JSONObject();
            for (Map.Entry<String, HashMap<String, PluginDownloadInfo>> entry : localPlugins.entrySet()) {
                String id = entry.getKey();
                HashMap<String, PluginDownloadInfo> versions = entry.getValue();
                JSONObject versionMap = new JSONObject();
                for (Map.Entry<String, PluginDownloadInfo> ve : versions.entrySet()) {
                    versionMap.put(ve.getKey(), PluginConfigParser.pluginToJson(ve.getValue()));
                }
                map.put(id, versionMap);
            }
            String info = map.toString();
            getPreferences().edit().putString("localPlugins", info).apply();
        } catch (Exception e) {
            PluginLogger.error(PREFERENCES_TAG, "save local plugins error", e);
        }
    }

    private static SharedPreferences getPreferences() {
        return preferences;
    }

    static void init(Context context) {
        appContext = context.getApplicationContext();
        PluginLogger.info("PluginService", "context: " + context);
    }

    static void savePluginsToUpdate(PluginGroup plugins) {
        String info = PluginConfigParser.toJson(plugins);
        PluginLogger.info(PREFERENCES_TAG, "save plugins to update: %s", info);
        // An empty or null serialisation is not written, so the previously stored group stays.
        if (info != null && !info.isEmpty()) {
            getPreferences().edit().putString("pluginsToUpdate", info).apply();
        }
    }

    static void clearPluginsToUpdate() {
        // Stores an empty string instead of removing the key; loadPluginsToUpdate defaults to the
        // same empty string, so both cases parse alike.
        getPreferences().edit().putString("pluginsToUpdate", "").apply();
    }

    static PluginGroup loadPluginsToUpdate() {
        String info = getPreferences().getString("pluginsToUpdate", "");
        PluginLogger.info(PREFERENCES_TAG, "plugins to update: %s", info);
        return PluginConfigParser.parseLocalConfig(info);
    }

    static void savePluginsToRun(PluginGroup plugins) {
        String info = PluginConfigParser.toJson(plugins);
        PluginLogger.info(PREFERENCES_TAG, "save plugins to run: %s", info);
        if (info != null && !info.isEmpty()) {
            getPreferences().edit().putString("pluginsToRun", info).apply();
        }
    }

    static PluginGroup loadPluginsToRun() {
        String info = getPreferences().getString("pluginsToRun", "");
        PluginLogger.info(PREFERENCES_TAG, "plugins to run: %s", info);
        return PluginConfigParser.parseLocalConfig(info);
    }

    /**
     * 宿主的路径
     */
    public static String getDataDir() {
        // Uses the parent of the files directory and falls back to the package's
        // applicationInfo.dataDir. If that lookup fails too, null is returned; the variable holds
        // a directory path despite its name.
        File file = appContext.getFilesDir();
        String packageName = file != null ? file.getParent() : null;
        if (packageName == null) {
            PackageManager packageManager = appContext.getPackageManager();
            String hostPackageName = appContext.getPackageName();
            try {
                PackageInfo info = packageManager.getPackageInfo(hostPackageName, 0);
                packageName = info.applicationInfo.dataDir;
            } catch (PackageManager.NameNotFoundException e) {
                PluginLogger.error(PREFERENCES_TAG, "Error Package name not found ", e);
            }
        }
        return packageName;
    }
}
