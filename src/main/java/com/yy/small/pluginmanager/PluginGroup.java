/*
 * Holds a versioned, labelled list of downloadable plugins with the directory name they use, which
 * defaults to plugins, and looks plugins up by id alone or by id and version.
 */
package com.yy.small.pluginmanager;

import java.util.List;

public class PluginGroup {

    private int version;
    private String label;
    private String dirName = "plugins";
    private List<PluginDownloadInfo> plugins;

    public String getDirName() {
        return dirName;
    }

    public String getLabel() {
        return label;
    }

    public List<PluginDownloadInfo> getPlugins() {
        return plugins;
    }

    void setVersion(int version) {
        this.version = version;
    }

    int getVersion() {
        return version;
    }

    void setDirName(String dirName) {
        this.dirName = dirName;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setPlugins(List<PluginDownloadInfo> plugins) {
        this.plugins = plugins;
    }

    /**
     * Returns the first plugin matching both fields, where null matches only null; setPlugins must
     * have been given a non-null list first.
     */
    public PluginDownloadInfo findPlugin(String id, String version) {
        for (PluginDownloadInfo plugin : plugins) {
            if (equalsNullable(plugin.id, id) && equalsNullable(plugin.version, version)) {
                return plugin;
            }
        }
        return null;
    }

    public PluginDownloadInfo findPluginById(String id) {
        for (PluginDownloadInfo plugin : plugins) {
            if (equalsNullable(plugin.id, id)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * Null-aware equality: two nulls are equal, and null never equals a value.
     */
    boolean equalsNullable(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }
}
