/*
 * Shows the market quota history chart under five period tabs. Selecting a tab installs a new
 * MarketLimitAdapter on the chart, with the tab position as its period. The listener is added only
 * after all tabs exist, so the first tab's initial selection does not reach onTabSelected. onStart
 * therefore installs a period-0 adapter when none exists yet. Each period switch reloads history
 * from scratch.
 */
package cn.com.ralvilix.hq.hksc;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.widget.MinutesView;

public final class MarketLimitChartFragment
        extends Fragment
        implements TabLayout.OnTabSelectedListener {

    private MinutesView chartView;
    private MarketLimitAdapter adapter;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A new adapter starts with no loaded history and offset 0. tab.getPosition() is passed as the
        // period.
        adapter = new MarketLimitAdapter(getContext(), tab.getPosition());
        chartView.setAdapter(adapter);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hksc_market_limit_chart_fragment, container, false);
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        chartView = (MinutesView) view.findViewById(R.id.chartView);
        // Tab order fixes the period index: 0 daily, 1 weekly, 2 monthly, 3 quarterly, 4 yearly.
        tabLayout.addTab(tabLayout.newTab().setText("每日"));
        tabLayout.addTab(tabLayout.newTab().setText("每周"));
        tabLayout.addTab(tabLayout.newTab().setText("每月"));
        tabLayout.addTab(tabLayout.newTab().setText("每季"));
        tabLayout.addTab(tabLayout.newTab().setText("每年"));
        tabLayout.addOnTabSelectedListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps the current adapter and its loaded data when the fragment restarts,
        // instead of resetting to period 0.
        if ( adapter == null ){
            adapter = new MarketLimitAdapter(getContext(), 0 );
            chartView.setAdapter(adapter);
        }
    }
}
