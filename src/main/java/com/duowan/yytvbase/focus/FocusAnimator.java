/*
 * Base type for focus animations, which report through isAnimating whether they are still running.
 */
package com.duowan.yytvbase.focus;

public abstract class FocusAnimator {
    abstract boolean isAnimating();
}
