/*
 * Step ids come from a static counter in declaration order (0, 1, 2), so inserting a constant
 * shifts every later id.
 */
package com.duowan.yytv.startup;

public class StartStepId {
    private static int nextId = 0;
    public static final int SETUP_STEP = nextId++;
    public static final int ACTIVE_PLUGIN_STEP = nextId++;
    public static final int REQUEST_UPDATE_STEP = nextId++;
}
