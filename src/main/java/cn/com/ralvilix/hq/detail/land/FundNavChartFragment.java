/*
 * Fund landscape chart fragment that adds a net-asset-value tab to the chart periods handled by
 * LandDetailFragment. When that tab is chosen, createRotateLayout inflates a chart and a term
 * selector from chartStub once and returns the chart as the rotate host. Picking a term saves its
 * index in HqPreferences and sends that term's month count to a lazily created HqDetailRequest,
 * whose results arrive in onResult and go into the chart. selectedTermIndex is shared by
 * restoreSelectedTab, createRotateLayout, onTermSelected and onResume, and it always indexes
 * reportPeriods.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.view.View;

import cn.com.ralvilix.f.f.cache.NavTable;
import cn.com.ralvilix.hq.detail.hq.ChartPeriod;
import cn.com.ralvilix.hq.detail.hq.HqDetailRequest;
import cn.com.ralvilix.hq.detail.hq.HqPreferences;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.datevalue.DateValueView;

/**
 * 基金走势绘图
 */
public final class FundNavChartFragment
        extends LandDetailFragment
        implements HqDetailRequest.ResultListener, FundTermSelector.OnTermSelectedListener {
    /**
     * getPeriods returns this array, so its order is the order of the chart types offered.
     */
    private static final ChartPeriod[] NAV_TYPES = new ChartPeriod[]
            {ChartPeriod.Minutes, ChartPeriod.NetAssetValue, ChartPeriod.KLineDay, ChartPeriod.KLineWeek, ChartPeriod.KLineMonth, ChartPeriod.KLineMinutes};
    private HqDetailRequest navChartLoader;

    private View navChartContainer;
    private FundTermSelector termSelector;
    private DateValueView navChartView;
    private int selectedTermIndex;

    /**
     * The loader is created at most once and only after stockItem is set; until then it stays null
     * and callers skip the request. Its key has the form code.marketId.
     */
    private void ensureLoader() {
        if(this.navChartLoader==null && this.stockItem!=null)
            this.navChartLoader = new HqDetailRequest(this, this.stockItem.code+"."+this.stockItem.marketId);
    }

    @Override
    public final void onResult(NavTable result) {
        this.navChartView.setData(result);
    }

    @Override
    public final void onTermSelected(int index) {
        this.selectedTermIndex = index;
        HqPreferences.savePeriodIndex(this.selectedTermIndex);

        this.ensureLoader();
        // The count is sent only while resumed; otherwise onResume sends it later, using the index
        // stored here.
        if(this.navChartLoader!=null && this.isResumed())
            this.navChartLoader.setCount(this.reportPeriods[this.selectedTermIndex].month);
    }

    @Override
    public final ChartPeriod[] getPeriods() {
        return NAV_TYPES;
    }

    @Override
    public final void restoreSelectedTab() {
        super.restoreSelectedTab();
        // Runs after super restores the tab, so the term index read from preferences matches what
        // the chart branch will use.
        this.selectedTermIndex =  HqPreferences.loadPeriodIndex();
    }

    @Override
    protected final RotateButtonHost createRotateLayout() {
        RotateButtonHost host = super.createRotateLayout();

        if (getTab() == ChartPeriod.NetAssetValue) {//基金绩效图
            selectedTermIndex = HqPreferences.loadPeriodIndex();
            // A ViewStub can be inflated only once, so the container is inflated on first use and
            // reused after that.
            if (this.navChartContainer == null) {
                chartStub.setLayoutResource(R.layout.fund_nav_chart_land);
                this.navChartContainer = chartStub.inflate();
                this.navChartView = (DateValueView) this.navChartContainer.findViewById(R.id.navChartView);
                this.termSelector = (FundTermSelector) this.navChartContainer.findViewById(R.id.termSelector);
                this.termSelector.setTerms(reportPeriods);
                // selectTerm runs before the listener is attached, so restoring the saved index
                // does not fire onTermSelected here.
                this.termSelector.selectTerm(selectedTermIndex);
                this.termSelector.setOnTermSelectedListener(this);
            }
            // Called directly because selectTerm above notifies nothing, and on later tab switches
            // the selector is not touched at all. This ensures the loader receives the current
            // term's month count.
            onTermSelected(selectedTermIndex);
            this.navChartContainer.setVisibility(View.VISIBLE);

            // The chart replaces the host created by the superclass, so rotation controls act on
            // the chart.
            host = navChartView;
        } else if (this.navChartContainer != null) {
            // On other tabs, the already inflated chart is hidden rather than removed.
            this.navChartContainer.setVisibility(View.GONE);
        }

        return host;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.getTab() == ChartPeriod.NetAssetValue) {//基金绩效图
            this.ensureLoader();
            // Resending on resume reloads the chart for the current term after the fragment
            // returns to the foreground.
            if (this.navChartLoader != null)
                this.navChartLoader.setCount(this.reportPeriods[this.selectedTermIndex].month);
        }
    }
}
