/*
 * Runs the privacy consent flow and stores consent per app version code in CommonPrefs.
 * showPrivacyDialog opens a first dialog whose accept reports onAgree and whose reject opens a
 * second confirmation dialog, where accept reports onAgree and reject reports onDisagree. Neither
 * dialog stores consent; markAllowPrivacy does that and isAllowPrivacy reads it back.
 */
package com.duowan.yytv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.duowan.yytv.config.BasicConfig;
import com.duowan.framework.utils.ChannelUtils;
import com.duowan.framework.utils.CommonPrefs;
import com.duowan.framework.utils.DeviceUtils;
import com.duowan.yytvmain.ui.DialogManager;
import com.duowan.yytvmain.ui.dialog.OkCancelListener;

import tv.yy.com.ylog.Logger;

public enum PrivacyDialogManager {
    //单例
    INSTANCE;
    private static final String TAG = "PrivacyDialogManager";

    /**
     * The version code is appended to this prefix, so version 120 uses YY_PRIVACY_120 and each new
     * version code starts without consent.
     */
    private static final String SP_YY_PRIVACY = "YY_PRIVACY_";

    public boolean isAllowPrivacy() {
        int versionCode = ChannelUtils.getVersionCode(BasicConfig.getInstance().getContext());
        // A missing key defaults to false, so a fresh install or a new version code reports no
        // consent.
        boolean isAllowPrivacy = CommonPrefs.getInstance().getBoolean(SP_YY_PRIVACY + versionCode, false);
        Logger.info(TAG, "isAllowPrivacy:"+isAllowPrivacy + " version: "+versionCode);
        return isAllowPrivacy;
    }

    public void markAllowPrivacy() {
        int versionCode = ChannelUtils.getVersionCode(BasicConfig.getInstance().getContext());
        // Writes true only under the current version's key; keys from earlier versions are left as
        // they are and never read.
        CommonPrefs.getInstance().putBoolean(SP_YY_PRIVACY + versionCode, true);
        Logger.info(TAG, "markAllowPrivacy version:"+versionCode);
    }

    public void showPrivacyDialog(final Activity activity, final PrivacyDialogListener listener) {
        // A finishing activity cannot host the dialog, so this returns without calling any
        // listener method.
        if (activity.isFinishing()) {
            return;
        }
        Logger.info(TAG, "showPrivacy Dialog");

        ClickableSpan clickableSpan = createSpan(activity);

        final SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        spanBuilder.append(activity.getText(R.string.privacy_statement));
        int spanTextLen = spanBuilder.length();
        // The link covers the nine characters that end 8 before the text's end: for a
        // 100-character text, indices 83 up to 92. The text needs at least 17 characters, and this
        // runs before the try, so a failure here reaches the caller rather than onError.
        spanBuilder.setSpan(clickableSpan, spanTextLen - 17, spanTextLen - 8, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        try {
            new DialogManager(activity).showDialog(new PrivacyDialog(
                    activity.getText(R.string.privacy_statement_title),
                    spanBuilder,
                    activity.getText(R.string.privacy_statement_accept),  //确定
                    0,
                    activity.getText(R.string.privacy_statement_reject),   //退出
                    false,
                    false,
                    false,

                    new OkCancelListener() {   //第一次弹窗
                        // Rejecting the first dialog does not report disagreement yet; it opens
                        // the second confirmation dialog instead.
                        @Override
                        public void onCancel() { //取消 拒绝之
                            Logger.info(TAG, "onCancel click");
                            showSecondConfirmDialog(activity, listener);
                        }

                        @Override
                        public void onOk() { //同意之
                            Logger.info(TAG, "onOk click");
                            listener.onAgree();
                        }
                    }));
        } catch (Throwable throwable) {
            Logger.error(TAG, "showDialog error", throwable);
            listener.onError(throwable);
        }
    }

    /**
     * Shown only after the first dialog is rejected; unlike showPrivacyDialog, it does not check
     * whether the activity is finishing.
     */
    private void showSecondConfirmDialog(Activity activity, final PrivacyDialogListener listener){
        ClickableSpan clickableSpan = createSpan(activity);

        SpannableStringBuilder spanBuilderSecond = new SpannableStringBuilder();
        spanBuilderSecond.append(activity.getText(R.string.privacy_statement_lite));
        int secondSpanLen =  spanBuilderSecond.length();
        // Here the link covers seven characters ending 42 before the end: for a 100-character
        // text, indices 51 up to 58, so the text needs at least 49 characters.
        spanBuilderSecond.setSpan(clickableSpan, secondSpanLen - 49, secondSpanLen - 42, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

        try {
            new DialogManager(activity).showDialog(new PrivacyDialog(
                    activity.getText(R.string.privacy_statement_second_dialog_title),
                    spanBuilderSecond,
                    activity.getText(R.string.privacy_statement_accept),
                    0,
                    activity.getText(R.string.privacy_statement_second_dialog_reject),
                    false,
                    false,
                    false,
                    new OkCancelListener() {
                        @Override
                        public void onCancel() {
                            Logger.info(TAG,"second dialog on cancel click");
                            listener.onDisagree();
                        }

                        @Override
                        public void onOk() {
                            Logger.info(TAG,"second dialog on ok click");
                            listener.onAgree();
                        }
                    }));
        } catch (Throwable throwable) {
            Logger.error(TAG, "show seconde dialog error",throwable);
            listener.onError(throwable);
        }
    }

    /**
     * Each call makes a new span bound to the activity, which both starts the browser and resolves
     * the link color.
     */
    private ClickableSpan createSpan(final Activity activity){
        return new ClickableSpan() {

            @Override
            public void onClick(@NonNull View widget) {
                // The device's channel id is appended after # as the URL fragment.
                String urlStr = "https://privacy.example/notice/android-app-policy.html#" + DeviceUtils.getChannelId(activity);

                Uri uri = Uri.parse(urlStr);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                activity.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(activity.getResources().getColor(R.color.privacy_statement_click_entry));
                // Colors the link from a resource and removes the underline that ClickableSpan
                // draws by default.
                ds.setUnderlineText(false);
            }
        };
    }

    public interface PrivacyDialogListener {
        void onAgree();

        void onDisagree();

        void onError(Throwable throwable);
    }
}
