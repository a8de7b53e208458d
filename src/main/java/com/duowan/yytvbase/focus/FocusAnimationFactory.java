/*
 * Creates the FocusAnimator to run when focus moves from oldFocus to newFocus.
 */
package com.duowan.yytvbase.focus;

import android.view.View;

public interface FocusAnimationFactory {
    public FocusAnimator createAnimator(View oldFocus, View newFocus);
}
