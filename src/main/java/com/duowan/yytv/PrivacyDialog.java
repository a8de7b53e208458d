/*
 * Builds a two-button consent dialog from values fixed at construction, then applies them to the
 * inflated layout in bindDialog. Each value is applied only when it is set, so empty texts or a
 * zero color keep the layout's defaults. Both buttons dismiss the dialog before calling the
 * optional OkCancelListener: ok calls onOk and cancel calls onCancel. A separate text view opens a
 * policy web page in a viewer, with app info from DeviceUtils appended after '#'. The ok button is
 * kept for getFocusView, which returns null until bindDialog finishes with a window.
 */
package com.duowan.yytv;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.duowan.framework.utils.DeviceUtils;
import com.duowan.yytvmain.ui.dialog.AbsBaseDialog;
import com.duowan.yytvmain.ui.dialog.OkCancelListener;

public class PrivacyDialog extends AbsBaseDialog {
    private OkCancelListener mCallback;
    private CharSequence mMessage;
    private CharSequence mTitle;
    /**
     * 确定按钮的文字
     */
    private CharSequence mOkText;
    /**
     * 取消按钮的文字
     */
    private CharSequence mCancelText;
    /**
     * 确定按钮的颜色
     */
    private @ColorInt
    int mOkTextColor = 0;
    /**
     * 弹窗是否可以通过按物理返回键或者点击窗口外部取消
     */
    private boolean mCancelable;
    /***
     * 窗口DECOR区域以外的点击后是否自动关闭窗口
     */
    private boolean mCanceledOnTouchOutside;
    /**
     * 提示内容是否居中
     */
    private boolean mCenterMessage = true;

    private View okButton = null;

    public PrivacyDialog(
            CharSequence title,
            CharSequence message,
            CharSequence okText,
            int okTextColor,
            CharSequence cancelText,
            boolean cancelable,
            boolean canceledOnTouchOutside,
            boolean isCenter,
            OkCancelListener callback
    ) {
        mMessage = message;
        mTitle = title;
        mOkText = okText;
        mOkTextColor = okTextColor;
        mCancelText = cancelText;
        mCancelable = cancelable;
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        mCenterMessage = isCenter;
        mCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.test_layout_ok_cancel_title_dialog;
    }

    @Override
    public View getFocusView() {
        return okButton;
    }

    @Override
    public void bindDialog(final Dialog dialog) {
        super.bindDialog(dialog);
        // With no window nothing is bound and the okButton field stays null, so a focus lookup
        // gets null.
        if (!hasWindow()) {
            return;
        }
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        TextView messageTv = (TextView) findView(R.id.message);
        // TextUtils.isEmpty treats both null and zero length as empty; for example, passing a null
        // title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(mMessage))
            messageTv.setText(mMessage);
        TextView title = (TextView) findView(R.id.title);
        if (!TextUtils.isEmpty(mTitle))
            title.setText(mTitle);

        TextView privicyText = (TextView) findView(R.id.privicy_text);
        privicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the viewer from the dialog's context each time the text is clicked, and
                // rebuilds the address with the current app info on every click.
                Uri uri = Uri.parse("https://policy.example/notice/android-app-policy.html#" + DeviceUtils.getAppInfo(dialog.getContext()));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                dialog.getContext().startActivity(intent);
            }
        });

        // When isCenter is false this uses Gravity.LEFT rather than START, so in a right-to-left
        // layout the message still hugs the left edge.
        if (mCenterMessage)
            messageTv.setGravity(Gravity.CENTER);
        else
            messageTv.setGravity(Gravity.LEFT);

        // This local shadows the okButton field; the field is assigned only at the end of the
        // method.
        TextView okButton = (TextView) findView(R.id.btn_ok);
        if (mOkTextColor != 0)
            okButton.setTextColor(mOkTextColor);
        if (!TextUtils.isEmpty(mOkText)) {
            okButton.setText(mOkText);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the callback runs after the dismiss has
                // started; with a null callback the click only closes the dialog.
                dialog.dismiss();
                if (mCallback != null) {
                    mCallback.onOk();
                }
            }
        });

        TextView cancel = (TextView) findView(R.id.btn_cancel);
        if (!TextUtils.isEmpty(mCancelText))
            cancel.setText(mCancelText);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as ok: dismiss first, then onCancel only if a callback was given.
                dialog.dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });

        this.okButton = okButton;
    }
}
