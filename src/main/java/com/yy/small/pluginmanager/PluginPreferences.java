/*
 * Persists plugin state as JSON strings in one private SharedPreferences file. It stores a
 * two-level map of local plugins, keyed by catalog name and then plugin id, plus two catalogs kept
 * under "pluginsToUpdate" and "pluginsToRun". PluginConfigParser handles every conversion between
 * items or catalogs and JSON. Every method reads through the static context, so setContext must be
 * called before anything else.
 */
package com.yy.small.pluginmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.yy.small.pluginmanager.logging.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class PluginPreferences {
    private static final String prefsName = "PLUGIN_PREFERENCES";
    private static final String keyPluginDir = "pluginDir";
    private static final String keyVersion = "version";
    private static final String keyPlugins = "plugins";
    private static final String keyId = "id";
    private static final String keyLaunchMode = "launchmode";
    private static final String keySetupAction = "setupAction";
    private static final String keyPluginVersion = "version";
    private static final String keyPackageName = "packageName";
    private static final String prefsTag = "PluginPreferences";

    /**
     * setContext stores the application context here, so no shorter-lived context such as an
     * Activity is held statically.
     */
    private static Context context;

    public static HashMap<String, HashMap<String, PluginItem>> loadLocalPlugins() {
        HashMap<String, HashMap<String, PluginItem>> itemHashMap = new HashMap<>();
        SharedPreferences prefs = getPrefs();
        // The stored shape is {"catalogName": {"pluginId": {item}}}. A missing key gives an empty
        // map.
        String s = prefs.getString("localPlugins", null);

        Logger.info(prefsTag, "read local available plugins: %s", s);
        if (s != null) {
            try {
                JSONObject catalogs = new JSONObject(s);
                Iterator<String> keys = catalogs.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject plugins = catalogs.getJSONObject(key);
                    Iterator<String> itemKeys = plugins.keys();
                    HashMap<String, PluginItem> itemHashMap1 = new HashMap<>();
                    while (itemKeys.hasNext()) {
                        String k = itemKeys.next();
                        // optJSONObject gives null for a non-object value. Items the parser
                        // rejects are dropped, and a catalog left with no items is not added.
                        JSONObject o = plugins.optJSONObject(k);
                        PluginItem parse = PluginConfigParser.parsePluginItem(o);
                        if (parse != null) {
                            itemHashMap1.put(k, parse);
                        }
                    }
                    if (!itemHashMap1.isEmpty()) {
                        itemHashMap.put(key, itemHashMap1);
                    }
                }

            } catch (Exception e) {
                // A parse error ends reading, but catalogs added before it are still returned.
                e.printStackTrace();
            }
        }

        return itemHashMap;
    }

    public static void saveLocalPlugins(HashMap<String, HashMap<String, PluginItem>> catalogs) {
        try {
            JSONObject root = new JSONObject();
            for (Map.Entry<String, HashMap<String, PluginItem>> entry : catalogs.entrySet()) {
                String catalogName = entry.getKey();
                HashMap<String, PluginItem> plugins = entry.getValue();
                JSONObject object = new JSONObject();
                for (Map.Entry<String, PluginItem> pluginEntry : plugins.entrySet()) {
                    String pluginId = pluginEntry.getKey();
                    PluginItem plugin = pluginEntry.getValue();
                    object.put(pluginId, PluginConfigParser.pluginItemToJson(plugin));
                }
                root.put(catalogName, object);
            }
            String s = root.toString();
            // apply writes asynchronously. If building the JSON throws, nothing is written and the
            // previous value stays.
            getPrefs().edit().putString("localPlugins", s).apply();
        } catch (Exception e) {
            Logger.errorWithThrowable(prefsTag, "save local plugins error", e);
        }
    }

    private static SharedPreferences getPrefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    static void setContext(Context context) {
        PluginPreferences.context = context.getApplicationContext();
        Logger.info("PluginService", "context: " + context);
    }

    static void savePluginsToUpdate(PluginCatalog catalog) {
        String json = PluginConfigParser.catalogToJson(catalog);
        Logger.info(prefsTag, "save plugins to update: %s", json);
        // Null or empty JSON is not written, so the previously saved catalog is kept.
        if (json != null && !json.isEmpty()) {
            getPrefs().edit().putString("pluginsToUpdate", json).apply();
        }
    }

    static void clearPluginsToUpdate() {
        // Clearing stores an empty string, which loadPluginsToUpdate hands to the parser exactly
        // like a value that was never saved.
        getPrefs().edit().putString("pluginsToUpdate", "").apply();
    }

    static PluginCatalog loadPluginsToUpdate() {
        // Returns whatever the parser makes of the empty-string default when nothing is saved.
        String json = getPrefs().getString("pluginsToUpdate", "");
        Logger.info(prefsTag, "plugins to update: %s", json);
        return PluginConfigParser.parseCatalog(json);
    }

    static void savePluginsToRun(PluginCatalog catalog) {
        String json = PluginConfigParser.catalogToJson(catalog);
        Logger.info(prefsTag, "save plugins to run: %s", json);
        if (json != null && !json.isEmpty()) {
            getPrefs().edit().putString("pluginsToRun", json).apply();
        }
    }

    static PluginCatalog loadPluginsToRun() {
        String json = getPrefs().getString("pluginsToRun", "");
        Logger.info(prefsTag, "plugins to run: %s", json);
        return PluginConfigParser.parseCatalog(json);
    }

    public static String getDataDir() {
        String dir = null;
        // Prefers the parent of the files directory. If that is unavailable, it falls back to
        // applicationInfo.dataDir, and it returns null when both fail.
        File file = context.getFilesDir();
        if (file != null) {
            dir = file.getParent();
        }
        if (dir == null) {
            PackageManager pkgManager = context.getPackageManager();
            String packageName = context.getPackageName();
            try {
                PackageInfo packageInfo = pkgManager.getPackageInfo(packageName, 0);
                dir = packageInfo.applicationInfo.dataDir;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.errorWithThrowable(prefsTag, "Error Package name not found ", e);
            }
        }
        return dir;
    }
}
