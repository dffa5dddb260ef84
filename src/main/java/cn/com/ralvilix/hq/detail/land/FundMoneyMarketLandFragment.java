/*
 * Builds a landscape money-market fund screen: a title bar showing name, code, WFSY, QRNHSYL and
 * publish date, plus a yield chart. Four period tabs are created in onCreateView. Choosing one
 * records tabIndex and asks the PeriodLoader to load that period's months. The loader answers
 * through onResult, which fills the title and hands MoneyMarketData to the chart. The loader only
 * exists after onStart, so a selection made earlier just records the index for onStart to use. The
 * tab index survives recreation through a nested bundle, read from saved state first and from
 * arguments otherwise.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.f.f.cache.MoneyMarketData;
import cn.com.ralvilix.hq.detail.hq.Period;
import cn.com.ralvilix.hq.detail.hq.PeriodLoader;
import cn.com.ralvilix.hq.widget.ZxgIndexView;
import cn.com.ralvilix.hq.widget.datevalue.FundYieldView;
import cn.com.ralvilix.quote.StockField;

import java.util.EnumMap;

public final class FundMoneyMarketLandFragment extends BaseStockDetailFragment implements
        TabLayout.OnTabSelectedListener, PeriodLoader.ResultListener {

    /**
     * Tab position i maps to periods[i] because onCreateView adds tabs in this array's order.
     */
    protected static final Period[] periods = new Period[] {Period.Month, Period.Quarter, Period.HalfYear, Period.Year};
    private TabLayout tabs;
    private FundMoneyMarketLandTitleView titleView;
    private FundYieldView yieldView;
    private PeriodLoader yieldLoader;
    /**
     * Index into periods shared by selectTab, onStart, setUserVisibleHint and onSaveInstanceState.
     */
    private int tabIndex;

    /**
     * Records the index even while yieldLoader is null, so the load in onStart picks the right
     * period.
     */
    private void selectTab(int periodIndex) {
        tabIndex = periodIndex;
        Period period = periods[tabIndex];
        if (yieldLoader != null) {
            yieldLoader.loadMonths(period.month);
        }
    }
    
    @Override
    public void onResult(EnumMap<StockField, Object> setData, MoneyMarketData fundData) {
        // Name and code come from item and overwrite whatever the loader put in the map, so the
        // title always shows this fragment's security.
        setData.put(StockField.NAME, item.name);
        setData.put(StockField.CODE, item.code);
        if (titleView.getContext() != null && setData != null) {
            Object name = setData.get(StockField.NAME);
            if (name != null) {
                titleView.stockNameView.setText(name.toString());
            }
            Object code = setData.get(StockField.CODE);
            if (code != null) {
                titleView.stockCodeView.setText(code.toString());
            }
            Object tenThousandIncome = setData.get(StockField.WFSY);
            if (tenThousandIncome != null) {
                titleView.unitIncomeView.setText(tenThousandIncome.toString());
            }
            Object annualYield = setData.get(StockField.QRNHSYL);
            if (annualYield != null) {
                // The yield value is shown with a percent sign appended, e.g. 2.35 becomes
                // "2.35%".
                titleView.sevenDayYieldView.setText(annualYield.toString() + "%");
            }
            Object publishDate = setData.get(StockField.PUBLISH_DATE);
            if (publishDate != null) {
                titleView.dateView.setText(publishDate.toString());
            }
        }
        // The chart is refreshed whether or not the title fields were set.
        yieldView.setData(fundData);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The tab position indexes periods directly, so tab count and array length must match.
        selectTab(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins over arguments; arguments let the creator preselect a tab on first
        // display.
        Bundle bundle = null;
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("TAB_POSITION");
        } else if (getArguments() != null) {
            bundle = getArguments().getBundle("TAB_POSITION");
        }

        if (bundle != null) {
            int tabPos = bundle.getInt("TAB_POS", 0);
            // select() may only trigger onTabReselected, which does nothing here, when the tab is
            // already selected, so selectTab is called explicitly to be sure tabIndex and the load
            // follow.
            tabs.getTabAt(tabPos).select();
            selectTab(tabPos);
        } else {
            selectTab(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fund_money_market_land_fragment, container, false);

        titleView = rootView.findViewById(R.id.titleView);

        zxgIndexView = rootView.findViewById(R.id.indexHqView);

        tabs = rootView.findViewById(R.id.tabs);
        yieldView = rootView.findViewById(R.id.yieldView);

        // Each tab's label is the period's mName followed by a fixed suffix.
        tabs.setTabMode(TabLayout.MODE_FIXED);
        for (Period period : periods) {
            TabLayout.Tab tab = tabs.newTab();
            tab.setText(period.mName + "收益");
            tabs.addTab(tab);
        }
        // The listener is attached only after all tabs are added, so building the tabs triggers no
        // loads.
        tabs.setOnTabSelectedListener(this);

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onActivityCreated.
        Bundle bundle = new Bundle();
        bundle.putInt("TAB_POS", tabIndex);
        outState.putBundle("TAB_POSITION", bundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loader is created once, lazily, and only after item is available; item.code
        // identifies the fund to load.
        if (yieldLoader == null && item != null) {
            yieldLoader = new PeriodLoader(item.code, this);
        }
        // Loads only while the fragment is flagged visible to the user, which avoids fetching for
        // off-screen pages.
        if (yieldLoader != null && getUserVisibleHint()) {
            Period period = periods[tabIndex];
            yieldLoader.loadMonths(period.month);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers pages that become visible after onStart has already run. Before resume, onStart
        // performs the load instead.
        if (yieldLoader != null && isVisibleToUser && isResumed()) {
            Period period = periods[tabIndex];
            yieldLoader.loadMonths(period.month);
        }
    }
}
