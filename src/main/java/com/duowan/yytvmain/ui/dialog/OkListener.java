/*
 * Callback for OkDialog's button, called after the dialog is cancelled.
 */
package com.duowan.yytvmain.ui.dialog;

public interface OkListener {
    void onOk();
}
