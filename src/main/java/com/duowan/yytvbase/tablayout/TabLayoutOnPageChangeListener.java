package com.duowan.yytvbase.tablayout;

import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

/**
 * A {@link ViewPager.OnPageChangeListener} class which contains the
 * necessary calls back to the provided {@link TabLayout} so that the tab position is
 * kept in sync.
 *
 *
 * <p>This class stores the provided TabLayout weakly, meaning that you can use
 * {@link ViewPager#addOnPageChangeListener(ViewPager.OnPageChangeListener) addOnPageChangeListener(onPageChangeListener)}
 * without removing the listener and not cause a leak.
 */
public class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
    //弱引用的WeakReference避免了内存泄露
    private final WeakReference<TabLayout> tabLayoutRef;

    /**
     * The last two scroll states together tell a drag from a programmatic jump. SETTLING after
     * DRAGGING follows a fling, and SETTLING after IDLE follows setCurrentItem.
     */
    private int previousScrollState;
    private int scrollState;

    /**
     * Create a new TabLayoutOnPageChangeListener.
     *
     * @param tabLayout the TabLayout to which events should be dispatched.
     */
    public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
        tabLayoutRef = new WeakReference<>(tabLayout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //共有IDLE（空闲）、DRAGGING（正在拖动）、SETTLING（正在归位）三种状态
        previousScrollState = scrollState;
        scrollState = state;
    }
    /**
     * position             : 当前第几页，从0开始
     * positionOffset       : 当前页面偏移的百分比
     * positionOffsetPixels ：当前页面偏移的像素位置
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The TabLayout may have been collected. In that case events are ignored.
        final TabLayout tabLayout = tabLayoutRef.get();
        if (tabLayout != null) {
            // Only update the text selection if we're not settling, or we are settling after
            // being dragged
            final boolean updateText = scrollState != ViewPager.SCROLL_STATE_SETTLING
                || previousScrollState == ViewPager.SCROLL_STATE_DRAGGING;
            // Update the indicator if we're not settling after being idle.
            final boolean updateIndicator = !(scrollState == ViewPager.SCROLL_STATE_SETTLING
                && previousScrollState == ViewPager.SCROLL_STATE_IDLE);
            tabLayout.setScrollPosition(position, positionOffset, updateText, updateIndicator);
        }
    }

    @Override
    public void onPageSelected(int position) {
        final TabLayout tabLayout = tabLayoutRef.get();
        // Skips a tab that is already selected, and a page index beyond the tab count, for example
        // when the adapter has more pages than tabs.
        if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
            && position < tabLayout.getTabCount()) {
            // Moves the indicator here only when no scroll will animate it: the pager is idle, or
            // it is jumping straight from idle.
            final boolean updateIndicator = scrollState == ViewPager.SCROLL_STATE_IDLE
                || (scrollState == ViewPager.SCROLL_STATE_SETTLING
                && previousScrollState == ViewPager.SCROLL_STATE_IDLE);
            tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator);
        }
    }

    /**
     * Clears the scroll history so stale states do not affect updateText or updateIndicator.
     */
    void reset() {
        scrollState = ViewPager.SCROLL_STATE_IDLE; //0
        previousScrollState = ViewPager.SCROLL_STATE_IDLE; //0
    }
}
