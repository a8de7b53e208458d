/*
 * Sends plugin statistics events through Statistics.report, which takes an event id, a key (plugin
 * id, action or package) and a Property. PluginRecord reports carry the id and version, and the
 * start-action events carry the candidate plugins as a single joined string.
 */
package com.yy.android.small.util;

import com.yy.android.small.plugin.Plugin;
import com.yy.android.small.plugin.PluginRecord;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.small.statistics.Statistics;

import java.util.Collection;

public class StatisticsUtils {
    /**
     * record must be non-null: its id is both the report key and, through createProperty, the "id"
     * property.
     */
    public static void report(String statId, PluginRecord record) {
        Property property = createProperty(record);
        Statistics.report(statId, record.id(), property);
    }

    /**
     * Adds "code" and "message" on top of the id and version properties.
     */
    public static void report(String statId, PluginRecord record, String code, String message) {
        Property property = createProperty(record);
        property.putString("code", code);
        property.putString("message", message);
        Statistics.report(statId, record.id(), property);
    }

    /**
     * Candidates become "id,version" pairs joined by '/'; e.g. plugins a 1.0 and b 2.0 give
     * "a,1.0/b,2.0". A null or empty collection gives an empty string. key is sent as "code".
     */
    public static void startActionFailure(String action, Collection<Plugin> candidates, String key) {
        Property property = new Property();
        StringBuilder name = new StringBuilder();
        boolean first = true;
        if (candidates != null) {
            for (Plugin p : candidates) {
                // first keeps the '/' only between pairs, never before the first one.
                if (first) {
                    first = false;
                } else {
                    name.append('/');
                }
                name.append(p.id());
                name.append(',');
                name.append(p.version());
            }
        }
        property.putString("candidates", name.toString());
        property.putString("code", key);
        Statistics.report("START_ACTION_FAILURE", action, property);
    }

    /**
     * Builds the same candidates string as startActionFailure, without a code.
     */
    public static void startAction(String action, Collection<Plugin> candidates) {
        Property property = new Property();
        StringBuilder name = new StringBuilder();
        boolean first = true;
        if (candidates != null) {
            for (Plugin p : candidates) {
                if (first) {
                    first = false;
                } else {
                    name.append('/');
                }
                name.append(p.id());
                name.append(',');
                name.append(p.version());
            }
        }
        property.putString("candidates", name.toString());
        Statistics.report("START_ACTION", action, property);
    }

    /**
     * Builds the same candidates string as startAction, under the success event id.
     */
    public static void startActionSuccess(String action, Collection<Plugin> candidates) {
        Property property = new Property();
        StringBuilder name = new StringBuilder();
        boolean first = true;
        if (candidates != null) {
            for (Plugin p : candidates) {
                if (first) {
                    first = false;
                } else {
                    name.append('/');
                }
                name.append(p.id());
                name.append(',');
                name.append(p.version());
            }
        }
        property.putString("candidates", name.toString());
        Statistics.report("START_ACTION_SUCCESS", action, property);
    }

    public static void updateResourceFailure(String pkg, String cause) {
        Property property = new Property();
        property.putString("message", cause);
        Statistics.report("UPDATE_RESOURCE_FAILURE", pkg, property);
    }

    public static void startActivityFailed(String id, String msg) {
        Property property = new Property();
        property.putString("message", msg);
        Statistics.report("START_ACTIVITY_FAILURE", id, property);
    }

    private static Property createProperty(PluginRecord record) {
        Property property = new Property();
        property.putString("id", record.id());
        property.putString("version", record.version());
        return property;
    }
}
