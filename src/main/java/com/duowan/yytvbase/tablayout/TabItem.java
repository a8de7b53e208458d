package com.duowan.yytvbase.tablayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.duowan.yytvbase.R;

/**
 * A view that can be used as the item for a {@link Tab}. This can be provided as a
 * <code>&lt;item&gt;</code> elements in a {@link TabLayout}.
 *
 *
 * @see Tab
 * @see Tab#setCustomView(View)
 *
 * @attr ref com.duowan.yytvbase.R.styleable#TabItem_android_text
 * @attr ref com.duowan.yytvbase.R.styleable#TabItem_android_icon
 * @attr ref com.duowan.yytvbase.R.styleable#TabItem_android_layout
 */
public final class TabItem extends View {
    /**
     * Read once in the constructor and never changed. The view only carries these attributes for
     * the TabLayout to read.
     */
    final CharSequence text; //android:text字符序列
    final Drawable icon; //android:icon图标
    final int customLayout; //android:layout

    // ===========================================================
    // Constructors
    // ===========================================================

    public TabItem(Context context) {
        this(context, null);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray must be recycled after its values are read, which is done below once all
        // three are taken.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabItem);
        text = a.getText(R.styleable.TabItem_android_text);
        icon = a.getDrawable(R.styleable.TabItem_android_icon);
        // 0 means no custom layout was given.
        customLayout = a.getResourceId(R.styleable.TabItem_android_layout, 0);
        a.recycle();
    }
}
