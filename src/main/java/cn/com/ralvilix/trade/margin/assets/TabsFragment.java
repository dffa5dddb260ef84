/*
 * Shows the holdings and debts pager under a TabLayout. It builds an AssetsPagerAdapter in login
 * mode from this fragment's loginType and child fragment manager, then replaces each tab's view
 * with one made by the adapter.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.WrapContentHeightViewPager;

public final class TabsFragment extends RzrqAssetsBaseFragment {
    private TabLayout tabLayout;
    private WrapContentHeightViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rzrq_my_asstes_stock_fragment, parent, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        viewPager = (WrapContentHeightViewPager) view.findViewById(R.id.viewPager);

        viewPager.setFocusable(false);
        final AssetsPagerAdapter tabPagerAdapter =
                new AssetsPagerAdapter(getChildFragmentManager(), getContext(), loginType);
        viewPager.setAdapter(tabPagerAdapter);
        // A limit of 3 keeps every page of the three-page adapter alive once it is created, so
        // switching tabs does not recreate the debt lists.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);

        // Custom views are set after setupWithViewPager, which creates the tabs that getTabAt
        // returns; the first tab's view is marked selected so it starts with the selected look.
        for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = tabPagerAdapter.createTabView(i);
            tab.setCustomView(customView);
            if (i == 0) {
                customView.setSelected(true);
            }
        }
    }
}
