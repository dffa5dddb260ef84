/*
 * Runs a stock detail screen that has a tab strip of chart periods, a minutes chart and a K-line
 * chart, with all data fetched through one HqRequestTask. onViewCreated builds one tab per entry
 * of getPeriods(). Picking a tab stores the period in LocalHqTabType and calls refreshChart, which
 * sets the bar count and sends the request. Results come back through showDetail for K-line bars
 * and showMinutes for intraday prices. The minute K-line tab opens a PickListPopup of intervals,
 * and the chosen interval is saved and then applied. onResume creates the task once a stock item
 * exists and then restores the saved tab; onPause and losing visibility cancel the pending
 * request.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.model.StockInfo;
import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.hq.R;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.StockDetailListener;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.StockBS5View;
import cn.com.ralvilix.hq.widget.kline.CandleDrawer;
import cn.com.ralvilix.hq.widget.kline.LineDrawer;
import cn.com.ralvilix.hq.widget.kline.KLineDrawer;
import cn.com.ralvilix.hq.widget.kline.KLineView;
import cn.com.ralvilix.hq.widget.kline.KlineModel;
import cn.com.ralvilix.hq.widget.kline.MacdPainter;
import cn.com.ralvilix.hq.widget.kline.CirclePainter;
import cn.com.ralvilix.hq.widget.kline.VolumeLinePainter;
import cn.com.ralvilix.hq.widget.minutes.MinutesView;
import cn.com.ralvilix.hq.widget.minutes.StockMinutesView;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.trade.order3.OrderCache;
import cn.com.ralvilix.trade.order3.OrderRecord;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.PickListPopup;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Subclasses must assign tabLayout, rotateButton, klineView and minutesView before the views are
 * used, and must supply getPeriods, createRotateLayout and setBS5SelectListener. Tab state is
 * shared across methods: tabIndex indexes getPeriods(), minuteTabIndex marks the minute K-line
 * tab, selectedIntervalIndex indexes minuteIntervals, and ignoreTabSelect connects
 * selectTabSilently to onTabReselected.
 */
public abstract class HqDetailFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener, View.OnLayoutChangeListener, Refreshable, FundDetailView, StockBS5View.OnSelectItemListener, StockMinutesView.OrderPointClickListener, MinutesView.MinuteSelectionListener, cn.com.ralvilix.widget.PickListPopup.OnItemSelectListener {
    public TabLayout tabLayout;
    protected StockDetailListener detailListener;
    protected KLinePeriod selectedMinuteInterval;
    protected StockMinutesView minutesView;
    protected KLineView klineView;
    protected View rotateButton;
    protected HqRequestTask stockDataState;
    protected StockItem stockItem;
    /**
     * Six chart periods in tab order, filled in the static block; tab building here reads periods
     * only through getPeriods().
     */
    protected static final ChartPeriod[] periodTypes;
    /**
     * Same order as minuteIntervalNames, so a position in the interval popup is also an index into
     * this array.
     */
    private static final KLinePeriod minuteIntervals[];
    private static final String minuteIntervalNames[];
    protected static final Period reportPeriods[];
    private static final LoginType[] loginTypes;
    private RotateButtonHost rotateLayoutHelper;
    private PickListPopup intervalPopup;
    private int tabIndex = 0;
    /**
     * Stays -1 when getPeriods() has no KLineMinutes entry, or until onViewCreated has built the
     * tabs.
     */
    private int minuteTabIndex = -1;
    private int selectedIntervalIndex = -1;
    /**
     * Set by selectTabSilently so that a select() on a tab that is already selected still reaches
     * applyTabIndex through onTabReselected.
     */
    private boolean ignoreTabSelect = false;

    public abstract ChartPeriod[] getPeriods();

    @Override
    public final boolean isReady() {
        // The fragment counts as ready only while it is the page the user can see.
        return getUserVisibleHint();
    }

