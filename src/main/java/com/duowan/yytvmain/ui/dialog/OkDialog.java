/*
 * Single-button dialog whose message can optionally be parsed as HTML. Its OK button cancels the
 * dialog and then calls OkListener.onOk. Every constructor delegates to the full one, which only
 * stores values. bindDialog lets AbsBaseDialog show the dialog and install layout_ok_dialog, then
 * applies the settings and hands the OK button to the show callback as the focus target.
 */
package com.duowan.yytvmain.ui.dialog;

import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.duowan.yytvbase.R;

/**
 * 确定对话框
 */
public class OkDialog extends AbsBaseDialog {
	private static final String TAG = "OkDialog";
	
	private CharSequence message;
	private CharSequence okText;
	/**
	 * 0 means keep the layout's text color.
	 */
	private int okTextColor = 0;
	private boolean html = false;
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private OkListener listener;
    private View okView;
	
	public OkDialog(CharSequence message, CharSequence okText, int okTextColor, boolean html, boolean cancelable, boolean canceledOnTouchOutside, OkListener listener) {
		this.message = message;
		this.okText = okText;
		this.okTextColor = okTextColor;
		this.html = html;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.listener = listener;
	}
	
	public OkDialog(CharSequence message, OkListener listener) {
		// Not cancelable by the back key or by touching outside. An empty okText keeps the
		// layout's button label.
		this(message, "", 0, false, false, false, listener);
	}
	
	public OkDialog(CharSequence message, boolean cancelable, OkListener listener) {
		this(message, "", 0, false, cancelable, false, listener);
	}
	
	public OkDialog(CharSequence message, boolean html, boolean cancelable, boolean canceledOnTouchOutside, OkListener listener) {
		this(message, "", 0, html, cancelable, canceledOnTouchOutside, listener);
	}
	
	public OkDialog(CharSequence message, boolean html, boolean cancelable, OkListener listener) {
		// Cancelling by an outside touch is on even when cancelable is false.
		this(message, "", 0, html, cancelable, true, listener);
	}
	
	public OkDialog(CharSequence message, CharSequence okText, int okTextColor, boolean cancelable, OkListener listener) {
		// cancelable sets both the back-key and the outside-touch behaviour.
		this(message, okText, okTextColor, false, cancelable, cancelable, listener);
	}

    /**
     * Same as the five-argument html constructor, with the last two arguments in a different
     * order.
     */
    public OkDialog(CharSequence message, boolean html, boolean cancelable, OkListener listener,boolean canceledOnTouchOutside) {
        this(message, "", 0, html, cancelable, canceledOnTouchOutside, listener);
    }

	@Override
	protected int getLayoutId() {
		return R.layout.layout_ok_dialog;
	}

	@Override
	public void bindDialog(final Dialog dialog) {
		super.bindDialog(dialog);
		if (!hasWindow()) return;
		
		dialog.setCancelable(cancelable);
		// Because this call comes after setCancelable, passing true here makes the dialog
		// cancelable even if cancelable is false.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		
		//message
		TextView tvMessage = (TextView) findView(R.id.message);
		// HTML is parsed only when the message is a String; a Spanned or other CharSequence is
		// shown as it is. LinkMovementMethod makes links in the parsed text clickable.
		if (html && message instanceof String && !TextUtils.isEmpty(message)) {
			tvMessage.setText(Html.fromHtml((String) message));
			tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
		} else if (!TextUtils.isEmpty(message)) {
			tvMessage.setText(message);
		}
		
		//Ok
		TextView ok = (TextView) findView(R.id.btn_ok);
		if (okTextColor != 0) {
			ok.setTextColor(okTextColor);
		}
		if (!TextUtils.isEmpty(okText)) {
			ok.setText(okText);
		}
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses cancel() rather than dismiss(), so any cancel listener on the dialog also
				// runs, before onOk.
				dialog.cancel();
				if (listener != null) {
					listener.onOk();
				}
			}
		});

        // Read by the show callback through getFocusView.
        okView = ok;
	}

    @Override
    protected View getFocusView() {
        return okView;
    }
}
