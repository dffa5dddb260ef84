/*
 * Money-market fund page with a prices header, a strip of period tabs and a yield chart. Each tab
 * stands for one of four Periods; selecting a tab stores tabIndex and asks a PeriodLoader for that
 * period's months. onResult pushes the publish date, prices and yield data back to the views.
 * onStart creates the loader from stockItem.code and loads the current tab only when the page is
 * visible. onSaveInstanceState and onActivityCreated keep the tab position across recreation, and
 * the host must implement OnStockHqListener so the history row can open history.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.hq.detail.prices.StockPricesView;
import cn.com.ralvilix.hq.widget.datevalue.FundYieldView;

import java.util.EnumMap;

public final class MoneyMarketFragment extends BaseHqFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, PeriodLoader.ResultListener, Refreshable {
    /**
     * Order matters: tab position i maps to periods[i], so tab 0 is Month and tab 3 is Year.
     */
    protected static final Period[] periods;
    private StockHqFragment.OnStockHqListener listener;
    private StockPricesView stockPrices;
    private TabLayout tabLayout;
    private FundYieldView yieldView;
    private ViewGroup historyView;
    private PeriodLoader loader;
    /**
     * Index into periods of the selected tab; it stays 0 until a tab is restored or chosen.
     */
    private int tabIndex;

    public MoneyMarketFragment() {
    }

    private void selectTab(int position) {
        this.tabIndex = position;
        Period period = periods[this.tabIndex];
        // Before onStart has created the loader, only tabIndex is updated, and onStart then loads
        // that index.
        if (this.loader != null) {
            this.loader.loadMonths(period.month);
        }

    }

    public final void onResult(EnumMap<StockField, Object> ext, MoneyMarketData data) {
        // Expects ext to carry PUBLISH_DATE; showPublishDate displays it only while the fragment
        // is visible.
        super.showPublishDate(ext.get(StockField.PUBLISH_DATE).toString());
        this.stockPrices.updatePrices(ext);
        this.yieldView.setData(data);
    }

    public final void onTabSelected(TabLayout.Tab tab) {
        this.selectTab(tab.getPosition());
    }

    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    public final void onTabReselected(TabLayout.Tab tab) {
    }

    public final void onRefresh() {
        if (this.loader != null) {
            Period period = periods[this.tabIndex];
            this.loader.refreshMonths(period.month);
        }

    }

    public final void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        Bundle tabState = null;
        // Saved state takes precedence over the arguments bundle. Both are read with the
        // TAB_POSITION/TAB_POS layout that onSaveInstanceState writes.
        if (state != null) {
            tabState = state.getBundle("TAB_POSITION");
        } else if (getArguments() != null) {
            tabState = getArguments().getBundle("TAB_POSITION");
        }

        if (tabState != null) {
            int position = tabState.getInt("TAB_POS", 0);
            // Selecting the tab keeps the strip in step with the restored index before the loader
            // is asked for that period.
            this.tabLayout.getTabAt(position).select();
            this.selectTab(position);
        } else {
            this.selectTab(0);
        }

    }

    public final void onAttach(Context ctx) {
        super.onAttach(ctx);

        try {
            this.listener = (StockHqFragment.OnStockHqListener)ctx;
        } catch (Exception e) {
            throw new ClassCastException(ctx.toString() + "must implements StockHqFragment.OnStockHqListener");
        }
    }

    public final void onClick(View view) {
        if (view == this.historyView) {
            this.listener.openHistory(this.stockItem);
        }

    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fund_money_market_fragment, container, false);
        this.stockPrices = (StockPricesView)view.findViewById(R.id.stockPrices);
        this.stockPrices.bindStock(this.stockItem, null);
        this.tabLayout = (TabLayout)view.findViewById(R.id.tabLayout);
        this.yieldView = (FundYieldView)view.findViewById(R.id.yieldView);
        this.historyView = (ViewGroup)view.findViewById(R.id.yieldHistory);
        this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabLayout tabs = this.tabLayout;
        Period[] allPeriods = periods;
        int index = 0;

        for(int count = allPeriods.length; index < count; ++index) {
            Period period = allPeriods[index];
            TabLayout.Tab tab = tabs.newTab();
            // Each tab title is the period name followed by the same suffix that ChartPeriod.Yield
            // uses as its name.
            String title = period.mName + "收益";
            tab.setText(title);
            tabs.addTab(tab);
        }

        this.tabLayout.setOnTabSelectedListener(this);
        this.historyView.setOnClickListener(this);
        return view;
    }

    public final void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to the host activity.
        this.listener = null;
    }

    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle tabState = new Bundle();
        tabState.putInt("TAB_POS", this.tabIndex);
        outState.putBundle("TAB_POSITION", tabState);
    }

    public final void onStart() {
        super.onStart();
        // Created once. A null stockItem leaves the loader null, so every later load and refresh
        // is skipped.
        if (this.loader == null && this.stockItem != null) {
            this.loader = new PeriodLoader(this.stockItem.code, this);
        }

        if (this.loader != null && this.getUserVisibleHint()) {
            Period period = periods[this.tabIndex];
            this.loader.loadMonths(period.month);
        }

    }

    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isResumed guard leaves hints that arrive before resume to the load in onStart.
        if (this.loader != null && isVisibleToUser && this.isResumed()) {
            Period period = periods[this.tabIndex];
            this.loader.loadMonths(period.month);
        }

    }

    static {
        // Four entries, matching the four tabs built in onCreateView.
        periods = new Period[]{Period.Month, Period.Quarter, Period.HalfYear, Period.Year};
    }
}
