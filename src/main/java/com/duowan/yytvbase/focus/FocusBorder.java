/*
 * Contract for a focus border view: show or hide it, attach it to a view with an animator, swap
 * the animation factory and refresh it. noScaleBorderId exposes a shared view id resource.
 */
package com.duowan.yytvbase.focus;

import android.support.annotation.NonNull;
import android.view.View;

import com.duowan.yytvbase.R;

public interface FocusBorder {

    int noScaleBorderId = R.id.view_focus_border_noscale;

    void setVisible(boolean visible);

    boolean isVisible();

    void attachTo(@NonNull View v, FocusAnimator anim);

    View getBorderView();

    void setAnimationFactory(@NonNull FocusAnimationFactory factory);

    void refresh();

}
