/*
 * ApkPluginLauncher calls this once, with the class name of the first activity created, and
 * ignores the result.
 */
package com.yy.android.small.launcher;

/**
 * Told the class of the first activity that the process creates.
 */
public interface FirstActivityMonitor {
    boolean checkIsFirstActivityValid(String firstActivityClass);
}
