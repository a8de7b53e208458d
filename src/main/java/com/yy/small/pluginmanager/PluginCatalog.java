/*
 * Holds one named list of plugin entries together with a key and a launch mode, and finds entries
 * either by id or by id and version. Each lookup scans the list in order and returns the first
 * match, or null when nothing matches.
 */
package com.yy.small.pluginmanager;

import java.util.Iterator;
import java.util.List;

public class PluginCatalog {
    private String key = "plugins";
    private String name;
    private List<PluginItem> plugins;
    private int launchMode;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<PluginItem> getPlugins() {
        return plugins;
    }

    void setLaunchMode(int mode) {
        launchMode = mode;
    }

    int getLaunchMode() {
        return launchMode;
    }

    void setKey(String key) {
        this.key = key;
    }

    void setName(String name) {
        this.name = name;
    }

    void setPlugins(List<PluginItem> plugins) {
        this.plugins = plugins;
    }

    /**
     * setPlugins must have supplied a non-null list first. A null id or version matches only
     * entries whose field is also null.
     */
    public PluginItem findPlugin(String id, String version) {
        Iterator<PluginItem> iterator = plugins.iterator();
        while (iterator.hasNext()) {
            PluginItem plugin = iterator.next();
            if (isEqualSafe(plugin.id, id) && isEqualSafe(plugin.version, version)) {
                return plugin;
            }
        }
        return null;
    }

    public PluginItem findPluginById(String id) {
        Iterator<PluginItem> iterator = plugins.iterator();
        while (iterator.hasNext()) {
            PluginItem plugin = iterator.next();
            if (isEqualSafe(plugin.id, id)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null string.
     */
    boolean isEqualSafe(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

}
