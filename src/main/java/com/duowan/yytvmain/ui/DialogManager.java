/*
 * Keeps a single Android dialog for the injected context and lets a DialogBinder fill it in and
 * show it. showDialog first uses isWindowValid to check that the context is still reachable and is
 * not a finishing or destroyed Activity. It then dismisses any dialog still on screen, builds a
 * fresh dialog from the stored AlertDialog.Builder and passes it to the binder, which is
 * responsible for showing it. isShowing, hide and dismissDialog act on whatever dialog the field
 * currently holds.
 */
package com.duowan.yytvmain.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import com.duowan.yytvmain.ui.dialog.DialogBinder;

import java.lang.ref.WeakReference;

import javax.inject.Inject;
import javax.inject.Singleton;

import tv.yy.com.ylog.YLog;

/**
 * Holds one dialog at a time for the injected context. The context itself is held weakly, but the
 * builder and the dialog hold it too, so callers make one manager for each Activity.
 */
@Singleton
public class DialogManager {
    /**
     * Replaced on each showDialog that passes the validity check. It starts as an unshown dialog
     * built in the constructor.
     */
    public Dialog dialog;
    public AlertDialog.Builder dialogBuilder;
    public WeakReference<Context> contextRef;

    private static final String TAG = "DialogManager";

    @Inject
    public DialogManager(Context context) {
        this.contextRef = new WeakReference<>(context);
        // The builder is kept so that each showDialog can create a new dialog on the same context.
        this.dialogBuilder = new AlertDialog.Builder(context);
        this.dialog = dialogBuilder.create();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isWindowValid() {
        // The checks run in order, and the first one that fails is logged and decides the result.
        if (contextRef == null || contextRef.get() == null) {
            YLog.warn(TAG, "Fragment " + this + " not attached to Activity");
            return false;
        } else if (dialog != null && dialog.getWindow() == null) {
            YLog.warn(TAG, "window null");
            return false;
        } else if (contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isFinishing()) {
            YLog.warn(TAG, "activity is finishing");
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && contextRef.get() instanceof Activity && ((Activity) contextRef.get()).isDestroyed()) {
            YLog.warn(TAG, "activity is isDestroyed");
            return false;
        } else {
            return true;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    public void dismissDialog() {
        // Dismisses only when the context is reachable and the dialog has a window. The dismiss is
        // skipped for an Activity that is already finishing, and any exception from dismiss is
        // logged, not thrown.
        if (contextRef != null && contextRef.get() != null && dialog != null && dialog.getWindow() != null) {
            try {
                if (contextRef.get() instanceof Activity) {
                    if (!((Activity) contextRef.get()).isFinishing()) {
                        dialog.dismiss();
                    }
                } else {
                    dialog.dismiss();
                }
            } catch (Throwable e) {
                YLog.error(TAG, "dismissDialog", e);
            }
        }
    }

    public void showDialog(DialogBinder dialogBinder) {
        YLog.info(TAG, "[showDialog] hashcode = " + this.hashCode());
        if (!isWindowValid()) {
            YLog.info(TAG, " not ActivityInvalid....");
            return;
        } else if (isShowing()) {
            dismissDialog();
        }
        // If the builder is null, the previous dialog instance is handed to the binder again.
        if (dialogBuilder != null) {
            dialog = dialogBuilder.create();
        }
        dialogBinder.bindDialog(dialog);
    }
}
