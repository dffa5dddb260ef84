/*
 * Shows one stock's quote screen: a prices header, the latest trade row, bs5View, a minute chart
 * and a K-line chart in a tabbed container, plus overlays for a selected minute or K-line point.
 * It gives the base detail fragment the quote field set, the indicator and adjust mode from
 * AppConfig, and a busy state that is always true. showSummary, showList and showTable receive
 * fetched values and bind them to the views. createRotateLayout chooses which chart is visible for
 * the current tab and returns it as the rotation host. The host context must implement
 * OnStockHqListener and StatusViewFactory; onAttach enforces both.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.QuoteTextBinder;
import cn.com.ralvilix.hq.detail.prices.PriceValueView;
import cn.com.ralvilix.hq.detail.prices.SectionHolder;
import cn.com.ralvilix.hq.detail.prices.StockPricesView;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.StockBS5View;
import cn.com.ralvilix.hq.widget.kline.KLineView;
import cn.com.ralvilix.hq.widget.minutes.StockMinutesView;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

public class StockHqFragment extends HqDetailFragment implements SectionHolder.SectionClickListener, KLineView.KLineViewListener {
    /**
     * Returned by getFields; HqRequestTask assigns the owner's getFields result to its loader's
     * fieldSet, so these are the fields requested for this screen.
     */
    private static EnumSet<StockField> HQ_FIELDS = EnumSet.of(
            StockField.CODE,
            StockField.EXCHID,
            StockField.CLASSID,
            StockField.NAME,
            StockField.ZJCJ,
            StockField.ZHD,
            StockField.ZDF,
            StockField.ZGCJ,
            StockField.ZDCJ,
            StockField.CJSL,
            StockField.HSL,
            StockField.JRKP,
            StockField.NP,
            StockField.CJJE,
            StockField.LIMUP,
            StockField.ZRSP,
            StockField.WP,
            StockField.WB,
            StockField.LIMDOWN,
            StockField.CJJJ,
            StockField.LB,
            StockField.ZHF,
            StockField.SYL,
            StockField.ZGB,
            StockField.ZMV,
            StockField.LTGB,
            StockField.LTMV
    );

    public static StockHqFragment newInstance() {
        return new StockHqFragment();
    }

    private StatusViewFactory titleView;
    protected StockPricesView pricesView;
    protected LastTransactionView lastTransactionView;
    protected StockBS5View bs5View;
    protected MinuteSelectionView minuteSelectionView;
    protected KLineItemPortView klineItemView;
    private ViewGroup chartContainer;
    protected ViewStub chartStub;
    /**
     * When false, createRotateLayout hides bs5View even on the Minutes tab.
     */
    protected boolean showBs5 = true;

    protected OnStockHqListener hqListener;

    /**
     * The tab bar is made INVISIBLE, keeping its space, while the point overlay is shown;
     * onKLineSelectionCleared reverses this.
     */
    @Override
    public final void onItemSelected(KLinePoint item) {
        tabLayout.setVisibility(View.INVISIBLE);
        klineItemView.setItem(item);
        klineItemView.setVisibility(View.VISIBLE);
    }


    /**
     * Minute histories go to the chart, and the quote values go to bs5View.
     */
    @Override
    public final void showTable(EnumMap<StockField, Object> values, PriceHistory[] minuteData) {
        showMinutes(minuteData);
        this.bs5View.setPrices(values);
    }

    /**
     * These three values are kept from the latest showList and passed on when the trade row is
     * clicked. Until values supply their own, they default to 0, 2 and 100.
     */
    private float prevClose;
    private int precision = 2;
    private int lotSize = 100;
    @Override
    public final void showList(List<PriceBar> trends, EnumMap<StockField, Object> values) {
        // Each value is replaced only when its key is present, so a missing key keeps the previous
        // one. PRECISION is parsed from its text, and a non-numeric value throws
        // NumberFormatException.
        Object ze = values.get(StockField.ZRSP);
        if (ze instanceof Number) {
            prevClose = ((Number) ze).floatValue();
        }
        Object v = values.get(StockField.LOTSIZE);
        if (v instanceof Number) {
            lotSize = ((Number) v).intValue();
        }
        v = values.get(StockField.PRECISION);
        if (v != null) {
            precision = Integer.valueOf(v.toString());
        }
        // Only the first bar is bound to the trade row; a null or empty list leaves the row
        // unchanged.
        if (trends != null && trends.size() > 0) {
            PriceBar first = trends.get(0);
            if (first != null) {
                QuoteTextBinder.bindQuote(first, lastTransactionView.timeView, lastTransactionView.priceView,
                        lastTransactionView.volumeView, lastTransactionView.countView,
                        Float.valueOf(prevClose), lotSize, precision);
            }
        }
    }

    @Override
    public EnumSet<StockField> getFields() {
        return HQ_FIELDS;
    }

    /**
     * Because this is always true, HqRequestTask.sendRequest always uses maxVisibleRows as the
     * count for this screen.
     */
    @Override
    public final boolean isBusy() {
        return true;
    }

    @Override
    public final IndicatorType getIndicatorType() {
        return AppConfig.getInstance().indicatorType;
    }

    @Override
    public final AdjustMode getAdjustMode() {
        return AppConfig.getInstance().adjustMode;
    }

    @Override
    public final void onMinuteSelected(PriceHistory item, int lastClose) {
        // Mirrors onItemSelected for the minute chart; onSelectionCleared hides the overlay and
        // restores the tab bar.
        tabLayout.setVisibility(View.INVISIBLE);
        minuteSelectionView.setVisibility(View.VISIBLE);
        minuteSelectionView.showItem(item, lastClose);
    }

    @Override
    public final void onKLineSelectionCleared() {
        klineItemView.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLeftButtonClick() {
        hqListener.onShowMinutes();
    }

    @Override
    public final void onRightButtonClick() {
        hqListener.onShowKLine();
    }

    @Override
    public void showSummary(EnumMap<StockField, Object> values) {
        // Nothing is updated until the fragment reports ready.
        if (isReady()) {
            pricesView.updatePrices(values);

            Object stObject = values.get(StockField.STATUS);
            int status = 0;
            try {
                status = Integer.parseInt(stObject.toString());
            } catch (Exception e) { }
            Object exchange = values.get(StockField.HQDATETIME);
            // A missing HQDATETIME shows as empty text in the status view.
            String exchText = (exchange == null) ? "" : exchange.toString();
            titleView.createView(stockItem, StatusViewFactory.StatusViewType.TYPE_STATUS).setCode(exchText);
            if (detailListener != null) {
                // Entries 1 and 3 are parsed as integer volumes, with null counting as 0. Entries
                // 0 and 2 are passed through as text.
                String[] b_a = buildBidAskStrings(values);
                int bidVol = (b_a[1] == null) ? 0 : Integer.parseInt(b_a[1]);
                int askVol = (b_a[3] == null) ? 0 : Integer.parseInt(b_a[3]);
                detailListener.onOptionSelected(b_a[0], bidVol, b_a[2], askVol);
            }
        }
    }

    @Override
    public final void onSelectionCleared() {
        minuteSelectionView.setVisibility(View.INVISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onSectionClick() {
        // hqListener is cleared in onDetach, so a click after detach is ignored here.
        if (hqListener != null) {
            hqListener.openStockRelation(stockItem);
        }
    }

    @Override
    public ChartPeriod[] getPeriods() {
        return periodTypes;
    }

    /**
     * The chart area shows only for Minutes, Minutes5 or a tab with a K-line detail; otherwise it
     * is hidden and null is returned. On Minutes, bs5View is visible if showBs5 is set and the
     * minute chart is the host. On a K-line tab, bs5View is GONE and klineView becomes the host.
     * If a detail is present as well, klineView replaces the minute chart as the host.
     */
    @Override
    protected RotateButtonHost createRotateLayout() {
        ChartPeriod period = getTab();
        boolean showChart = (period == ChartPeriod.Minutes || period == ChartPeriod.Minutes5 || getDetail() != null);
        RotateButtonHost rotation = null;
        if (!showChart) {
            chartContainer.setVisibility(View.INVISIBLE);
        } else {
            if (period == ChartPeriod.Minutes && showBs5) {
                bs5View.setVisibility(View.VISIBLE);
            } else {
                bs5View.setVisibility(View.GONE);
            }
            if (period == ChartPeriod.Minutes || period == ChartPeriod.Minutes5) {
                minutesView.setVisibility(View.VISIBLE);
                rotation = minutesView;
            } else {
                minutesView.setVisibility(View.INVISIBLE);
            }

            if (getDetail() != null) {
                klineView.setVisibility(View.VISIBLE);
                // The zoom level is reset each time the K-line chart is chosen for display.
                KLineView.resetZoom();
                rotation = klineView;
            } else {
                klineView.setVisibility(View.INVISIBLE);
            }
            chartContainer.setVisibility(View.VISIBLE);
        }
        return rotation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both interfaces are required: a host missing either fails attachment with a
        // ClassCastException.
        try {
            hqListener = (OnStockHqListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements StockHqFragment.OnStockHqListener");
        }

        try {
            titleView = (StatusViewFactory)context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements TitleView");
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the trade row sends the prevClose, lotSize and precision kept from showList;
        // other clicks go to the base handler.
        if (v == lastTransactionView) {
            hqListener.onTransactionDetailClick(prevClose, lotSize, precision);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // stockItem must already be set, since bindStock and the marketId check below read it.
        View view = inflater.inflate(R.layout.stock_hq_fragment, container, false);

        pricesView = (StockPricesView) view.findViewById(R.id.stockPrices);
        pricesView.bindStock(stockItem, hqListener);

        minuteSelectionView = (MinuteSelectionView) view.findViewById(R.id.minuteItemView);
        klineItemView = (KLineItemPortView) view.findViewById(R.id.klineItemView);
        // tabLayout, minutesView, klineView and rotateButton are inherited fields that are
        // assigned here for the base class to use.
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);

        chartContainer = (ViewGroup) view.findViewById(R.id.mkContainer);
        minutesView = (StockMinutesView) view.findViewById(R.id.minutesView);

        bs5View = (StockBS5View)view.findViewById(R.id.bs5View);

        klineView = (KLineView)view.findViewById(R.id.klineView);
        klineView.setYAxisOnLeft(false);
        klineView.setOnKlineViewlistener(this);

        lastTransactionView = (LastTransactionView)view.findViewById(R.id.lastFb);
        lastTransactionView.setOnClickListener(this);

        chartStub = (ViewStub) view.findViewById(R.id.chartStub);

        rotateButton = view.findViewById(R.id.rotate);

        // The trade row's count column shows only for stocks whose market is Shenzhen.
        lastTransactionView.setCountVisible(stockItem.marketId == Exchange.SHENZHEN.code);

        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.hqListener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // minutesView was assigned in onCreateView, which runs before this method.
        minutesView.setOrderPointClickListener(this);
    }

    @Override
    public final void setBS5SelectListener(StockBS5View.OnSelectItemListener listener) {
        // Before the view exists bs5View is null, and the listener is dropped instead of kept.
        if (bs5View != null) {
            bs5View.setOnSelectItemListener(listener);
        }
    }

    public interface OnStockHqListener extends PriceValueView.PriceClickListener {
        void openStockRelation(StockItem item);
        void onShowMinutes();
        void onShowKLine();
        void onTransactionDetailClick(float prevClose, int lotSize, int precision);
        void openHistory(StockItem item);
    }
}
