/*
 * Keeps a TabLayout in step when a ViewPager's adapter is swapped. The new adapter is passed on,
 * together with the autoRefresh flag from setAutoRefresh, but only when the pager is the one the
 * layout currently holds.
 */
package com.duowan.yytvbase.tablayout;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

class AdapterChangeListener implements ViewPager.OnAdapterChangeListener {
    /**
     * False until setAutoRefresh is called.
     */
    private boolean autoRefresh; //是否自动刷新
    final TabLayout tabLayout;

    AdapterChangeListener(TabLayout _tabLayout) {
        tabLayout = _tabLayout;
    }

    /**
     * 适配器变更时回调，只处理与TabLayout绑定的ViewPager
     *
     * @param viewPager 当前ViewPager
     * @param oldAdapter 原适配器
     * @param newAdapter 新设置的适配器
     */
    @Override
    public void onAdapterChanged(@NonNull ViewPager viewPager, @Nullable PagerAdapter oldAdapter,
                                 @Nullable PagerAdapter newAdapter) {
        // An identity check, so events from a pager the layout is no longer bound to are ignored.
        if (tabLayout.viewPager == viewPager) {
            tabLayout.setPagerAdapter(newAdapter, autoRefresh);
        }
    }

    void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }
}
