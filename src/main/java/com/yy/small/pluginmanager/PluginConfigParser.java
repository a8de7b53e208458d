package com.yy.small.pluginmanager;

import com.yy.small.pluginmanager.logging.Logger;
import com.yy.small.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts plugin config between JSON and PluginCatalog. Server and local formats differ: the server
 * wraps everything in "data", names the list "pluginList" and sends the hash as "md5". The local
 * format uses "plugins" and "sha1". catalogToJson writes the local format read by parseCatalog.
 */
class PluginConfigParser {

    /**
     * Returns "" for a null catalog or on any error, never null.
     */
    static String catalogToJson(PluginCatalog config) {
        if (config == null) {
            return "";
        }
        try {
            JSONObject json = new JSONObject();
            json.put("pluginDir", config.getKey());
            json.put("version", config.getName());
            JSONArray plugins = new JSONArray();
            for (PluginItem pluginInfo : config.getPlugins()) {
                plugins.put(pluginItemToJson(pluginInfo));
            }
            json.put("plugins", plugins);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    static JSONObject pluginItemToJson(PluginItem plugin) throws JSONException {
        JSONObject pluginJson = new JSONObject();
        pluginJson.put("id", plugin.id);
        pluginJson.put("version", plugin.version);
        pluginJson.put("packageName", plugin.packageName);
        pluginJson.put("sign", plugin.sign);
        pluginJson.put("actions", plugin.actions);
        pluginJson.put("type", plugin.type);
        pluginJson.put("installType", plugin.installType);
        pluginJson.put("versionCode", plugin.versionCode);
        pluginJson.put("launchMode", plugin.launchMode);
        pluginJson.put("url", plugin.url);
        pluginJson.put("sha1", plugin.sha1);
        pluginJson.put("ruleId", plugin.ruleId);
        pluginJson.put("order", plugin.order);
        pluginJson.put("minNetType", plugin.minNetType);
        pluginJson.put("comType", plugin.comType);
        pluginJson.put("enable", plugin.enabled);
        pluginJson.put("silent", plugin.silent);
        return pluginJson;
    }

    /**
     * Returns null for bad JSON, for a missing "data" object, or for a status other than 0 or 3.
     * The status is stored as the catalog's launch mode.
     */
    static PluginCatalog parse(String jsonStr) {
        try {
            PluginCatalog config = new PluginCatalog();
            JSONObject result = new JSONObject(jsonStr).optJSONObject("data");
            // A missing statusCode defaults to 2, which takes the failure branch.
            int resultCode = result.optInt("statusCode", 2);
            config.setLaunchMode(resultCode);
            switch (resultCode) {
                case 0:
                    // Status 0: the dir name defaults to "plugins" and the label to "1.0.0". A
                    // missing "pluginList" ends up in the catch and returns null.
                    config.setKey(result.optString("pluginDir", "plugins"));
                    config.setName(result.optString("version", "1.0.0"));
                    List<PluginItem> plugins = new ArrayList<>();
                    JSONArray pluginsJson = result.optJSONArray("pluginList");
                    for (int i = 0; i < pluginsJson.length(); i++) {
                        plugins.add(parseServerItem(pluginsJson.optJSONObject(i)));
                    }
                    config.setPlugins(plugins);
                    StatisticsReporter.reportSuccess("GET_CONFIG_SUCCESS", "");
                    return config;
                // Status 3 is reported as success with an empty plugin list. The dir name and
                // label are left unset.
                case 3:
                    StatisticsReporter.reportSuccess("GET_CONFIG_SUCCESS", "");
                    config.setPlugins(new ArrayList<PluginItem>());
                    return config;
                default:
                    Logger.warn("PluginUpdater", "server res = %d failed", resultCode);
                    Map<String, String> params = new HashMap<>();
                    if (jsonStr == null) {
                        jsonStr = "";
                    }
                    params.put("message", jsonStr);
                    StatisticsReporter.reportFailure("GET_CONFIG_FAILURE", "parse_error", params);
                    return null;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("JSON", "parse server plugins error", e);
            return null;
        }
    }

    /**
     * The server's "launchMode" holds the plugin's actions and its "loadMode" the launch mode;
     * "force" marks a silent update and "loadPriority" the order.
     */
    static PluginItem parseServerItem(JSONObject item) {
        PluginItem plugin = new PluginItem();
        plugin.id = item.optString("id");
        plugin.version = item.optString("version");
        plugin.packageName = item.optString("packageName");
        plugin.launchMode = item.optInt("loadMode", 0);
        plugin.actions = item.optString("launchMode");
        plugin.url = item.optString("url");
        // The server's "md5" value is stored in the sha1 field.
        plugin.sha1 = item.optString("md5");
        plugin.ruleId = item.optString("ruleId");
        plugin.order = item.optInt("loadPriority");
        plugin.comType = item.optInt("comType");
        // enabled is true unless the entry sets "enable" to false.
        plugin.enabled = item.optBoolean("enable", true);
        plugin.silent = item.optBoolean("force", false);
        return plugin;
    }

    /**
     * The built-in list in assets/plugins.json has the local format.
     */
    static PluginCatalog parseBuiltIn(String jsonStr) {
        return parseCatalog(jsonStr);
    }

    /**
     * Null or empty input returns null. Missing keys become "" or 0, except that enable defaults
     * to true.
     */
    static PluginCatalog parseCatalog(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        try {
            PluginCatalog config = new PluginCatalog();
            JSONObject json = new JSONObject(jsonStr);
            config.setKey(json.optString("pluginDir"));
            config.setName(json.optString("version"));
            List<PluginItem> plugins = new ArrayList<>();
            JSONArray pluginsJson = json.optJSONArray("plugins");
            for (int i = 0; i < pluginsJson.length(); i++) {
                plugins.add(parsePluginItem(pluginsJson.optJSONObject(i)));
            }
            config.setPlugins(plugins);
            return config;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    static PluginItem parsePluginItem(JSONObject item) {
        PluginItem plugin = new PluginItem();
        plugin.id = item.optString("id");
        plugin.packageName = item.optString("packageName");
        plugin.version = item.optString("version");
        plugin.sign = item.optString("sign");
        plugin.actions = item.optString("actions");
        plugin.type = item.optInt("type");
        plugin.installType = item.optInt("installType");
        plugin.versionCode = item.optInt("versionCode");
        plugin.launchMode = item.optInt("launchMode");
        plugin.url = item.optString("url");
        plugin.sha1 = item.optString("sha1");
        plugin.ruleId = item.optString("ruleId");
        plugin.order = item.optInt("order");
        plugin.minNetType = item.optInt("minNetType");
        plugin.comType = item.optInt("comType");
        plugin.enabled = item.optBoolean("enable", true);
        plugin.silent = item.optBoolean("silent", false);
        return plugin;
    }
}
