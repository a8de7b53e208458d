/*
 * Hands out color or drawable border builders, a new one on each call, so settings never leak
 * between borders.
 */
package com.duowan.yytvbase.focus;

public class FocusBorderFactory {

    public final ColorFocusBorderBuilder createColorBuilder() {
        return new ColorFocusBorderBuilder();
    }

    public final DrawableFocusBorderBuilder createDrawableBuilder() {
        return new DrawableFocusBorderBuilder();
    }
}
