/*
 * Listener whose OK and Cancel callbacks both do nothing, for dialogs that need no response.
 */
package com.duowan.yytvmain.ui.dialog;

public class NoOpOkCancelListener implements OkCancelListener {
    @Override
    public void onOk() {

    }

    @Override
    public void onCancel() {

    }
}
