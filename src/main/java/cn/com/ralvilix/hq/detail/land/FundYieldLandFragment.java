/*
 * Adds a yield chart to the landscape chart screen as one of six chart types. When the Yield type
 * is active, createRotateLayout inflates a yield panel from chartStub once and returns its chart
 * as the rotate host. A term selector over reportPeriods drives onTermSelected, which stores the
 * term in HqPreferences and asks a lazily built PeriodLoader for that term's months. Results
 * arrive in onResult and go straight to the chart.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.view.View;

import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.hq.detail.hq.ChartPeriod;
import cn.com.ralvilix.hq.detail.hq.HqPreferences;
import cn.com.ralvilix.hq.detail.hq.PeriodLoader;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.datevalue.FundYieldView;
import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

public final class FundYieldLandFragment extends LandDetailFragment implements
        PeriodLoader.ResultListener, FundTermSelector.OnTermSelectedListener {

    private static final ChartPeriod[] chartTypes = new ChartPeriod[] {ChartPeriod.Minutes,
            ChartPeriod.Yield, ChartPeriod.KLineDay, ChartPeriod.KLineWeek,
            ChartPeriod.KLineMonth, ChartPeriod.KLineMinutes};
    private View yieldContainer;
    private FundYieldView yieldView;
    private FundTermSelector termSelector;
    private PeriodLoader yieldLoader;
    private int termIndex;
    
    /**
     * Builds the loader once stockItem is known, keyed as code, a dot, then marketId.
     */
    private void ensureLoader() {
        if (yieldLoader == null && stockItem != null) {
            yieldLoader = new PeriodLoader(stockItem.code + "." + stockItem.marketId, this);
        }
    }

    @Override
    public void onResult(EnumMap<StockField, Object> set, MoneyMarketData data) {
        yieldView.setData(data);
    }

    @Override
    public void onTermSelected(int selectedIndex) {
        termIndex = selectedIndex;
        HqPreferences.saveIntervalIndex(termIndex);
        ensureLoader();
        if (yieldLoader != null && isResumed()) {
            yieldLoader.loadMonths(reportPeriods[termIndex].month);
        }
    }

    @Override
    public ChartPeriod[] getPeriods() {
        return chartTypes;
    }

    @Override
    public void restoreSelectedTab() {
        super.restoreSelectedTab();
        termIndex = HqPreferences.loadIntervalIndex();
    }

    @Override
    protected RotateButtonHost createRotateLayout() {
        RotateButtonHost host = super.createRotateLayout();
        // A ViewStub can be inflated only once, so the yield panel is built on the first switch to
        // Yield and reused afterwards.
        if (getTab() == ChartPeriod.Yield) {
            termIndex = HqPreferences.loadIntervalIndex();
            if (yieldContainer == null) {
                chartStub.setLayoutResource(R.layout.fund_yield_chart_land);
                yieldContainer = chartStub.inflate();
                yieldView = yieldContainer.findViewById(R.id.yieldView);
                termSelector = yieldContainer.findViewById(R.id.termSelector);
                termSelector.setTerms(reportPeriods);
                termSelector.selectTerm(termIndex);
                termSelector.setOnTermSelectedListener(this);
            }
            // Runs on every switch to Yield, re-saving the term and starting a load if already
            // resumed.
            onTermSelected(termIndex);
            yieldContainer.setVisibility(View.VISIBLE);
            // The yield chart replaces the base host as the rotate host for this chart type.
            host = yieldView;
        } else {
            // Other chart types hide the yield panel and return the base class's host unchanged.
            if (yieldContainer != null) {
                yieldContainer.setVisibility(View.GONE);
            }
        }
        return host;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only on the Yield tab; other chart types leave the loader idle.
        if (getTab() == ChartPeriod.Yield) {
            ensureLoader();
            if (yieldLoader != null) {
                yieldLoader.loadMonths(reportPeriods[termIndex].month);
            }
        }
    }
}
