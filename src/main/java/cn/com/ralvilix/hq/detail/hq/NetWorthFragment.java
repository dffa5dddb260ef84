/*
 * Net asset value variant of StockHqFragment for funds, whose chart tabs put NetAssetValue in
 * place of the five-day tab. When that tab is active, createRotateLayout inflates a NAV chart with
 * its own period tabs into chartStub once and returns its DateValueView as the rotate host. An
 * HqDetailRequest for "code.marketId" feeds onResult with a NavTable. A FundRequester loads extra
 * fund fields that showSummary merges into each quote map. The chosen NAV period index is saved to
 * and read from HqPreferences.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.f.cache.NavTable;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.datevalue.DateValueView;

import java.util.EnumMap;
import java.util.EnumSet;

public final class NetWorthFragment extends StockHqFragment implements HqDetailRequest.ResultListener, FundRequester.FundCallback {
    private static final ChartPeriod[] periods;
    /**
     * Quote fields handed to the base class through getFields.
     */
    private static final EnumSet<StockField> fields;
    private EnumMap<StockField, Object> extraParams;
    private DateValueView dateValueView;
    private TabLayout navTab;
    private ViewGroup historyNav;
    /**
     * Index into the inherited reportPeriods for the NAV chart's period tabs.
     */
    private int navIndex;
    private View navView;
    private HqDetailRequest chartLoader;
    private FundRequester fundRequester;

    public NetWorthFragment() {
    }

    final void selectMonth(int position) {
        this.navIndex = position;
        HqPreferences.savePeriodIndex(this.navIndex);
        this.ensureLoader();
        if (this.chartLoader != null && this.isResumed()) {
            // Only a resumed fragment changes the count; otherwise onResume applies the current
            // index later.
            this.chartLoader.setCount(reportPeriods[this.navIndex].month);
        }

    }

    private void ensureLoader() {
        if (this.chartLoader == null && this.stockItem != null) {
            String symbol = this.stockItem.code;
            // The symbol is the code and marketId joined by a dot; for example, code "600000" with
            // market "1" gives "600000.1".
            symbol += "." + stockItem.marketId;
            this.chartLoader = new HqDetailRequest(this, symbol);
        }

    }

    public final void onResult(NavTable values) {
        this.dateValueView.setData(values);
    }

    public final void onDataLoaded(EnumMap<StockField, Object> data) {
        this.extraParams = data;
    }

    public final void showSummary(EnumMap<StockField, Object> quotes) {
        if (this.extraParams != null) {
            // putAll replaces entries with the same key, so fund fields win over quote fields.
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
        this.navIndex = HqPreferences.loadPeriodIndex();
    }

    public final void onRefresh() {
        super.onRefresh();
        if (this.fundRequester != null) {
            this.fundRequester.loadFundInfo();
        }

        // Position 1 of periods is NetAssetValue, so the NAV data is re-requested only while that
        // chart tab is selected.
        if (this.tabLayout.getSelectedTabPosition() == 1) {
            Period period = reportPeriods[this.navIndex];
            if (this.chartLoader != null) {
                HqDetailRequest loader = this.chartLoader;
                int month = period.month;
                loader.request.requestMonth(month);
            }
        }

    }

    protected final RotateButtonHost createRotateLayout() {
        RotateButtonHost rb = super.createRotateLayout();
        TabLayout navContainer;
        if (this.getTab() == ChartPeriod.NetAssetValue) {
            // The NAV chart is built and wired once; later calls only reselect the saved period
            // and show the view again.
            if (this.navView == null) {
                this.chartStub.setLayoutResource(R.layout.fund_nav_chart);
                this.navView = this.chartStub.inflate();
                View root = this.navView;
                this.dateValueView = (DateValueView)root.findViewById(R.id.dateValueView);
                this.navTab = (TabLayout)root.findViewById(R.id.navTab);
                this.historyNav = (ViewGroup)root.findViewById(R.id.historyNav);
                this.navTab.setTabMode(TabLayout.MODE_FIXED);
                navContainer = this.navTab;
                Period[] allPeriods = reportPeriods;
                int index = 0;

                for(int count = allPeriods.length; index < count; ++index) {
                    Period period = allPeriods[index];
                    TabLayout.Tab tab = navContainer.newTab();
                    tab.setText(period.mName);
                    navContainer.addTab(tab);
                }

                this.navTab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    public final void onTabUnselected(TabLayout.Tab tab) {
                    }

                    public final void onTabReselected(TabLayout.Tab tab) {
                    }

                    public final void onTabSelected(TabLayout.Tab tab) {
                        NetWorthFragment.this.selectMonth(tab.getPosition());
                    }
                });
                this.historyNav.setOnClickListener(this);
            }

            // Reading the saved index back keeps navIndex, the tab strip and the loader in
            // agreement each time the NAV chart is shown.
            this.navIndex = HqPreferences.loadPeriodIndex();
            this.navTab.getTabAt(this.navIndex).select();
            this.selectMonth(this.navIndex);
            this.navView.setVisibility(View.VISIBLE);
            // While NetAssetValue is active, the NAV chart replaces the host returned by the base
            // class.
            rb = this.dateValueView;
        } else if (this.navView != null) {
            this.navView.setVisibility(View.GONE);
        }

        return rb;
    }

    public final void onClick(View view) {
        if (view == this.historyNav) {
            this.hqListener.openHistory(this.stockItem);
        } else {
            super.onClick(view);
        }

    }

    public final void onResume() {
        super.onResume();
        // A new FundRequester is made on each resume. Fund info is fetched only while extraParams
        // is still null, so after one reply resume and visibility changes stop loading and only
        // onRefresh fetches again.
        this.fundRequester = new FundRequester(this.stockItem.code, this);
        if (this.getTab() == ChartPeriod.NetAssetValue) {
            this.ensureLoader();
            if (this.chartLoader != null) {
                this.chartLoader.setCount(reportPeriods[this.navIndex].month);
            }
        }

        if (this.fundRequester != null && this.extraParams == null) {
            this.fundRequester.loadFundInfo();
        }

    }

    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.fundRequester != null && this.extraParams == null && isVisibleToUser) {
            this.fundRequester.loadFundInfo();
        }

    }

    static {
        // Index 1 must remain NetAssetValue because onRefresh tests for the NAV chart by tab
        // position.
        periods = new ChartPeriod[]{ChartPeriod.Minutes, ChartPeriod.NetAssetValue, ChartPeriod.KLineDay, ChartPeriod.KLineWeek, ChartPeriod.KLineMonth, ChartPeriod.KLineMinutes};
        fields = EnumSet.of(StockField.CODE, StockField.EXCHID, StockField.CLASSID, StockField.NAME, StockField.ZJCJ, StockField.ZHD, StockField.ZDF, StockField.ZGCJ, StockField.ZDCJ, StockField.CJSL, StockField.DWJZ, StockField.JRKP, StockField.NP, StockField.CJJE, StockField.LIMUP, StockField.ZRSP, StockField.WP, StockField.WB, StockField.LIMDOWN, StockField.CJJJ, StockField.LB, StockField.ZHF, StockField.LJJZ);
    }
}
