/*
 * Callbacks for OkCancelDialog's two buttons, called after the dialog is dismissed.
 */
package com.duowan.yytvmain.ui.dialog;

public interface OkCancelListener {
    void onOk();

    void onCancel();
}
