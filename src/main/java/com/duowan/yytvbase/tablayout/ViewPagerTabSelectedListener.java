package com.duowan.yytvbase.tablayout;

import android.support.v4.view.ViewPager;

/**
 * Switches the provided ViewPager to the page of the selected tab.
 */
public class ViewPagerTabSelectedListener implements OnTabSelectedListener {
    private final ViewPager viewPager;

    public ViewPagerTabSelectedListener(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void onTabSelected(Tab tab) {
        // The tab's position is used directly as the page index, so tabs and pages must stay in
        // the same order.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(Tab tab) {
        // No-op
    }

    @Override
    public void onTabReselected(Tab tab) {
        // No-op
    }
}
