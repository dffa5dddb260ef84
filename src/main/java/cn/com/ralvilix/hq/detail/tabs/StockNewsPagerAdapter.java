/*
 * Builds the stock news tab pages by position: news, then announcements, then research or a bond
 * profile, then a talent list. Titles are set for main-board stocks (four) and for bonds (three).
 * Each page it creates or reattaches is reported to the host through onItemAction, and each
 * destroyed page is cleared with onIndexChanged, so the host can track which ToggleListener sits
 * at each position.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.ItemActionListener;
import cn.com.ralvilix.hq.detail.ToggleListener;
import cn.com.ralvilix.hq.detail.financial.StockInfoFragment;
import cn.com.ralvilix.f.f.cache.NewsType;
import cn.com.ralvilix.widget.FragmentTabPagerAdapter;

public final class StockNewsPagerAdapter extends FragmentTabPagerAdapter {

    private StockItem stock;
    private int count;
    private ItemActionListener host;

    public StockNewsPagerAdapter(ItemActionListener listener, StockItem stock, FragmentManager fm, Context context) {
        super(fm, context);
        this.stock = stock;
        // Each list page asks for at most 5 items and shows at most 5 rows.
        this.count = 5;
        // Other kinds of stock keep whatever titles FragmentTabPagerAdapter sets.
        if (this.stock.isMainBoardStock()) {
            this.titles = new String[]{"新闻", "公告", "研报", "观点"};
        } else if (this.stock.isBond()) {
            this.titles = new String[]{"新闻", "公告", "简况"};
        }
        this.host = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = NewsListFragment.newInstance(stock.code, NewsTypes.typeOf(stock), count);
                break;
            case 1:
                fragment = NewsListFragment.newInstance(stock.code, NewsTypes.announcementTypeOf(stock), count);
                break;
            case 2: {
                // Position 2 is a research list for main-board stocks and a profile page for
                // bonds; for any other kind it stays null.
                if (stock.isMainBoardStock()) {
                    fragment = NewsListFragment.newInstance(stock.code, InfoType.RESEARCH, count);
                } else if (stock.isBond()) {
                    fragment = StockInfoFragment.newInstance(stock.code, NewsType.ZQJK);
                }
                break;
            }
            case 3: {
                fragment = TalentFragment.newInstance(stock.code, R.layout.stock_talent_list_fragment, count);
                break;
            }
            default:
                break;
        }
        // Every page built here is cast to ToggleListener, so each page type must implement it.
        if (fragment != null) {
            // 先通知创建
            host.onItemAction((ToggleListener) fragment, position);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // This also covers pages the FragmentManager reattaches without calling getItem, so a page
        // is registered again after being destroyed; a new page triggers the same call twice, and
        // the second call only rewrites the same slot.
        host.onItemAction((ToggleListener) fragment, position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Clears the host's slot for this position once the page is gone.
        host.onIndexChanged(position);
    }
}
