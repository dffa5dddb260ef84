/*
 * Detail page for an open-ended fund, with a price block, a strip of four period tabs and a chart
 * of net values. Selecting a tab, refreshing, starting or becoming visible each call
 * PeriodPresenter.loadMonths with the current tab's month count. The presenter answers through
 * onPricesUpdated, which sets the publish date, the prices and the chart. The tab index is saved
 * in onSaveInstanceState and restored in onActivityCreated, and a tap on the history row asks the
 * host activity, which must implement OnStockHqListener, to open the history screen.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.EnumMap;

import cn.com.ralvilix.f.f.cache.NavTable;
import cn.com.ralvilix.hq.detail.prices.StockPricesView;
import cn.com.ralvilix.hq.widget.datevalue.DateValueView;
import cn.com.ralvilix.quote.StockField;

/**
 * 开放式基金 详情
 */
public final class OpenEndedFundFragment extends BaseHqFragment implements
        TabLayout.OnTabSelectedListener, View.OnClickListener,
        PeriodPresenter.DataListener, Refreshable {
    private StockPricesView stockPricesView;
    private TabLayout tabLayout;
    private DateValueView dateValueView;
    private ViewGroup historyNavView;

    /**
     * Tab order matches this array: tab position n loads periods[n].month months, so position 2
     * loads 6.
     */
    protected static final Period[] periods =
            {Period.Month, Period.Quarter, Period.HalfYear, Period.Year};
    /**
     * Index into periods; it is kept even while no presenter exists, so onStart can later load the
     * right span.
     */
    private int tabIndex;
    private PeriodPresenter presenter;

    /**
     * Before onStart has built the presenter this only records the index, which is what happens on
     * the first onActivityCreated call.
     */
    private void selectTab(final int index) {
        tabIndex = index;
        final Period period = periods[tabIndex];
        if (presenter != null) {
            presenter.loadMonths(period.month);
        }
    }

    /**
     * The value map must carry PUBLISH_DATE, because toString is called on it directly; the
     * NavTable goes to the chart unchanged.
     */
    @Override
    public final void onPricesUpdated(final EnumMap<StockField, Object> values,
                                      final NavTable navTable) {
        //日期
        showPublishDate(values.get(StockField.PUBLISH_DATE).toString());

        stockPricesView.updatePrices(values);

        dateValueView.setData(navTable);
    }

    @Override
    public final void onTabSelected(final TabLayout.Tab tab) {
        selectTab(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(final TabLayout.Tab tab) {
    }

    @Override
    public final void onRefresh() {
        if (presenter != null) {
            final Period period = periods[tabIndex];
            presenter.loadMonths(period.month);
        }
    }

    /**
     * Saved state takes precedence over the arguments; either may hold a TAB_POSITION bundle with
     * a TAB_POS int, which defaults to tab 0.
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle saved = null;
        if (savedInstanceState != null) {
            saved = savedInstanceState.getBundle("TAB_POSITION");
        } else if (getArguments() != null) {
            saved = getArguments().getBundle("TAB_POSITION");
        }

        if (saved != null) {
            final int tab = saved.getInt("TAB_POS", 0);
            // Marks the tab as selected in the strip, and selectTab then records it in tabIndex.
            tabLayout.getTabAt(tab).select();
            selectTab(tab);
        } else {
            selectTab(0);
        }
    }

    /**
     * Set from the host activity in onAttach and cleared in onDetach.
     */
    private StockHqFragment.OnStockHqListener listener;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // Any failure of the cast is rethrown as a ClassCastException that names the required
        // interface.
        try {
            listener = (StockHqFragment.OnStockHqListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements StockHqFragment.OnStockHqListener");
        }

    }

    @Override
    public final void onClick(final View v) {
        if (v == historyNavView) {
            listener.openHistory(stockItem);
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
                                   final ViewGroup container,
                                   final Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.fund_open_ended_fragment,
                container,
                false);
        stockPricesView = (StockPricesView) root.findViewById(R.id.stockPrices);
        stockPricesView.bindStock(stockItem, null);

        tabLayout = (TabLayout) root.findViewById(R.id.tabLayout);

        dateValueView = (DateValueView) root.findViewById(R.id.navView);

        historyNavView = (ViewGroup) root.findViewById(R.id.historyNav);

        // Fixed mode shares the width among the four tabs; each label is the period name followed
        // by a fixed suffix.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        for (final Period period : periods) {
            final TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(period.mName + "净值");
            tabLayout.addTab(tab);
        }
        tabLayout.setOnTabSelectedListener(this);
        historyNavView.setOnClickListener(this);

        return root;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Stores tabIndex in a nested bundle, the shape onActivityCreated reads back.
     */
    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        final Bundle bundle = new Bundle();
        bundle.putInt("TAB_POS", tabIndex);
        outState.putBundle("TAB_POSITION", bundle);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Created once, from the bare stock code, and only when stockItem is present; without a
        // stockItem no loads happen.
        if (presenter == null) {
            if (stockItem != null) {
                presenter = new PeriodPresenter(stockItem.code, this);
            }

        }
        // Loads only when the page is marked visible to the user, so pages that are not showing do
        // not fetch.
        if (presenter != null && getUserVisibleHint()) {
            final Period period = periods[tabIndex];
            presenter.loadMonths(period.month);
        }
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Handles a page that becomes visible after it has resumed; if it became visible earlier,
        // the check in onStart does the load.
        if (presenter != null && isVisibleToUser && isResumed()) {
            final Period period = periods[tabIndex];
            presenter.loadMonths(period.month);
        }
    }
}