    /**
     * Finds the stored period's position in getPeriods(), using 0 when it is absent or stored as
     * null. When the stored period is the minute K-line tab, it also re-applies the stored
     * interval, and that triggers a refresh.
     */
    public void restoreSelectedTab() {

        ChartPeriod period = LocalHqTabType.getCurrentTabType();
        int index = 0;

        if (this.getPeriods() != null) {
            for (int i = 0, length = this.getPeriods().length; i < length; i++) {
                if (this.getPeriods()[i] == period) {
                    index = i;
                    break;
                }
            }
        }

        // Assigned before applyMinuteInterval runs, so the refresh it triggers resolves
        // getDetail() against the restored tab rather than the old one.
        this.tabIndex = index;

        if (period != null && period == ChartPeriod.KLineMinutes) {
            this.selectedMinuteInterval = LocalHqTabType.getKLineCycleType();
            if (this.selectedMinuteInterval != null) {
                applyMinuteInterval(this.selectedMinuteInterval);
            }
        }

        // Only selects a tab that exists; before onViewCreated has added tabs, the index is kept
        // and nothing is selected.
        if (tabLayout != null
                && this.tabIndex < tabLayout.getTabCount()
                && tabLayout.getTabAt(this.tabIndex) != null) {
            selectTabSilently(this.tabIndex);
        }
    }

    /**
     * An interval missing from minuteIntervals leaves selectedIntervalIndex unchanged, so the
     * popup keeps its previous highlight.
     */
    private void applyMinuteInterval(KLinePeriod interval) {
        for (int i = 0, length = minuteIntervals.length; i < length; i++) {
            if (minuteIntervals[i] == interval) {
                selectedIntervalIndex = i;
                break;
            }
        }

        String name = interval.mName;

        // If minuteTabIndex is still -1 or tabLayout is null, the lookup fails and the exception
        // is swallowed, so only the refresh below runs.
        try {
            TabLayout.Tab tab = tabLayout.getTabAt(minuteTabIndex);

            View view = tab.getCustomView();
            if (view != null) {
                TextView textView = (TextView) view.findViewById(R.id.titlev);
                if (textView != null) {
                    textView.setText(name);
                }
            }
        } catch (Exception ignore) {
        }

        // Reloads the chart so the new interval takes effect through getDetail().
        refreshChart();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh before onResume has created the task does nothing.
        if (this.stockDataState != null) {
            this.stockDataState.sendRequest();
        }
    }

