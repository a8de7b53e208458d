package com.duowan.yytvbase.tablayout;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.content.res.AppCompatResources;
import android.view.LayoutInflater;
import android.view.View;

/**
 *
 * 提供tab对象，封装tab的属性和状态
 *
 * 控制tab相关的属性，如Icon、text、视图布局、文本提示和选中等等
 */
public final class Tab {

    /**
     * An invalid position for a tab.
     */
    public static final int INVALID_POSITION = -1;

    private Drawable icon; //与Tab对应的Icon
    private CharSequence text; //显示给用户的文本
    private CharSequence contentDescription; //tab提示文本，主要用于无障碍
    private View customView; //自定义布局
    /**
     * Stays INVALID_POSITION until the TabLayout assigns an index through setPosition.
     */
    private int position = INVALID_POSITION; //tab的位置

    TabLayout parent; //标签容器

    TabLayout.TabView view; //标签子视图

    private Object tag;

    /**
     * Only code in this package can create tabs.
     */
    Tab() {
    }

    /**
     * 返回用于存储标记的设置的标签对象。
     *
     * @return 用户数据保存在此选项卡或空如果没有
     */
    public @Nullable Object getTag() {
        return tag;
    }

    /**
     * 可以使用此方法来存储自定义数据控制 {@link Tab} 对象
     *
     * @param tag 自定义数据将存储在此选项卡
     *
     * @return instance，用于链式调用
     */
    public @NonNull Tab setTag(@Nullable Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 返回该选项卡显示的自定义视图，如果没有设置自定义视图则返回null.
     *
     * @return the custom view for this Tab or null.
     */
    public @Nullable View getCustomView() {
        return customView;
    }

    /**
     * Set the custom view to be used for this tab.
     * @param view Custom view to be used for this tab.
     *             tab的自定义展示视图。
     * @return instance for chaining.
     */
    public @NonNull Tab setCustomView(@Nullable View view) {
        customView = view;
        updateView();
        return this;
    }

    /**
     * Set the custom view to a inflated layout resource to be used for this tab.
     * @param resId A layout resource to inflate and use as a custom tab view
     *              自定义布局id
     * @return instance for chaining.
     */
    public @NonNull Tab setCustomView(@LayoutRes int resId) {
        // Requires the tab's view to be set. The layout is inflated with view as the parent for
        // layout params but is not attached to it.
        final LayoutInflater inflater = LayoutInflater.from(view.getContext());
        return setCustomView(inflater.inflate(resId, view, false));
    }

    /**
     * Return the icon associated with this tab.
     *
     * @return 这个选项卡的图标或空如果没有
     */
    public @Nullable Drawable getIcon() {
        return icon;
    }

    /**
     * Return the current position of this tab in the tab layout.
     *
     * @return 位置值（索引）（或{@link #INVALID_POSITION }如果此选项卡未附加到TabLayout）
     */
    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * 返回此选项卡的文本
     *
     * @return 此选项卡的文本或空如果没有
     */
    public @Nullable CharSequence getText() {
        return text;
    }

    /**
     * 分配此选项卡的图标
     *
     * @param icon 与此选项卡关联的图标。
     *
     * @return 实例用于链接
     */
    public @NonNull Tab setIcon(@Nullable Drawable icon) {
        this.icon = icon;
        updateView();
        return this;
    }

    /**
     * Set the icon displayed on this tab.
     *
     * @param resId A resource ID referring to the icon that should be displayed on this tab
     * @return instance for chaining
     */
    public @NonNull Tab setIcon(@DrawableRes int resId) {
        // Resource overloads need parent for a Context, so they throw until the tab is added to a
        // TabLayout. The Drawable and CharSequence overloads work at any time.
        if (parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        return setIcon(AppCompatResources.getDrawable(parent.getContext(), resId));
    }

    /**
     * Assign a text label to this tab.
     * @param text The text label to assign to this tab
     *             文本标签
     * @return instance for chaining 实例用于链接
     */
    public @NonNull Tab setText(@Nullable CharSequence text) {
        this.text = text;
        updateView();
        return this;
    }

    /**
     * Set the text displayed on this tab.
     *
     * @param resId A resource ID referring to the text that should be displayed on this tab
     * @return instance for chaining
     */
    public @NonNull Tab setText(@StringRes int resId) {
        if (parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        return setText(parent.getResources().getText(resId));
    }

    /**
     * Select this tab. Only valid if the tab has been added to a TabLayout.
     */
    public void select() {
        if (parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        parent.selectTab(this);
    }

    /**
     * @return true 当前选中的tab
     */
    public boolean isSelected() {
        if (parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        // Compares by position only, so this is true only once setPosition has given this tab its
        // index.
        return parent.getSelectedTabPosition() == position;
    }

    /**
     *
     * 可以使用此方法来设置一个唯一的内容描述选项卡
     *
     * @param resId A resource ID referring to the description text
     *              内容描述文本
     * @return instance for chaining
     */
    public @NonNull Tab setContentDescription(@StringRes int resId) {
        if (parent == null) {
            throw new IllegalArgumentException("Tab not attached to a TabLayout");
        }
        return setContentDescription(parent.getResources().getText(resId));
    }

    /**
     * Sets a description of this tab's content for use in accessibility support.
     *
     * @param contentDesc Description of this tab's content
     * @return instance for chaining
     */
    public @NonNull Tab setContentDescription(@Nullable CharSequence contentDesc) {
        contentDescription = contentDesc;
        updateView();
        return this;
    }

    /**
     * Gets a brief description of this tab's content for use in accessibility support.
     *
     * @return Description of this tab's content
     */
    public @Nullable CharSequence getContentDescription() {
        return contentDescription;
    }

    /**
     * Setters refresh the bound TabView at once. Before a view is bound, the value is only stored.
     */
    void updateView() {
        if (view != null) {
            view.update();
        }
    }

    /**
     * Returns the tab to its detached state. Position goes back to INVALID_POSITION, and no
     * references to the layout, view, custom view or user data are kept.
     */
    void reset() {
        parent = null;
        view = null;
        tag = null;
        icon = null;
        text = null;
        contentDescription = null;
        position = INVALID_POSITION;
        customView = null;
    }
}
