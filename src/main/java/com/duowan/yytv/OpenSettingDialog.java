/*
 * Shows a non-cancelable prompt whose single button forwards a click to the listener's
 * onOpenSettings. getFocusView returns that button only after bindDialog has stored it, and null
 * before then.
 */
package com.duowan.yytv;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.yytvmain.ui.dialog.AbsBaseDialog;

public class OpenSettingDialog extends AbsBaseDialog {

    private DialogActionListener listener;
    private View openSettingButton;

    OpenSettingDialog(DialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_permission_to_setting;
    }

    @Override
    public void bindDialog(Dialog dialog) {
        super.bindDialog(dialog);
        // Clears the dim flag so the content behind the prompt stays at full brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The back key cannot dismiss the dialog, so the button is the only way out shown here;
        // this class never calls onCancel.
        dialog.setCancelable(false);
        TextView open = (TextView) findView(R.id.bt_open_setting);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOpenSettings();
            }
        });

        // Kept in a field so getFocusView can hand it out after binding.
        openSettingButton = open;
    }

    @Override
    protected View getFocusView() {
        return openSettingButton;
    }
}