    protected abstract RotateButtonHost createRotateLayout();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement StockDetailListener; otherwise attaching fails with a
        // message naming the context.
        try {
            detailListener = (StockDetailListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement StockDetailListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every layout pass re-places rotateButton through onLayoutChange.
        view.addOnLayoutChangeListener(this);

        // rotateButton must already be assigned by the subclass when this runs.
        rotateButton.setOnClickListener(this);

        if (this.tabLayout != null) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            // Landscape tabs use a different item layout, and below they get a hidden divider and
            // an inline arrow instead of an ImageView.
            for (int i = 0, length = this.getPeriods().length; i < length; i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                tabLayout.addTab(tab);

                View tabView;
                if (this.isLandscape()) {
                    tabView = LayoutInflater.from(this.getContext()).inflate(R.layout.tablayout_item, null);
                } else {
                    tabView = LayoutInflater.from(this.getContext()).inflate(R.layout.hqdetail_tablayout_item, null);
                }

                TextView tv = (TextView) tabView.findViewById(R.id.titlev);
                tv.setText(this.getPeriods()[i].mName);

                // Tab text colors come from the two theme attributes, giving one color for the
                // normal state and another for the selected state.
                int[] resIds = new int[]{R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor};
                int[] typedArray = ResUtil.getColors(this.getContext(), resIds);
                tv.setTextColor(ResUtil.createColorStateList(typedArray[0], typedArray[0], typedArray[1], typedArray[1]));

                // The arrow points up in landscape and down in portrait, which matches the popup
                // opening above the tab (direction 0) or below it (direction 1).
                if (this.getPeriods()[i] == ChartPeriod.KLineMinutes) {
                    int downArrow;
                    if (this.isLandscape()) {
                        downArrow = R.drawable.arrow_up;
                    } else {
                        downArrow = R.drawable.arrow_down;
                    }
                    Drawable drawable = getResources().getDrawable(downArrow);
                    if (this.isLandscape()) {
                        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    } else {
                        ((ImageView) tabView.findViewById(R.id.downArrow)).setImageDrawable(drawable);
                    }

                }

                if (this.isLandscape()) {
                    tabView.findViewById(R.id.dividerView).setVisibility(View.INVISIBLE);
                }
                tab.setCustomView(tabView);

                // Marks the first tab's custom view as selected so it matches TabLayout's default
                // selection of tab 0.
                if (i == 0) {
                    tabView.setSelected(true);
                }

                ChartPeriod period = this.periodAt(i);
                if (period == ChartPeriod.KLineMinutes) {
                    minuteTabIndex = i;
                    // A click listener on the custom view takes the tap, so tapping this tab opens
                    // the interval list; the tab is selected only after an interval is picked, in
                    // onItemSelected.
                    tabView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            showIntervalPopup();
                        }
                    });
                }
            }

            // Attached after all tabs are added, so the automatic selection of the first added tab
            // does not call applyTabIndex.
            tabLayout.setOnTabSelectedListener(this);
        }
    }

    /**
     * The popup is built once, with landscape opening it upward (0) and portrait downward (1);
     * later calls only reset its highlight and show it again.
     */
    protected void showIntervalPopup() {
        if (intervalPopup == null) {
            android.support.v4.app.FragmentActivity activity = this.getActivity();

            String txts[] = minuteIntervalNames;
            int direction;
            if (this.isLandscape()) {
                direction = 0;
            } else {
                direction = 1;
            }
            intervalPopup = new PickListPopup(activity, this, txts, direction, selectedIntervalIndex);
        }

        try {
            PickListPopup popup = intervalPopup;
            TabLayout.Tab tab = tabLayout.getTabAt(minuteTabIndex);
            View anchor = tab.getCustomView();
            int selectedIndex = selectedIntervalIndex;
            // The list is placed at the minute tab's screen position. For example, a tab at y=300
            // with height 80 puts a downward list at y=380, while an upward list is placed its own
            // height above y=300.
            if (popup.popupWindow != null) {
                popup.listAdapter.setSelectedIndex(selectedIndex);
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                // direction 1 opens the list below the tab, 0 above it
                if (popup.direction == 1) {
                    popup.popupWindow.showAtLocation(anchor, 0, location[0], location[1] + anchor.getHeight());
                } else if (popup.direction == 0) {
                    popup.popupWindow.showAtLocation(anchor, 0, location[0], location[1] - popup.popupWindow.getHeight());
                }
                popup.popupWindow.setOutsideTouchable(true);
                popup.popupWindow.update();
            }

        } catch (Exception ignore) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hiding the page cancels the pending request and showing it sends a new one, so only the
        // visible page fetches data.
        if (this.stockDataState != null) {
            if (visible) {
                this.stockDataState.sendRequest();
            } else {
                this.stockDataState.request.cancel();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without an "item" parcelable, stockItem stays null and onResume never creates the
        // request task.
        if (args != null) {
            stockItem = args.getParcelable("item");
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // No host exists until applyTabIndex first runs createRotateLayout; until then, or when
        // the host returns no point, the button keeps its normal layout.
        if (rotateLayoutHelper != null) {
            Point pt = rotateLayoutHelper.getRotateButtonLocation();
            if (pt != null) {
                int width = rotateButton.getMeasuredWidth();
                int height = rotateButton.getMeasuredHeight();
                // The button keeps its measured size and is moved so its top-left corner sits at
                // the host's point.
                rotateButton.layout(pt.x,
                        pt.y,
                        pt.x + width,
                        pt.y + height);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (stockDataState != null) {
            stockDataState.request.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task is created only once and keyed as code and market joined by a dot, for example
        // code "600000" and market 1 give "600000.1".
        if (this.stockDataState == null && this.stockItem != null) {
            this.stockDataState = new HqRequestTask(this, stockItem.code + "." + stockItem.marketId, this.stockItem.typeId);
        }
        // The current visible range is copied into the task before restoreSelectedTab, because
        // restoring can send a request that should reuse that range.
        saveVisibleRange();
        restoreSelectedTab();
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        // Reselects coming from the user are ignored; only a reselect caused by selectTabSilently
        // applies the tab, and it clears the flag first.
        if (ignoreTabSelect) {
            ignoreTabSelect = false;
            applyTabIndex(tab.getPosition());
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        applyTabIndex(tab.getPosition());
    }

    /**
     * Saves the new period and rebuilds the rotate host for that tab. It then requests a layout so
     * onLayoutChange moves the button, and finally reloads the chart.
     */
    public final void applyTabIndex(int index) {
        tabIndex = index;
        LocalHqTabType.setCurrentTabType(periodAt(tabIndex));
        rotateLayoutHelper = createRotateLayout();
        rotateButton.requestLayout();
        refreshChart();
    }

    public abstract void setBS5SelectListener(StockBS5View.OnSelectItemListener listener);

    @Override
    public void onClick(View v) {
        // The rotate button hands control to the host through onPageReady.
        if (v == rotateButton) {
            detailListener.onPageReady();
        }
    }

    @Override
    public final void onItemSelected(String txt) {
        if (detailListener != null) {
            detailListener.onStockCodeChanged(txt);
        }
    }

    @Override
    public final void onItemSelected(int direction) {
        selectedIntervalIndex = direction;
        intervalPopup.popupWindow.dismiss();
        // tabIndex is switched to the minute tab before refreshing, so getDetail() returns the
        // chosen interval instead of the previous tab's period.
        tabIndex = minuteTabIndex;

        int index = -1;
        ChartPeriod[] periods = this.getPeriods();
        if (periods != null) {

            for (int i = 0; i < periods.length; i++) {
                if (periods[i] == ChartPeriod.KLineMinutes) {
                    index = i;
                    break;
                }
            }
        }

        // Only runs when the period list has a minute K-line tab. The interval is written to
        // LocalHqTabType and its enum name is also stored under PrefKeys.stockTabKlineMinutes, so
        // restoreSelectedTab can recover it.
        if (index != -1) {
            KLinePeriod interval = minuteIntervals[selectedIntervalIndex];
            LocalHqTabType.currentTabType = ChartPeriod.KLineMinutes;
            LocalHqTabType.klineCycleType = interval;
            LocalHqTabType.setCurrentTabType(LocalHqTabType.currentTabType);

            if (interval != null) {
                LocalStorage.saveString(PrefKeys.stockTabKlineMinutes, interval.name());
            }

            selectedMinuteInterval = interval;
            // applyMinuteInterval refreshes the chart; if the minute tab was already selected,
            // selectTabSilently then leads to a second refresh through onTabReselected.
            applyMinuteInterval(interval);
            selectTabSilently(minuteTabIndex);
        }
    }

    /**
     * Sets the flag before select() so that a reselect is still applied. A missing tab or a null
     * tabLayout is swallowed silently.
     */
    private void selectTabSilently(int tabIndex) {
        ignoreTabSelect = true;
        TabLayout.Tab tab;
        try {
            tab = tabLayout.getTabAt(tabIndex);
            tab.select();
        } catch (Exception ignore) {

        }
    }

    /**
     * Needs stockItem and stockDataState to be non-null. Each extra is copied into its StockInfo
     * field below only when the task cache holds it.
     */
    public final StockInfo createTradeParams() {
        StockInfo stockInfo = new StockInfo();
        stockInfo.code = this.stockItem.code;
        stockInfo.name = this.stockItem.name;
        stockInfo.exchangeId = this.stockItem.typeId;
        stockInfo.type = this.stockItem.marketId;

        EnumMap<StockField, Object> map = this.stockDataState.request.cache.extras;

        Object value = map.get(StockField.PRECISION);
        if (value != null) {
            stockInfo.precision = (Integer) value;
        }

        value = map.get(StockField.LIMUP);
        if (value != null) {
            stockInfo.url = value.toString();
        }
        value = map.get(StockField.LIMDOWN);
        if (value != null) {
            stockInfo.date = value.toString();
        }

        // Slots 0 and 2 are prices as text, and slots 1 and 3 are their comparison results; each
        // pair is filled together, so a non-null price always comes with a numeric string to
        // parse.
        String[] strs = HqDetailFragment.buildBidAskStrings(map);
        if (strs[0] != null) {
            stockInfo.summary = strs[0];
            stockInfo.level = Integer.parseInt(strs[1]);
        }

        if (strs[2] != null) {
            stockInfo.source = strs[2];
            stockInfo.flag = Integer.parseInt(strs[3]);
        }

        value = map.get(StockField.LOTSIZE);
        if (value != null) {
            stockInfo.status = (Integer) value;
        }
        value = map.get(StockField.ZJCJ);
        if (value != null) {
            stockInfo.title = value.toString();
        }

        return stockInfo;

    }

    /**
     * Compares BJ1 and SJ1 with ZRSP, and uses a zero DecimalValue with 2 places when ZRSP is
     * missing or of another type. A missing, non-DecimalValue or zero price leaves its pair null.
     * For example, a nonzero BJ1 with a zero SJ1 gives {text, result, null, null}.
     */
    protected static String[] buildBidAskStrings(EnumMap<StockField, Object> map) {

        DecimalValue yc = new DecimalValue(0.0f, 2);

        Object value = map.get(StockField.ZRSP);
        if (value != null && value instanceof DecimalValue) {
            yc = (DecimalValue) value;
        }

        String strs[] = new String[4];
        value = map.get(StockField.BJ1);
        if (value != null && value instanceof DecimalValue) {
            DecimalValue decimalValue = (DecimalValue) value;
            if (decimalValue.floatValue() != 0.0f) {
                strs[0] = value.toString();
                strs[1] = String.valueOf(decimalValue.compareToValue(yc));
            }
        }
        value = map.get(StockField.SJ1);
        if (value != null && value instanceof DecimalValue) {
            DecimalValue decimalValue = (DecimalValue) value;
            if (decimalValue.floatValue() != 0.0f) {
                strs[2] = value.toString();
                strs[3] = String.valueOf(decimalValue.compareToValue(yc));
            }
        }
        return strs;

    }

    /**
     * Returns null for an index at or past the end; indexes come from tab positions, so they are
     * never negative.
     */
    private ChartPeriod periodAt(int index) {

        ChartPeriod period = null;
        ChartPeriod[] periods = this.getPeriods();

        if (index < periods.length) {
            period = periods[index];
        }

        return period;
    }

    private ArrayList<OrderRecord> loadOrderPoints(String exchangeAccount,
                                                   String startDate) {
        ArrayList<OrderRecord> orders;
        ArrayList<LoginType> loginTypes = null;
        boolean empty;

        // In landscape, collects whichever of the two login types have a current account and
        // passes true to findOrders. In portrait, it passes a null list and false.
        if (isLandscape()) {
            loginTypes = new ArrayList<>();
            empty = true;
            for (int i = 0, length = HqDetailFragment.loginTypes.length; i < length; i++) {
                if (AccountSession.getAccount(HqDetailFragment.loginTypes[i]) != null) {
                    loginTypes.add(HqDetailFragment.loginTypes[i]);
                }
            }
        } else {
            empty = false;
        }

        orders = OrderCache
                .getInstance()
                .findOrders(exchangeAccount, startDate, this.stockItem.code,
                        this.stockItem.marketId, empty, loginTypes);

        return orders;
    }

    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Reloads the minutes chart markers for the order's account and date.
     */
    public final void updateOrderPoints(OrderRecord order) {
        minutesView.setOrderPoints(loadOrderPoints(order.account, order.date));
    }

    @Override
    public final void onOrderPointClick(ArrayList<OrderRecord> selectors, int selectedIndex) {
        if (detailListener != null) {
            detailListener.onDataLoaded(selectors, selectedIndex);
        }
    }

    @Override
    public final void showDetail(AdjustMode adjustMode, KLinePeriod dataType,
                                 IndicatorType indicatorType, ArrayList<KLinePoint> klineItems,
                                 int lastAdjustDate, int lastAdjustTime) {

        KLineView klineView = this.klineView;
        KlineModel model = klineView.dataModel;
        ArrayList<KLinePoint> oldItems = model.allBars;
        // Compared before model.auxData is overwritten. oldCount below is likewise taken before
        // items are replaced.
        boolean periodChanged = model.auxData != dataType;
        model.mainData = adjustMode;
        model.auxData = dataType;
        model.indicatorType = indicatorType;
        int oldCount = model.allBars == null ? 0 : model.allBars.size();
        model.allBars = klineItems;
        model.itemCount = model.allBars == null ? 0 : model.allBars.size();

        // Empty data clears the visible bars and resets every range and extreme, so nothing from
        // the previous series is drawn.
        if (model.itemCount == 0) {
            if (model.visibleBars != null) {
                model.visibleBars.clear();
                model.visibleBars = null;
            }
            model.priceRange.update(null);
            model.mainRange.computeRange(null);
            model.indicatorRange.update(null);
            model.volumeRange.update(null);
            model.maxValue = new DecimalValue(0.0f, 0);
            model.minValue = new DecimalValue(0.0f, 0);
            model.volumeMax = 0L;
            model.startIndex = 0;
        } else if (periodChanged) {
            model.startIndex = -1;
        } else if (oldCount == 0 && lastAdjustDate == 0) {
            model.startIndex = -1;
        } else if (lastAdjustDate != 0) {
            // keep the view anchored on the requested item
            model.startIndex = 0;
            // Falls back to 0 when no bar matches both the anchor date and the anchor time.
            for (int i = 0; i < model.itemCount; i++) {
                KLinePoint item = model.allBars.get(i);
                if (item.date == lastAdjustDate && item.time == lastAdjustTime) {
                    model.startIndex = i;
                    break;
                }
            }
        } else if (model.itemCount > oldCount) {
            KLinePoint oldFirst;
            if (oldItems != null && oldItems.size() > 0) {
                oldFirst = oldItems.get(0);
            } else {
                oldFirst = null;
            }
            KLinePoint newFirst = model.allBars.get(0);
            // A new first bar that is not earlier than the old one means bars were added at the
            // end. The view then follows the newest bar only if the old last bar was on screen.
            // For example, 100 bars growing to 120 with 50 visible moves the start to 70.
            if (oldFirst != null && newFirst.compareTime(oldFirst) >= 0) {
                // items were appended at the end: follow them if the last item was shown
                KLinePoint oldLast;
                if (oldItems != null && oldItems.size() > 0) {
                    oldLast = oldItems.get(oldCount - 1);
                } else {
                    oldLast = null;
                }
                KLinePoint newLast = model.allBars.get(model.itemCount - 1);
                if ((oldLast == null || newLast.compareTime(oldLast) > 0)
                        && model.endIndex >= 0 && model.endIndex == oldCount - 1) {
                    model.startIndex = model.itemCount - model.getVisibleCount();
                }
            } else if (model.scrollOffset != 0) {
                model.startIndex = model.itemCount - oldCount - model.scrollOffset;
            } else {
                model.startIndex = model.itemCount - model.getVisibleCount();
            }
            // Clamped because a series shorter than the visible count gives a negative start.
            if (model.startIndex < 0) {
                model.startIndex = 0;
            }
            model.scrollOffset = 0;
        }

        // The chart selection is cleared only when a known period changes; the first show, with a
        // null period, keeps it.
        if (klineView.chartRenderer.period != null && dataType != klineView.chartRenderer.period) {
            klineView.clearSelection();
        }
        KLineDrawer drawer = klineView.chartRenderer;
        drawer.period = dataType;
        drawer.indicatorType = indicatorType;
        LineDrawer painter;
        // The lower chart painter depends on the indicator: VMA, MACD and SAR each have their own,
        // and every other indicator uses plain lines.
        switch (indicatorType) {
            case VMA:
                painter = new VolumeLinePainter();
                break;
            case MACD:
                painter = new MacdPainter();
                break;
            case SAR:
                painter = new CirclePainter();
                break;
            default:
                painter = new LineDrawer();
                break;
        }
        drawer.secondaryRenderer = painter;
        drawer.seriesPainter = new CandleDrawer();
        drawer.primaryRenderer = new LineDrawer();
        // Marks the cached bitmap stale so the next draw rebuilds it from the new model.
        klineView.cacheDirty = true;
        klineView.useBitmapCache = true;
        klineView.invalidate();
    }

    protected final void showMinutes(PriceHistory[] prices) {
        minutesView.setMinutesData(prices);
        minutesView.setMinuteSelectionListener(this);

        // Order markers are loaded only when exactly one day of prices is shown and an account is
        // signed in, using that day's hqDate as text.
        if (prices.length == 1) {
            int tradeDate = prices[0].hqDate;

            final String primaryId = AccountSession.getCurrentAccountId();

            if (primaryId != null) {
                ArrayList<OrderRecord> orderPoints = loadOrderPoints(primaryId, String.valueOf(tradeDate));
                minutesView.setOrderPoints(orderPoints);
            }
        }
    }

    /**
     * Copies the date and time of the first and last visible bars, plus the start count, into the
     * task, and skips this when either end is missing. Requires stockDataState to exist once the
     * chart has bars.
     */
    protected final void saveVisibleRange() {
        KLinePoint[] visibleRange = klineView.getCurStartEndKLineItem();

        if (visibleRange != null && visibleRange[0] != null && visibleRange[1] != null) {

            HqRequestTask task = this.stockDataState;
            int startCount = this.klineView.getStartCount();
            task.startDate = visibleRange[0].date;
            task.startIndex = visibleRange[0].time;
            task.endDate = visibleRange[1].date;
            task.fwFlag = visibleRange[1].time;
            task.extraFlag = startCount;

        }
    }

    /**
     * The bar count is updated only for tabs that map to a K-line period; minutes tabs send with
     * the previous count.
     */
    protected final void refreshChart() {
        if (this.stockDataState != null) {

            if (this.getDetail() != null) {
                this.stockDataState.count = klineView.getShowCount();
            }
            this.stockDataState.sendRequest();
        }
    }

    /**
     * Anchors the next request at the given bar and sets direct to 1. These fields stay on the
     * task for later requests.
     */
    public final void onLoadMore(int anchorDate, int anchorTime, int count) {
        HqRequestTask task = this.stockDataState;
        task.endDate = anchorDate;
        task.fwFlag = anchorTime;
        task.direct = 1;
        this.stockDataState.count = count;
        this.stockDataState.sendRequest();
    }

    @Override
    public final KLinePeriod getDetail() {

        KLinePeriod lineType = null;

        ChartPeriod period = this.periodAt(tabIndex);
        if (period != null) {
            switch (period) {
                case KLineDay:
                    lineType = KLinePeriod.DAY;
                    break;
                case KLineWeek:
                    lineType = KLinePeriod.WEEK;
                    break;
                case KLineMonth:
                    lineType = KLinePeriod.MONTH;
                    break;
                case KLineMinutes:
                    lineType = selectedMinuteInterval;
                    break;
            }
        }

        return lineType;
    }

    static {
        periodTypes = new ChartPeriod[]{ChartPeriod.Minutes,
                ChartPeriod.Minutes5,
                ChartPeriod.KLineDay,
                ChartPeriod.KLineWeek,
                ChartPeriod.KLineMonth,
                ChartPeriod.KLineMinutes};

        reportPeriods = new Period[]{Period.Month,
                Period.Quarter,
                Period.HalfYear,
                Period.Year};

        minuteIntervals = new KLinePeriod[]{KLinePeriod.MIN5,
                KLinePeriod.MIN15, KLinePeriod.MIN30,
                KLinePeriod.MIN60};

        loginTypes = new LoginType[]{LoginType.LOGIN_TYPE_COMMON,
                LoginType.LOGIN_TYPE_CREDIT};

        // Names are built from the interval array in the same order, which keeps popup positions
        // and minuteIntervals aligned.
        minuteIntervalNames = new String[minuteIntervals.length];
        for (int i = 0, length = minuteIntervals.length; i < length; i++) {
            minuteIntervalNames[i] = minuteIntervals[i].mName;
        }
    }

    @Override
    public final ChartPeriod getTab() {
        ChartPeriod type;
        if (this.tabIndex >= 0 && this.tabIndex < this.getPeriods().length) {
            type = this.getPeriods()[this.tabIndex];
        } else {
            type = null;
        }
        return type;
    }

}
