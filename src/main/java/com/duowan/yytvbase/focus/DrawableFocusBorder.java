/*
 * Holds only an empty option type, DrawableBorderOptions, which has no settings of its own.
 */
package com.duowan.yytvbase.focus;

/**
 * The drawable border of FocusBorderHost.FocusBorderKit; only its options are reached.
 */
public class DrawableFocusBorder {
    public static class DrawableBorderOptions {
    }
}
