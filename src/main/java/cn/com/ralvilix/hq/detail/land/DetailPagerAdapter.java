/*
 * Backs a view pager over a list of StockItem pages, building one detail fragment per page, chosen
 * by the item's market type, and passing the item to it as the "item" argument. When the pager
 * makes a different page primary, the adapter records that fragment in currentItem, adds the stock
 * to RecentStocks and, for an HqDetailFragment, restores its selected tab. The list is held by
 * reference, not copied, and a null list counts as zero pages.
 */
package cn.com.ralvilix.hq.detail.land;

import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.device.RecentStocks;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.hq.HqDetailFragment;

import java.util.ArrayList;

public final class DetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fragment most recently made primary; compared by identity so the recent-stock and tab work
     * runs once per page change.
     */
    public android.support.v4.app.Fragment currentItem;
    private ArrayList<StockItem> items;

    public DetailPagerAdapter(android.support.v4.app.FragmentManager fragmentManager, ArrayList<StockItem> arrayList) {
        super(fragmentManager);
        this.items = arrayList;
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int i) {
        // A null entry in the list still gets a page: IndexLandFragment with a null "item"
        // argument.
        StockItem stockItem = this.items.get(i);
        android.support.v4.app.Fragment stockBsFragment = null;
        if (stockItem == null) {
            stockBsFragment = new IndexLandFragment();
        } else if (stockItem.isMainBoardStock() || stockItem.isGgtStock() || stockItem.isTreasuryRepo() ||
                stockItem.isBond() || stockItem.isB2HStock()) {
            stockBsFragment = new LandDetailFragment();
        } else if (stockItem.isIndex()) {
            stockBsFragment = new IndexLandFragment();
        } else if (stockItem.isHkStock() || stockItem.isB2HStock()) {
            stockBsFragment = new PankouHoldingHideFragment();
        } else if (stockItem.isFund()) {
            stockBsFragment = new FundNavChartFragment();
        } else if (stockItem.matchesType(MarketSection.FUND_CN_MONETARY)) {
            stockBsFragment = new FundYieldLandFragment();
        } else if (stockItem.isOpenFund()) {
            stockBsFragment = new FundOpenEndedLandFragment();
        } else if (stockItem.matchesType(MarketSection.FUND_SS_MONETARY)) {
            stockBsFragment = new FundMoneyMarketLandFragment();
        } else if (stockItem.isFuture()) {
            stockBsFragment = new StockPankouLandFragment();
        } else {
            stockBsFragment = new IndexLandFragment();
        }
        // A new fragment is built on every call; the pager state adapter decides when getItem is
        // called again.
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", stockItem);
        stockBsFragment.setArguments(bundle);
        return stockBsFragment;
    }

    @Override
    public final int getCount() {
        ArrayList<StockItem> list = this.items;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public final void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
        // The pager passes the object returned from getItem, so the cast to Fragment holds.
        android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) object;
        if (fragment != this.currentItem) {
            this.currentItem = fragment;
            // The position indexes the same list used by getItem, so the list must not shrink
            // between the two calls.
            StockItem stockItem = this.items.get(position);
            if (stockItem != null) {
                RecentStocks.add(stockItem.code, stockItem.name, stockItem.marketId, stockItem.typeId);
            }
            if (this.currentItem instanceof HqDetailFragment) {
                ((HqDetailFragment) this.currentItem).restoreSelectedTab();
            }
        }
        // The base call runs on every invocation, including repeated calls for the same fragment.
        super.setPrimaryItem(viewGroup, position, object);
    }
}
