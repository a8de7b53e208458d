/*
 * Holds two integer mode constants, 1 and 2.
 */
package com.duowan.yytv.plugin.temp;

public class PluginConstants {
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
}
