/*
 * Yield variant of StockHqFragment for funds, with Yield in place of the five-day chart tab. When
 * Yield is active, createRotateLayout inflates a yield chart with term tabs into chartStub once
 * and returns its FundYieldView as the rotate host. One PeriodLoader for "code.marketId" supplies
 * both the chart data and extra fields, which showSummary merges into each quote map. The chosen
 * term index is saved to and read from HqPreferences, separately from the NAV period index.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.datevalue.FundYieldView;

import java.util.EnumMap;
import java.util.EnumSet;

public final class YieldFragment extends StockHqFragment implements PeriodLoader.ResultListener {
    private static final ChartPeriod[] periods;
    /**
     * Quote fields handed to the base class through getFields.
     */
    private static final EnumSet<StockField> fields;
    private EnumMap<StockField, Object> extraParams;
    private FundYieldView yieldView;
    private View yieldContainer;
    private TabLayout termTab;
    private ViewGroup historyView;
    /**
     * Index into the inherited reportPeriods for the yield chart's term tabs.
     */
    private int termIndex;
    private PeriodLoader yieldLoader;

    public YieldFragment() {
    }

    final void selectTerm(int position) {
        this.termIndex = position;
        HqPreferences.saveIntervalIndex(this.termIndex);
        this.ensureLoader();
        // Only a resumed fragment loads; otherwise onResume loads the current index later.
        if (this.yieldLoader != null && this.isResumed()) {
            this.yieldLoader.loadMonths(reportPeriods[this.termIndex].month);
        }

    }

    private void ensureLoader() {
        if (this.yieldLoader == null && this.stockItem != null) {
            String symbol = this.stockItem.code;
            // The symbol is the code and marketId joined by a dot; for example, code "000001" with
            // market "2" gives "000001.2".
            symbol += "." + stockItem.marketId;
            this.yieldLoader = new PeriodLoader(symbol, this);
        }

    }

    public final void onResult(EnumMap<StockField, Object> ext, MoneyMarketData data) {
        // yieldView stays null until the Yield chart is inflated, but ext is still stored so
        // summaries gain the extra fields.
        if (this.yieldView != null) {
            this.yieldView.setData(data);
        }

        // A non-null extraParams also stops onResume and setUserVisibleHint from loading again.
        this.extraParams = ext;
    }

    public final void showSummary(EnumMap<StockField, Object> quotes) {
        if (this.extraParams != null) {
            // putAll replaces entries with the same key, so the loader's fields win over quote
            // fields.
            quotes.putAll(this.extraParams);
        }

        super.showSummary(quotes);
    }

    public final EnumSet<StockField> getFields() {
        return fields;
    }

    public final ChartPeriod[] getPeriods() {
        return periods;
    }

    public final void restoreSelectedTab() {
        super.restoreSelectedTab();
        this.termIndex = HqPreferences.loadIntervalIndex();
    }

    public final void onRefresh() {
        super.onRefresh();
        // Position 1 of periods is Yield, so the yield data is refreshed only while that chart tab
        // is selected.
        if (this.tabLayout.getSelectedTabPosition() == 1) {
            Period period = reportPeriods[this.termIndex];
            if (this.yieldLoader != null) {
                this.yieldLoader.refreshMonths(period.month);
            }
        }

    }

    protected final RotateButtonHost createRotateLayout() {
        RotateButtonHost rb = super.createRotateLayout();
        if (this.getTab() == ChartPeriod.Yield) {
            // The yield chart is built and wired once; later calls only reselect the saved term
            // and show the view again.
            if (this.yieldContainer == null) {
                this.chartStub.setLayoutResource(R.layout.fund_yield_chart);
                this.yieldContainer = this.chartStub.inflate();
                View root = this.yieldContainer;
                this.yieldView = (FundYieldView)root.findViewById(R.id.yieldView);
                this.termTab = (TabLayout)root.findViewById(R.id.termTab);
                this.historyView = (ViewGroup)root.findViewById(R.id.history);
                this.termTab.setTabMode(TabLayout.MODE_FIXED);
                TabLayout tabs = this.termTab;
                Period[] allPeriods = reportPeriods;
                int index = 0;

                for(int count = allPeriods.length; index < count; ++index) {
                    Period period = allPeriods[index];
                    TabLayout.Tab tab = tabs.newTab();
                    tab.setText(period.mName);
                    tabs.addTab(tab);
                }

                this.termTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    public final void onTabUnselected(TabLayout.Tab tab) {
                    }

                    public final void onTabReselected(TabLayout.Tab tab) {
                    }

                    public final void onTabSelected(TabLayout.Tab tab) {
                        YieldFragment.this.selectTerm(tab.getPosition());
                    }
                });
                this.historyView.setOnClickListener(this);
            }

            // Reading the saved index back keeps termIndex, the tab strip and the loader in
            // agreement each time the chart is shown.
            this.termIndex = HqPreferences.loadIntervalIndex();
            this.termTab.getTabAt(this.termIndex).select();
            this.selectTerm(this.termIndex);
            this.yieldContainer.setVisibility(View.VISIBLE);
            // While Yield is active, the yield chart replaces the host returned by the base class.
            rb = this.yieldView;
        } else if (this.yieldContainer != null) {
            this.yieldContainer.setVisibility(View.GONE);
        }

        return rb;
    }

    public final void onClick(View view) {
        if (view == this.historyView) {
            this.hqListener.openHistory(this.stockItem);
        } else {
            super.onClick(view);
        }

    }

    public final void onResume() {
        super.onResume();
        this.ensureLoader();
        // The same loader feeds both the chart and extraParams, so once extraParams is set, resume
        // no longer reloads either one; onRefresh still can.
        if (this.yieldLoader != null && this.extraParams == null) {
            this.yieldLoader.loadMonths(reportPeriods[this.termIndex].month);
        }

    }

    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.yieldLoader != null && this.extraParams == null && isVisibleToUser) {
            this.yieldLoader.loadMonths(reportPeriods[this.termIndex].month);
        }

    }

    static {
        // Index 1 must remain Yield because onRefresh tests for the yield chart by tab position.
        periods = new ChartPeriod[]{ChartPeriod.Minutes, ChartPeriod.Yield, ChartPeriod.KLineDay, ChartPeriod.KLineWeek, ChartPeriod.KLineMonth, ChartPeriod.KLineMinutes};
        // Differs from NetWorthFragment's set only in QRNHSYL and WFSY, which take the place of
        // DWJZ and LJJZ.
        fields = EnumSet.of(StockField.CODE, StockField.EXCHID,
                StockField.CLASSID, StockField.NAME,
                StockField.ZJCJ, StockField.ZHD, StockField.ZDF, StockField.ZGCJ, StockField.ZDCJ, StockField.CJSL, StockField.QRNHSYL,
                StockField.JRKP, StockField.NP, StockField.CJJE, StockField.LIMUP, StockField.ZRSP, StockField.WP, StockField.WB, StockField.LIMDOWN, StockField.CJJJ,
                StockField.LB, StockField.ZHF, StockField.WFSY);
    }
}
