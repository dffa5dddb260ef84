/*
 * Pager adapter with one stock list page per market category in RANK_TYPES, each titled by the
 * category's name. Every page is a new StockListFragment that is told its category through the
 * rankType argument.
 */
package cn.com.ralvilix.hq.section;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.hq.list.StockListFragment;
import cn.com.ralvilix.widget.TabPagerAdapter;

public final class SectionPagerAdapter extends TabPagerAdapter {
    /**
     * Array order is tab order: position i maps to RANK_TYPES[i] for both the title and the page.
     */
    private static final MarketCategory[] RANK_TYPES = {
            MarketCategory.OVERVIEW, MarketCategory.INDUSTRY, MarketCategory.CONCEPT,
            MarketCategory.REGION, MarketCategory.CSRC
    };

    SectionPagerAdapter(FragmentManager fm, Context context) {
        super(fm, context);
        this.context = context;

        int len = RANK_TYPES.length;
        titles = new String[len];

        for (int i = 0; i < len; i++) {
            titles[i] = RANK_TYPES[i].name;
        }
    }

    @Override
    public final Fragment getItem(int position) {
        StockListFragment fragment = new StockListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("rankType", RANK_TYPES[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Calls onResume again on the current fragment to rerun its resume work, and does nothing
     * while no fragment is current.
     */
    public final void refresh() {
        if (currentFragment != null) {
            currentFragment.onResume();
        }
    }
}
