/*
 * Supplies one stock-detail page for each StockItem in the list. Each page is a new
 * StockDetailPortFragment that carries its item as the "item" parcelable argument.
 * FragmentStatePagerAdapter calls getItem when it needs a page and setPrimaryItem whenever the
 * shown page is set. The fragment last made primary is kept in a field, so the recent-list and tab
 * work runs once per change rather than on every call.
 */
package cn.com.ralvilix.hq.detail;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.com.ralvilix.device.RecentStocks;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.hq.HqDetailFragment;

import java.util.ArrayList;

public final class DetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference, not copied. Every position the pager passes must still be a valid index
     * here, or get throws.
     */
    private ArrayList<StockItem> stockList;

    /**
     * Null until the first setPrimaryItem call. It is compared by identity, so repeated calls for
     * the same page skip the work inside the if.
     */
    public StockDetailPortFragment primaryFragment;

    public DetailPagerAdapter(FragmentManager fragmentManager, ArrayList<StockItem> list) {
        super(fragmentManager);
        this.stockList = list;
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int position) {
        // A fresh fragment is built on each call, so the page's stock travels only in the
        // arguments bundle.
        android.support.v4.app.Fragment stockDetailPortFragment = new StockDetailPortFragment();
        StockItem stockItem = this.stockList.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", stockItem);
        stockDetailPortFragment.setArguments(bundle);
        return stockDetailPortFragment;
    }

    /**
     * Runs only when the primary page changes: it records the stock in the recent list and
     * restores the quote tab. object must be a StockDetailPortFragment.
     */
    @Override
    public final void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
        if (fragment != this.primaryFragment) {
            this.primaryFragment = (StockDetailPortFragment) fragment;
            StockItem stockItem = this.stockList.get(position);
            RecentStocks.add(stockItem.code, stockItem.name, stockItem.marketId, stockItem.typeId);
			StockDetailPortFragment portFragment = this.primaryFragment;
			// instanceof already rejects null, so this reads as: quoteFragment is an
			// HqDetailFragment.
			if (!(portFragment.quoteFragment == null || !(portFragment.quoteFragment instanceof HqDetailFragment))) {
                ((HqDetailFragment) portFragment.quoteFragment).restoreSelectedTab();
            }
        }
        // Runs on every call, whether or not the page changed, so the superclass keeps its own
        // primary-item handling in step.
        super.setPrimaryItem(viewGroup, position, object);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty.
        return this.stockList == null ? 0 : this.stockList.size();
    }
}
