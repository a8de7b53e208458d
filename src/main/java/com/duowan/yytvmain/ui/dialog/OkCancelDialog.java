/*
 * Two-button dialog with a message, an OK button and a Cancel button, using
 * layout_ok_cancel_color_dialog. Each button dismisses the dialog and then calls the matching
 * OkCancelListener method. Settings arrive through many constructors or a Builder, and every
 * constructor ends in one of the two full constructors, which only store values. bindDialog lets
 * AbsBaseDialog show the dialog and install the layout, then applies the stored settings and
 * chooses which button the show callback focuses.
 */
package com.duowan.yytvmain.ui.dialog;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.duowan.yytvbase.R;

public class OkCancelDialog extends AbsBaseDialog {
	private CharSequence message;
	private CharSequence title;
	private CharSequence okText;
	/**
	 * 0 means keep the layout's text color, so a fully transparent color (0) cannot be applied.
	 * cancelTextColor works the same way.
	 */
	private int okTextColor = 0;
	private CharSequence cancelText;
	private int cancelTextColor = 0;
	private boolean cancelable;
	private boolean canceledOnTouchOutside;
	private OkCancelListener listener;
	/**
	 * -1 means keep the layout's line spacing. Spacing is applied only when both this value and
	 * lineSpacingMult differ from -1.
	 */
	private float lineSpacingAdd = -1;
	private float lineSpacingMult = -1;
	private boolean centerMessage = true;
    /**
     * When true the Cancel button receives focus on show; otherwise the OK button does.
     */
    private boolean cancelFocused = false;
    /**
     * Set at the end of bindDialog and read by AbsBaseDialog's show listener through getFocusView.
     */
    private View focusView;

	/**
	 * Collects the same settings as the full constructor for OkCancelDialog(Builder). cancelable
	 * and canceledOnTouchOutside start false here.
	 */
	public static class Builder {
		CharSequence message;
		CharSequence title;
		CharSequence okText;
		int okTextColor = 0;
		CharSequence cancelText;
		int cancelTextColor = 0;
		boolean cancelable;
		boolean canceledOnTouchOutside;
		OkCancelListener listener;
		float lineSpacingAdd = -1;
		float lineSpacingMult = -1;
		boolean centerMessage = true;
        /**
         * No Builder method sets this, so a dialog built from a Builder that is left unchanged
         * focuses the OK button.
         */
        boolean cancelFocused = false;

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setOkText(CharSequence text) {
			this.okText = text;
			return this;
		}

		public Builder setOkTextColor(int color) {
			this.okTextColor = color;
			return this;
		}

		public Builder setCancelText(CharSequence text) {
			this.cancelText = text;
			return this;
		}

		public Builder setCancelTextColor(int color) {
			this.cancelTextColor = color;
			return this;
		}

		public Builder setLineSpacingAdd(float add) {
			this.lineSpacingAdd = add;
			return this;
		}

		public Builder setLineSpacingMult(float mult) {
			this.lineSpacingMult = mult;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCanceledOnTouchOutside(boolean cancelableOutside) {
			this.canceledOnTouchOutside = cancelableOutside;
			return this;
		}

		public Builder setCenterMessage(boolean center) {
			this.centerMessage = center;
			return this;
		}

		public Builder setUnusedFlag(boolean unused) {
			return this;
		}

		public Builder setListener(OkCancelListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Returns an empty Builder with default values, not a copy of this one.
		 */
		public Builder newBuilder() {
			return new Builder();
		}
	}


    /**
     * Leaves line spacing at the layout default (-1), centers the message and gives focus to OK.
     */
    public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText, int okTextColor, CharSequence cancelText, int cancelTextColor,  boolean cancelable, boolean canceledOnTouchOutside, OkCancelListener listener) {
        this(message, title, okText, okTextColor, cancelText, cancelTextColor,  -1, -1, cancelable, canceledOnTouchOutside, true, false, listener);
    }

