package com.yy.small.pluginmanager;

import com.yy.small.pluginmanager.logging.PluginLogger;
import com.yy.small.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts plugin config between JSON and PluginGroup. Server and local formats differ: the server
 * wraps everything in "data", names the list "pluginList" and sends the hash as "md5". The local
 * format uses "plugins" and "sha1". toJson writes the local format read by parseLocalConfig.
 */
class PluginConfigParser {
    // Fallback values for server entries that omit them, keyed by plugin id.
    private static final Map<String, Integer> PLUGIN_LOAD_MODES = new HashMap<>();
    private static final Map<String, String> PLUGIN_LAUNCH_MODES = new HashMap<>();
    private static final Map<String, String> PLUGIN_PACKAGE_NAMES = new HashMap<>();

    static {
        // Keys are strings because they are looked up with the "id" field read by optString.
        PLUGIN_PACKAGE_NAMES.put("3", "net.wequick.example.small.app.detail");
        PLUGIN_PACKAGE_NAMES.put("5", "net.wequick.example.small.lib.utils");
        PLUGIN_PACKAGE_NAMES.put("6", "com.example.mysmall.lib.style");
        PLUGIN_PACKAGE_NAMES.put("7", "net.wequick.example.small.lib.homeapi");
        PLUGIN_PACKAGE_NAMES.put("8", "net.wequick.example.small.lib.mineapi");
        PLUGIN_PACKAGE_NAMES.put("9", "net.wequick.example.lib.analytics");
        PLUGIN_PACKAGE_NAMES.put("10", "net.wequick.example.small.app.main");
        PLUGIN_PACKAGE_NAMES.put("11", "net.wequick.example.small.app.home");
        PLUGIN_PACKAGE_NAMES.put("12", "net.wequick.example.small.app.mine");
        PLUGIN_LOAD_MODES.put("3", Integer.valueOf(1));
        PLUGIN_LAUNCH_MODES.put("10", "ACTION_MAIN");
        PLUGIN_LAUNCH_MODES.put("3", "ACTION_DETAIL");
    }

