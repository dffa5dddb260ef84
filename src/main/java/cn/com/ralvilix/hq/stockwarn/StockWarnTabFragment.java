/*
 * Hosts the alert ViewPager under a fixed TabLayout. onCreate reads loginType and custId from the
 * arguments. onViewCreated passes them to a StockWarnPagerAdapter built on the child fragment
 * manager before attaching it, so the pages are created with both values.
 */
package cn.com.ralvilix.hq.stockwarn;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.hq.R;

public final class StockWarnTabFragment extends Fragment {

    public ViewPager viewPager;
    TabLayout tabLayout;
    LoginType loginType;
    String custId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values must be in the arguments; getArguments returning null would fail here.
        loginType = (LoginType) getArguments().getSerializable("loginType");
        custId = getArguments().getString("custId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.stock_warn_first_fragment, container, false);

        viewPager = (ViewPager) v.findViewById(R.id.hqviewpager);
        tabLayout = (TabLayout) v.findViewById(R.id.hqtabs);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StockWarnPagerAdapter adapter = new StockWarnPagerAdapter(getChildFragmentManager(), getActivity());
        adapter.loginType = loginType;
        adapter.custId = custId;
        viewPager.setAdapter(adapter);
        // Keeps both pages alive while switching tabs.
        viewPager.setOffscreenPageLimit(2);

        // Tabs are built from the adapter pages, then each tab gets the adapter's custom view.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = adapter.createTabView(i);
            tab.setCustomView(tabView);

            // The first custom view is marked selected to match page 0, which is shown first.
            if (i == 0) {
                tabView.setSelected(true);
            }
        }
    }
}
