/*
 * Rebuilds the TabLayout's tabs from its pager adapter whenever the adapter reports its data as
 * changed or invalidated, handling both events the same way.
 */
package com.duowan.yytvbase.tablayout;

import android.database.DataSetObserver;

class PagerAdapterObserver extends DataSetObserver {
    final TabLayout tabLayout;

    PagerAdapterObserver(TabLayout _tabLayout) {
        tabLayout = _tabLayout;
    }

    @Override
    public void onChanged() {
        tabLayout.populateFromPagerAdapter();
    }

    @Override
    public void onInvalidated() {
        tabLayout.populateFromPagerAdapter();
    }
}