    /**
     * Returns "" for a null config or on any error, never null.
     */
    static String toJson(PluginGroup config) {
        if (config == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("pluginDir", config.getDirName());
            json.put("version", config.getLabel());
            JSONArray plugins = new JSONArray();
            for (PluginDownloadInfo pluginInfo : config.getPlugins()) {
                plugins.put(pluginToJson(pluginInfo));
            }
            json.put("plugins", plugins);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static JSONObject pluginToJson(PluginDownloadInfo plugin) throws JSONException {
        JSONObject pluginJson = new JSONObject();
        pluginJson.put("id", plugin.id);
        pluginJson.put("version", plugin.version);
        pluginJson.put("packageName", plugin.packageName);
        pluginJson.put("launchMode", plugin.launchMode);
        pluginJson.put("loadMode", plugin.loadMode);
        pluginJson.put("url", plugin.downloadUrl);
        pluginJson.put("sha1", plugin.sha1);
        pluginJson.put("ruleId", plugin.ruleId);
        pluginJson.put("loadPriority", plugin.loadPriority);
        pluginJson.put("comType", plugin.comType);
        // The "enable" key holds autoInstall. forceReinstall, downloadMode and patches are not
        // written, so after a round trip through parseLocalConfig, force is false, downloadMode is
        // 0 and patches are empty.
        pluginJson.put("enable", plugin.autoInstall);
        return pluginJson;
    }

    /**
     * Returns null for bad JSON, for a missing "data" object, or for a status other than 0 or 3.
     * The status is stored as the group's version.
     */
    static PluginGroup parseServerConfig(String jsonStr) {
        try {
            PluginGroup config = new PluginGroup();
            JSONObject result = new JSONObject(jsonStr).optJSONObject("data");
            // A missing statusCode defaults to 2, which takes the failure branch.
            int resultCode = result.optInt("statusCode", 2);
            config.setVersion(resultCode);
            switch (resultCode) {
                case 0:
                    // Status 0: the dir name defaults to "plugins" and the label to "1.0.0". A
                    // missing "pluginList" ends up in the catch and returns null.
                    config.setDirName(result.optString("pluginDir", "plugins"));
                    config.setLabel(result.optString("version", "1.0.0"));
                    List<PluginDownloadInfo> plugins = new ArrayList<>();
                    JSONArray pluginsJson = result.optJSONArray("pluginList");
                    for (int i = 0; i < pluginsJson.length(); i++) {
                        plugins.add(parsePluginInfo(pluginsJson.optJSONObject(i)));
                    }
                    config.setPlugins(plugins);
                    StatisticsReporter.reportSuccess("GET_CONFIG_SUCCESS", "");
                    return config;
                // Status 3 is reported as success with an empty plugin list. The dir name and
                // label are left unset.
                case 3:
                    StatisticsReporter.reportSuccess("GET_CONFIG_SUCCESS", "");
                    config.setPlugins(new ArrayList<>());
                    return config;
                default:
                    PluginLogger.warn("PluginUpdater", "server res = %d failed", Integer.valueOf(resultCode));
                    Map<String, String> params = new HashMap<>();
                    String str = "message";
                    if (jsonStr == null) {
                        jsonStr = "";
                    }
                    params.put(str, jsonStr);
                    StatisticsReporter.reportFailure("GET_CONFIG_FAILURE", "parse_error", params);
                    return null;
            }
        } catch (Exception e) {
            PluginLogger.error("JSON", "parse server plugins error", e);
            return null;
        }
    }

    /**
     * Fields missing from the entry fall back to the static tables by id, then to "" or 0.
     * Example: id "3" without loadMode gets 1, and without launchMode gets "ACTION_DETAIL".
     */
    static PluginDownloadInfo parsePluginInfo(JSONObject item) {
        PluginDownloadInfo plugin = new PluginDownloadInfo();
        plugin.id = item.optString("id");
        plugin.version = item.optString("version");
        String packageName = (String) PLUGIN_PACKAGE_NAMES.get(plugin.id);
        JSONObject jSONObject = item;
        String str = "packageName";
        String str2 = "url";
        if (packageName == null) {
            packageName = "";
        }
        plugin.packageName = jSONObject.optString(str, packageName);
        Integer loadMode = (Integer) PLUGIN_LOAD_MODES.get(plugin.id);
        plugin.loadMode = item.optInt("loadMode", loadMode != null ? loadMode.intValue() : 0);
        str = (String) PLUGIN_LAUNCH_MODES.get(plugin.id);
        if (str == null) {
            str = "";
        }
        plugin.launchMode = item.optString("launchMode", str);
        plugin.downloadUrl = item.optString(str2);
        // The server's "md5" value is stored in the sha1 field.
        plugin.sha1 = item.optString("md5");
        plugin.ruleId = item.optString("ruleId");
        plugin.loadPriority = item.optInt("loadPriority");
        plugin.comType = item.optInt("comType");
        // autoInstall is true unless the entry sets "enable" to false.
        plugin.autoInstall = item.optBoolean("enable", true);
        plugin.forceReinstall = item.optBoolean("force", false);
        plugin.downloadMode = item.optInt("downloadMode", 0);
        // The server key is spelled "patchs". Patches are keyed by base version, so a later patch
        // with the same base version replaces the earlier one.
        JSONArray patchArr = item.optJSONArray("patchs");
        if (patchArr != null) {
            for (int i = 0; i < patchArr.length(); i++) {
                PatchInfo patch = PatchInfo.parsePatch(patchArr.optJSONObject(i));
                plugin.patches.put(patch.getBaseVersion(), patch);
            }
        }
        return plugin;
    }

    /**
     * Same as parseLocalConfig.
     */
    static PluginGroup parseConfig(String jsonStr) {
        return parseLocalConfig(jsonStr);
    }

    /**
     * Null or empty input returns null. There are no table fallbacks here: missing keys become ""
     * or 0, except that enable defaults to true.
     */
    static PluginGroup parseLocalConfig(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        try {
            PluginGroup config = new PluginGroup();
            JSONObject json = new JSONObject(jsonStr);
            config.setDirName(json.optString("pluginDir"));
            config.setLabel(json.optString("version"));
            List<PluginDownloadInfo> plugins = new ArrayList<>();
            JSONArray pluginsJson = json.optJSONArray("plugins");
            for (int i = 0; i < pluginsJson.length(); i++) {
                JSONObject item = pluginsJson.optJSONObject(i);
                PluginDownloadInfo plugin = new PluginDownloadInfo();
                plugin.id = item.optString("id");
                plugin.packageName = item.optString("packageName");
                plugin.version = item.optString("version");
                plugin.loadMode = item.optInt("loadMode");
                plugin.launchMode = item.optString("launchMode");
                plugin.downloadUrl = item.optString("url");
                plugin.sha1 = item.optString("sha1");
                plugin.ruleId = item.optString("ruleId");
                plugin.loadPriority = item.optInt("loadPriority");
                plugin.comType = item.optInt("comType");
                plugin.autoInstall = item.optBoolean("enable", true);
                plugin.forceReinstall = item.optBoolean("force", false);
                plugin.downloadMode = item.optInt("downloadMode", 0);
                plugins.add(plugin);
            }
            config.setPlugins(plugins);
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
