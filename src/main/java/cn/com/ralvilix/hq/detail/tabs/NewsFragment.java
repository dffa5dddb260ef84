/*
 * Hosts the stock news tabs: a TabLayout bound to a WrapContentHeightViewPager filled by
 * StockNewsPagerAdapter. A "more" view opens the full list for the selected tab through the host's
 * OnNewsMoreClickListener. The offscreen limit equals the page count, so all pages are kept alive.
 * The adapter reports pages into the inherited fragments array, and selecting a page asks that
 * page to load as a non-user action.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.ToggleListener;
import cn.com.ralvilix.widget.WrapContentHeightViewPager;

public final class NewsFragment extends BaseNewsFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private TabLayout tabLayout;
    private WrapContentHeightViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Three slots, so a fourth page at position 3, when present, is not registered and is not
        // refreshed through this array.
        fragments = new ToggleListener[3];
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.stock_news_fragment, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super inflates through createContentView and sets moreView, which the click listener
        // below relies on.
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        tabLayout = contentView.findViewById(R.id.tablayout);
        viewPager = contentView.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        moreView.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected int getCurrentItem() {
        return tabLayout.getSelectedTabPosition();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StockNewsPagerAdapter adapter = new StockNewsPagerAdapter(this, stock, getChildFragmentManager(), getContext());
        viewPager.setAdapter(adapter);
        int pageCount = adapter.getCount();
        // While all pages stay within the offscreen limit, switching tabs destroys none of them,
        // so their registrations in fragments stay in place.
        viewPager.setOffscreenPageLimit(pageCount);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Custom tab views replace the default ones; the first one is marked selected here to
        // match the initial tab 0.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabContentView = adapter.createTabView(i);
            tab.setCustomView(tabContentView);
            if (i == 0) {
                tabContentView.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (moreListener != null) {
            // Tab positions map to categories: 0 is news for this kind of stock, 1 is
            // announcements, 2 is research, and 3 is the talent list; for a bond, position 2 is
            // the profile page.
            switch (tabLayout.getSelectedTabPosition()) {
                case 0:
                    moreListener.onMoreClick(NewsTypes.typeOf(stock));
                    break;
                case 1:
                    moreListener.onMoreClick(NewsTypes.announcementTypeOf(stock));
                    break;
                case 2:
                    moreListener.onMoreClick(InfoType.RESEARCH);
                    break;
                case 3:
                    moreListener.onTalentMoreClick();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position >= 0 && position < fragments.length && fragments[position] != null) {
            fragments[position].onToggled(false);
        }

        // Only bonds hide the more view, and only on their profile tab at position 2; for other
        // stocks its visibility is not changed here.
        if (stock.isBond()) {
            if (position == 2) {
                // 债券 简况
                moreView.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

}