    /**
     * Same defaults as above, with an empty title.
     */
    public OkCancelDialog(CharSequence message, CharSequence okText, int okTextColor, CharSequence cancelText, int cancelTextColor, boolean cancelable, boolean canceledOnTouchOutside, OkCancelListener listener) {
        this(message, "", okText, okTextColor, cancelText, cancelTextColor, -1, -1, cancelable, canceledOnTouchOutside, true, false, listener);
    }
	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  int okTextColor, CharSequence cancelText, int cancelTextColor,
						  float lineSpacingAdd, float lineSpacingMult,
						  boolean cancelable, boolean canceledOnTouchOutside, boolean centerMessage,
						  boolean cancelFocused, OkCancelListener listener) {
		this.message = message;
		this.title = title;
		this.okText = okText;
		this.okTextColor = okTextColor;
		this.cancelText = cancelText;
		this.cancelTextColor = cancelTextColor;
		this.lineSpacingAdd = lineSpacingAdd;
		this.lineSpacingMult = lineSpacingMult;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.centerMessage = centerMessage;
		this.cancelFocused = cancelFocused;
		this.listener = listener;
	}
	/**
	 * Same as the other full constructor, but the title is always empty.
	 */
	public OkCancelDialog(CharSequence message, CharSequence okText,
						  int okTextColor, CharSequence cancelText, int cancelTextColor,
						  float lineSpacingAdd, float lineSpacingMult,
						  boolean cancelable, boolean canceledOnTouchOutside, boolean centerMessage,
						  boolean cancelFocused, OkCancelListener listener) {
		this.message = message;
		this.title = "";
		this.okText = okText;
		this.okTextColor = okTextColor;
		this.cancelText = cancelText;
		this.cancelTextColor = cancelTextColor;
		this.lineSpacingAdd = lineSpacingAdd;
		this.lineSpacingMult = lineSpacingMult;
		this.cancelable = cancelable;
		this.canceledOnTouchOutside = canceledOnTouchOutside;
		this.centerMessage = centerMessage;
		this.cancelFocused = cancelFocused;
		this.listener = listener;
	}
	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  float lineSpacingAdd, float lineSpacingMult,
						  boolean cancelable, boolean canceledOnTouchOutside, boolean centerMessage,
						  OkCancelListener listener) {
		// Delegates to the title-less full constructor, so the argument named title becomes the OK
		// button text and okText becomes the Cancel text, both in default colors. For example,
		// (msg, "Yes", "No", ...) gives OK "Yes" and Cancel "No", and the dialog title stays
		// empty.
		this(message, title, 0, okText, 0, lineSpacingAdd, lineSpacingMult, cancelable, canceledOnTouchOutside, centerMessage, false, listener);
	}

	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText, float lineSpacingAdd, float lineSpacingMult, boolean cancelable, boolean canceledOnTouchOutside, boolean centerMessage,boolean cancelFocused, OkCancelListener listener) {
		// Uses the same argument mapping as above: title fills the OK button and okText fills the
		// Cancel button.
		this(message, title, 0, okText, 0, lineSpacingAdd, lineSpacingMult, cancelable, canceledOnTouchOutside, centerMessage,cancelFocused , listener);
	}

	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  float lineSpacingAdd, float lineSpacingMult,
						  boolean cancelable,
						  OkCancelListener listener) {
		// Same mapping as above, and cancelable also sets canceledOnTouchOutside.
		this(message, title, 0, okText, 0, lineSpacingAdd, lineSpacingMult, cancelable, cancelable, true, false, listener);
	}

	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  boolean cancelable, boolean canceledOnTouchOutside, OkCancelListener listener) {
		// Same mapping as above, with the default line spacing and a centered message.
		this(message, title, 0, okText, 0, -1.f, -1.f, cancelable, canceledOnTouchOutside, true, false, listener);
	}

	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  boolean cancelable, boolean canceledOnTouchOutside, boolean centerMessage,
						  OkCancelListener listener) {
		this(message, title, 0, okText, 0, -1.f, -1.f,
				cancelable, canceledOnTouchOutside, centerMessage, false, listener);
	}

	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  boolean cancelable,
						  OkCancelListener listener) {
		// Same mapping as above, and cancelable also sets canceledOnTouchOutside.
		this(message, title, 0, okText, 0, -1.f, -1.f, cancelable, cancelable, true, false, listener);
	}

	public OkCancelDialog(CharSequence message, CharSequence title, CharSequence okText,
						  OkCancelListener listener) {
		// Same mapping as above, and the dialog can be cancelled by the back key and by touching
		// outside.
		this(message, title, 0, okText, 0, -1.f, -1.f, true, true, true, false, listener);
	}

	public OkCancelDialog(CharSequence message, boolean cancelable,
						  OkCancelListener listener) {
		// Uses fixed labels for the OK and Cancel buttons, and cancelable controls both ways of
		// cancelling.
		this(message, "确定", 0, "取消", 0, -1.f, -1.f, cancelable, cancelable, true, false, listener);
	}

	public OkCancelDialog(Builder builder) {
		this(builder.message, builder.title, builder.okText, builder.okTextColor, builder.cancelText,
				builder.cancelTextColor, builder.lineSpacingAdd, builder.lineSpacingMult,
				builder.cancelable, builder.canceledOnTouchOutside, builder.centerMessage, builder.cancelFocused, builder.listener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_ok_cancel_color_dialog;
	}

	@Override
	public void bindDialog(final Dialog dialog) {
		super.bindDialog(dialog);
		// Stops when there is no window, since every findView below would return null.
		if (!hasWindow()) return;

		dialog.setCancelable(cancelable);
		// Setting canceledOnTouchOutside to true also makes the platform dialog cancelable, even
		// if cancelable was false.
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

		//message
		TextView tvMessage = (TextView) findView(R.id.message);


		// For example, add 4 and mult 1.2 are applied, while leaving either at -1 keeps the
		// layout's spacing.
		if (lineSpacingAdd != -1 && lineSpacingMult != -1) {
			tvMessage.setLineSpacing(lineSpacingAdd, lineSpacingMult);
		}

		// A null or empty message leaves the layout's own text in place. The button texts below
		// work the same way.
		if (!TextUtils.isEmpty(message)) {
			tvMessage.setText(message);
		}
		if (centerMessage) {
			tvMessage.setGravity(Gravity.CENTER);
		} else {
			tvMessage.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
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
				// The dialog is dismissed before the callback runs. A null listener only closes
				// it.
				dialog.dismiss();
				if (listener != null) {
					listener.onOk();
				}
			}
		});

		//Cancel
		TextView cancel = (TextView) findView(R.id.btn_cancel);
		if (cancelTextColor != 0) {
			cancel.setTextColor(cancelTextColor);
		}
		if (!TextUtils.isEmpty(cancelText)) {
			cancel.setText(cancelText);
		}

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onCancel();
				}
			}
		});

        // Chosen once the views are set up. The show callback, delivered later, reads it through
        // getFocusView.
        if (cancelFocused) {
            focusView = cancel;
        } else {
            focusView = ok;
        }
	}

    @Override
    public View getFocusView() {
        return focusView;
    }
}
