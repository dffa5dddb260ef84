/*
 * Pager adapter that maps a stock's tabs to StockInfoFragment pages, each loading one NewsType,
 * and reports pages to an ItemActionListener so the host can toggle them. Main-board stocks get
 * three tabs and funds get two. getItem and instantiateItem register a page with the listener by
 * position, and destroyItem unregisters it.
 */
package cn.com.ralvilix.hq.detail.financial;

import android.content.Context;
import android.view.ViewGroup;

import cn.com.ralvilix.f.f.cache.NewsType;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.ItemActionListener;
import cn.com.ralvilix.hq.detail.ToggleListener;
import cn.com.ralvilix.widget.FragmentTabPagerAdapter;

public final class DetailPagerAdapter extends FragmentTabPagerAdapter {

    private StockItem stockItem;
    private ItemActionListener listener;

    public DetailPagerAdapter(ItemActionListener listener, StockItem stockItem,
                              android.support.v4.app.FragmentManager fragmentManager, Context context) {
        super(fragmentManager, context);
        this.stockItem = stockItem;
        // For a stock that is neither kind, titles is left as the superclass set it.
        if (stockItem.isMainBoardStock()) {
            this.titles = new String[]{"公司简况", "财务分析", "股本股东"};
        } else if (stockItem.isFundOrMonetary()) {
            this.titles = new String[]{"基金简况", "资产配置"};
        }
        this.listener = listener;
    }

    @Override
    public final android.support.v4.app.Fragment getItem(int position) {
        // Stays null for a position outside the tab set of the stock's kind, e.g. position 2 for a
        // fund, and then the listener is not told.
        StockInfoFragment fragment = null;
        if (stockItem.isMainBoardStock()) {
            switch (position) {
                case 0:
                    fragment = StockInfoFragment.newInstance(stockItem.code, NewsType.GSJK);
                    break;
                case 1:
                    fragment = StockInfoFragment.newInstance(stockItem.code, NewsType.CWFX);
                    break;
                case 2:
                    fragment = StockInfoFragment.newInstance(stockItem.code, NewsType.GBGD);
                    break;
            }
        } else if (stockItem.isFundOrMonetary()) {
            switch (position) {
                case 0:
                    fragment = StockInfoFragment.newInstance(stockItem.code, NewsType.JJJK);
                    break;
                case 1:
                    fragment = StockInfoFragment.newInstance(stockItem.code, NewsType.ZCPZ);
                    break;
            }
        }
        if (fragment != null) {
            listener.onItemAction(fragment, position);
        }
        return fragment;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        // Registers whatever the superclass returns, so that object must implement ToggleListener
        // or the cast throws ClassCastException.
        listener.onItemAction((ToggleListener) item, position);
        return item;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Tells the listener that the page at this position is gone; DetailTabsFragment then drops
        // that position's toggle entry.
        listener.onIndexChanged(position);
    }
}
