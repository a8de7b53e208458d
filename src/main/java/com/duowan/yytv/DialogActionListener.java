/*
 * The contract a settings-prompt dialog uses to report the user's choice.
 */
package com.duowan.yytv;

public interface DialogActionListener {

    void onCancel();

    void onOpenSettings();

}
