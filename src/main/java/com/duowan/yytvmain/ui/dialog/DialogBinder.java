/*
 * Callback that receives a freshly created dialog from DialogManager and sets it up.
 */
package com.duowan.yytvmain.ui.dialog;

import android.app.Dialog;

public interface DialogBinder {
    void bindDialog(Dialog dialog);
}
