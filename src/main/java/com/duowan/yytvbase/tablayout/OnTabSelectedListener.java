package com.duowan.yytvbase.tablayout;

/**
 * 实现对tab的选中、再次选中和未选中3中状态的监听
 *
 */
public interface OnTabSelectedListener {
    /**
     * Called when a tab enters the selected state.
     *
     * @param tab The tab that was selected
     */
    void onTabSelected(Tab tab);

    /**
     * Called when a tab exits the selected state.
     *
     * @param tab The tab that was unselected
     */
    void onTabUnselected(Tab tab);

    /**
     * Called when a tab that is already selected is chosen again by the user.
     *
     * @param tab The tab that was reselected.
     */
    void onTabReselected(Tab tab);
}
