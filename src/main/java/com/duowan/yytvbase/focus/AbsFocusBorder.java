/*
 * Base class for a focus highlight view that is added to a root ViewGroup. On every global focus
 * change it scales the newly focused view by the effect's Options and returns the previous view to
 * scale 1. It then sizes itself to the scaled view plus mOutset on each side and centres itself
 * over it. Subclasses draw the border and read their own effect settings in onAttach, which runs
 * after the target is scaled and before the border is resized. With no effect provider, or when
 * focus leaves the tree, the border hides and the last target is reset.
 */
package com.duowan.yytvbase.focus;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * A border view laid over the root's focused view. It follows focus changes inside the root: the
 * effect provider gives the effect for each newly focused view.
 */
public abstract class AbsFocusBorder extends View implements FocusBorderHost,
        ViewTreeObserver.OnGlobalFocusChangeListener {

    /** How much room the border takes around the focused view, in pixels. */
    protected final int mOutset;
    /**
     * The view that attachBorder last scaled, or null after detachBorder; it is the only view this
     * class ever returns to scale 1.
     */
    private View mTarget;
    private FocusBorderEffectProvider mEffectProvider;

    protected AbsFocusBorder(Context context, ViewGroup root, int outset) {
        super(context);
        mOutset = outset;
        setId(focusBorderNoScaleId);
        // The border is not focusable, so adding it to root cannot take focus itself and set off
        // onGlobalFocusChanged.
        setFocusable(false);
        setVisibility(INVISIBLE);
        // The border starts at 0x0; attachBorder later sets its real width, height and position.
        root.addView(this, new ViewGroup.LayoutParams(0, 0));
        // The listener sits on the tree's shared observer, so focus moves anywhere in that window
        // reach onGlobalFocusChanged.
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Both cases clear the border. A provider that is set later only takes effect from the
        // next focus change.
        if (newFocus == null || mEffectProvider == null) {
            detachBorder();
        } else {
            attachBorder(newFocus, mEffectProvider.createEffect(oldFocus, newFocus));
        }
    }

    @Override
    public void attachBorder(@NonNull View view, FocusBorderEffect effect) {
        // When the same view is attached again the reset is skipped, so that view goes straight
        // from its old scale to the new one.
        if (mTarget != null && mTarget != view) {
            mTarget.setScaleX(1f);
            mTarget.setScaleY(1f);
        }
        mTarget = view;
        // Any effect that is not Options, null included, is shown at scale 1.
        Options options = effect instanceof Options ? (Options) effect : Options.get(1f, 1f);
        view.setScaleX(options.scaleX);
        view.setScaleY(options.scaleY);
        onAttach(options);
        // bounds holds the target's unscaled drawing rect, moved into the parent's coordinates;
        // the target must be a descendant of this border's parent.
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        ((ViewGroup) getParent()).offsetDescendantRectToMyCoords(view, bounds);
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: a 100x50 view at scale 1.1 with mOutset 6 gives a border of 110+12=122 by
        // 55+12=67.
        params.width = Math.round(bounds.width() * options.scaleX) + 2 * mOutset;
        params.height = Math.round(bounds.height() * options.scaleY) + 2 * mOutset;
        setLayoutParams(params);
        // The border is centred on the centre of the unscaled bounds, which matches a view scaled
        // about its default centre pivot.
        setX(bounds.centerX() - params.width / 2f);
        setY(bounds.centerY() - params.height / 2f);
        setVisible(true);
    }

    /** Takes the effect's own settings before the border is laid out again. */
    protected void onAttach(Options options) {
    }

    @Override
    public void detachBorder() {
        if (mTarget != null) {
            mTarget.setScaleX(1f);
            mTarget.setScaleY(1f);
            mTarget = null;
        }
        setVisible(false);
    }

    @Override
    public void setVisible(boolean b) {
        setVisibility(b ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    @Override
    public View getBorderView() {
        return this;
    }

    @Override
    public void setEffectProvider(@NonNull FocusBorderEffectProvider provider) {
        mEffectProvider = provider;
    }

    /**
     * How the focused view is shown: its scale.
     */
    public static class Options extends FocusBorderEffect {
        float scaleX = 1f;
        float scaleY = 1f;

        public static Options get(float scaleX, float scaleY) {
            Options options = new Options();
            options.scaleX = scaleX;
            options.scaleY = scaleY;
            return options;
        }

        @Override
        boolean isEffectRunning() {
            return false;
        }
    }
}
