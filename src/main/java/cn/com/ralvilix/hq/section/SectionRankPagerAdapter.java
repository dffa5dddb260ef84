/*
 * Pager adapter for a section's two ranked stock lists. Tab 0 is titled rising leaders and uses
 * descending order; tab 1 is titled falling leaders and uses ascending order. Each page is a new
 * SectionStockListFragment whose bundle carries the sector-stocks category, the section id, the
 * sort order and a false isShowTitle flag.
 */
package cn.com.ralvilix.hq.section;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.widget.TabPagerAdapter;

/**
 * 领涨领跌用的tab pager adapter
 */
public final class SectionRankPagerAdapter extends TabPagerAdapter {

    private String sectionId;
    /**
     * Hold the last fragment created for each order, and each getItem call for that index
     * overwrites it.
     */
    private Fragment ascFragment;
    private Fragment descFragment;

    public SectionRankPagerAdapter(FragmentManager fm, Context context, String sectionId) {
        super(fm, context);
        this.titles = new String[]{"领涨股", "领跌股"};
        this.sectionId = sectionId;
    }

    @Override
    public final Fragment getItem(int index) {
        switch (index) {
            case 0:
                // Descending order goes with the rising tab and ascending order with the falling
                // tab, so the two pages differ only in orderType.
                descFragment = new SectionStockListFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("rankType", MarketCategory.SECTOR_STOCKS);
                bundle.putSerializable("sectionId", sectionId);
                bundle.putSerializable("orderType", SortOrder.DESCEND);
                bundle.putSerializable("isShowTitle", false);
                descFragment.setArguments(bundle);
                return descFragment;
            case 1:
                ascFragment = new SectionStockListFragment();
                bundle = new Bundle();
                bundle.putParcelable("rankType", MarketCategory.SECTOR_STOCKS);
                bundle.putSerializable("sectionId", sectionId);
                bundle.putSerializable("orderType", SortOrder.ASCEND);
                bundle.putSerializable("isShowTitle", false);
                ascFragment.setArguments(bundle);
                return ascFragment;
        }
        // Any index other than 0 or 1 yields null.
        return null;
    }
}
