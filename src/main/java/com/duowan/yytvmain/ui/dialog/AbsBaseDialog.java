/*
 * Base class for dialog contents. bindDialog takes a dialog, shows it, clears its window
 * background, installs the layout from getLayoutId and sets up a colored focus border on the decor
 * view. Subclasses call super.bindDialog first, then find their views with findView, and stop when
 * hasWindow is false. When the show callback fires, the view returned by getFocusView gets a
 * border and takes focus.
 */
package com.duowan.yytvmain.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.yytvbase.R;
import com.duowan.yytvbase.focus.FocusBorderHost;

import tv.yy.com.ylog.YLog;

public abstract class AbsBaseDialog implements DialogBinder{

    private static final String TAG = "AbsBaseDialog";

    /**
     * The dialog last passed to bindDialog. hasWindow and findView read it, so they must not be
     * called before binding.
     */
    private Dialog dialog;

    /**
     * Null until initFocus succeeds. While it is null, the scaling helpers do nothing.
     */
    private FocusBorderHost focusManager;

    @Override
    public void bindDialog(Dialog dialog) {
        this.dialog = dialog;

        // The listener is registered before show() so that the callback is not missed.
        // Dialog.show() delivers it through a posted message, so it runs after the whole
        // bindDialog chain, subclass included, has returned and set its focus view.
        setupShowListener();

        showDialog();

        setTransparentBackground();

        // The content is set after show() because AlertDialog installs its own layout while being
        // shown, which would replace a view set earlier.
        setContent();

        // Runs after setContent, so the border host wraps a decor view that already holds the
        // dialog layout.
        initFocus();
    }

    /**
     * focus on show
     */
    private void setupShowListener() {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                YLog.debug(TAG, "onShow");
                // move focus to target view
                View focus = getFocusView();
                if (focus != null) {
                    // The last argument is half the view's height. For example, an 80-pixel tall
                    // button gives 40, with a scale of 1 on both axes.
                    scaleFocusAt(focus, 1.f, focus.getHeight() / 2);

                    focus.requestFocus();
                }
            }
        });
    }

    private void showDialog() {
        // Dialog.show() on a dialog that is already showing returns without firing the show
        // listener. Dismissing first makes the focus setup run again.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    private void setTransparentBackground() {
        // Both calls replace the window's default background, so only what the layout draws is
        // visible.
        if (dialog.getWindow() != null) {
            // hide background canvas
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void setContent() {
        // add dialog content
        if (dialog.getWindow() != null) {
            dialog.getWindow().setContentView(getLayoutId());
        }
    }

    private void initFocus() {
        // Without a window there is no decor view to host the border, so focusManager stays null.
        if (dialog.getWindow() == null) {
            YLog.infoFormat(TAG, "initFocus: dialog has null window, context:%s", dialog.getContext());
            return;
        }
        /*
         * init focus
         */
        focusManager = new FocusBorderHost.FocusBorderKit()
                .newColorBorder()
                .borderColor(dialog.getContext().getResources().getColor(R.color.tv_color_1))
                .borderWidth(1, 1.5f)
                .shadowColor(dialog.getContext().getResources().getColor(R.color.tv_color_1))
                .shadowWidth(1, 4.5f)
                // create manager
                .build((ViewGroup) dialog.getWindow().getDecorView());

        // Each focus change builds a new border with scale 1 and a radius of half the newly
        // focused view's height, or 0 when nothing has focus.
        focusManager.setEffectProvider(new FocusBorderHost.FocusBorderEffectProvider() {
            @Override
            public FocusBorderHost.FocusBorderEffect createEffect(View oldFocus, View newFocus) {
                // When the old or new view is null, -999 and -9999 are logged in place of its id.
                YLog.debugFormat(TAG, "onFocus: oldFocus:%s, id:%d, newFocus:%s, id:%d",
                        oldFocus, oldFocus != null ? oldFocus.getId() : -999,
                        newFocus, newFocus != null ? newFocus.getId() : -9999);
                return FocusBorderHost.FocusBorderFactory
                        .createColorFocusBorder(1, 1,
                                newFocus != null ? newFocus.getHeight() / 2 : 0.f);
            }
        });
    }

    /**
     * Attaches a focus border with the given scale to the view.
     */
    private void scaleFocus(View focus, float scale) {
        if (focusManager != null) {
            focusManager.attachBorder(focus, FocusBorderHost.FocusBorderFactory
                    .createAbsFocusBorder(scale, scale));
        }
    }

    /**
     * Attaches a focus border with the given scale to the view; {@code rx} is passed on to the border.
     */
    private void scaleFocusAt(View focus, float scale, float rx) {
        if (focusManager != null) {
            focusManager.attachBorder(focus, FocusBorderHost.FocusBorderFactory
                    .createColorFocusBorder(scale, scale, rx));
        }
    }

    protected boolean hasWindow() {
        return dialog.getWindow() != null;
    }

    protected View findView(int id) {
        // Returns null until the window exists, which is why callers check hasWindow first.
        if (dialog.getWindow() != null) {
            return dialog.getWindow().findViewById(id);
        } else {
            return null;
        }
    }

    protected abstract int getLayoutId();

    /**
     * Hook
     */
    protected View getFocusView(){
        return null;
    }
}
