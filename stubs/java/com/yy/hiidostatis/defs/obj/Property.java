/*
 * Stand-in for the statistics SDK's property bag (com.yy.hiidostatis), which is not served: the
 * one member the built code calls, and a readable form for the log.
 */
package com.yy.hiidostatis.defs.obj;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final Map<String, String> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
