/*
 * Hosts a tab bar and a wrap-height pager for one stock, read from the "stock" argument, and tells
 * the selected page when to load. DetailPagerAdapter registers each page in toggleListeners by
 * position and removes it on destroy. Page selection, becoming visible, resuming while visible, or
 * an outside call to notifyCurrentToggled then looks up the page and calls onToggled on it.
 */
package cn.com.ralvilix.hq.detail.financial;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.ItemActionListener;
import cn.com.ralvilix.hq.detail.ToggleListener;
import cn.com.ralvilix.widget.WrapContentHeightViewPager;

public final class DetailTabsFragment extends android.support.v4.app.Fragment
        implements ViewPager.OnPageChangeListener, ItemActionListener {
    private StockItem stockItem;
    private TabLayout tabLayout;
    private WrapContentHeightViewPager viewPager;
    /**
     * Maps a page position to that page's toggle callback; an entry exists only between the
     * adapter creating that page and destroying it.
     */
    private final SparseArray<ToggleListener> toggleListeners = new SparseArray<>();

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onItemAction(ToggleListener listener, int position) {
        toggleListeners.put(position, listener);
    }

    public final void notifyCurrentToggled(boolean pullRefresh) {
        if (getContext() == null) {
            return;
        }
        // Picks the page from the tab bar's selection, not the pager's current item; pullRefresh
        // is passed through so a manual refresh can reload a page that already has data.
        int index = tabLayout.getSelectedTabPosition();
        ToggleListener toggle = toggleListeners.get(index);
        if (toggle != null) {
            toggle.onToggled(pullRefresh);
        }
    }

    @Override
    public final void onIndexChanged(int index) {
        toggleListeners.remove(index);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stockItem = (StockItem) getArguments().getParcelable("stock");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.stock_info_fragment, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        viewPager = (WrapContentHeightViewPager) view.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Loads the current page on resume only when this fragment is the one shown to the user.
        if (getUserVisibleHint()) {
            notifyCurrentToggled(false);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DetailPagerAdapter adapter = new DetailPagerAdapter(
                this, stockItem, getChildFragmentManager(), getContext()
        );
        viewPager.setAdapter(adapter);
        int tabSize = adapter.getCount();
        // Keeps up to tabSize pages alive on each side of the current one, so every tab of the
        // stock stays created and keeps its entry in toggleListeners.
        viewPager.setOffscreenPageLimit(tabSize);
        TabLayout layout = tabLayout;
        layout.setupWithViewPager(viewPager);
        layout.setTabMode(TabLayout.MODE_FIXED);
        for (int i = 0; i < layout.getTabCount(); i++) {
            TabLayout.Tab tab = layout.getTabAt(i);
            View tabView = adapter.createTabView(i);
            tab.setCustomView(tabView);
            // Custom views start unselected, so the first one is marked selected to match the
            // initial page.
            if (i == 0) {
                tabView.setSelected(true);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        ToggleListener toggle = toggleListeners.get(position);
        if (toggle != null) {
            toggle.onToggled(false);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // Read before super updates the hint, so the notify fires only on a change from hidden to
        // visible and not on repeated true calls.
        boolean needNotify = !getUserVisibleHint() && isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (needNotify) {
            notifyCurrentToggled(false);
        }
    }
}
