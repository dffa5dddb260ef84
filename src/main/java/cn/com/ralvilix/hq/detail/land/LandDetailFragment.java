/*
 * Shows a landscape stock detail screen on top of HqDetailFragment: it inflates a title bar,
 * minute and K-line charts, a side quote panel and an index ticker, then fills them from the quote
 * callbacks showSummary, showTable and showList. Selecting a point on either chart swaps the title
 * bar for an item view, and clearing the selection swaps it back. Indicator and adjustment changes
 * are written to AppConfig and then trigger a chart redraw. Order actions from the popup first
 * switch to the Minutes tab and are then handed to detailListener. onCreateView must run before
 * onViewCreated and the data callbacks, and stockItem must already be set, because
 * createPankouView and the order-button check read it.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.device.IndexCodes;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.OrderMenuPopup;
import cn.com.ralvilix.hq.detail.hq.ChartPeriod;
import cn.com.ralvilix.hq.detail.hq.FundDetailView;
import cn.com.ralvilix.hq.detail.hq.HqDetailFragment;
import cn.com.ralvilix.hq.detail.hq.MinuteSelectionView;
import cn.com.ralvilix.hq.detail.klinesetting.KLineSettingDialog;
import cn.com.ralvilix.hq.detail.klinesetting.KLineSettingLandscapeDialog;
import cn.com.ralvilix.hq.detail.klinesetting.SettingListener;
import cn.com.ralvilix.hq.widget.RotateButtonHost;
import cn.com.ralvilix.hq.widget.StockBS5View;
import cn.com.ralvilix.hq.widget.ZxgIndexView;
import cn.com.ralvilix.hq.widget.kline.KLineView;
import cn.com.ralvilix.hq.widget.minutes.StockMinutesView;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

public class LandDetailFragment
        extends HqDetailFragment
        implements View.OnClickListener,
        SettingListener,
        OrderMenuPopup.OrderMenuListener,
        FundDetailView,
        KLineTypeSelectView.OnKLineTypeChangeListener,
        KLineView.KLineViewListener {
    /**
     * Holds the side quote panel; createRotateLayout shows it only on the Minutes tab.
     */
    protected FrameLayout minutesSideFrame;
    protected Button orderBtn;
    protected KLineItemLandView klineItemView;
    protected KLineTypeSelectView klineTypeView;
    protected MinuteSelectionView minuteView;
    private OrderMenuPopup orderPopup;
    protected StockDetailLandTitleView titleView;
    protected ViewStub chartStub;
    protected ZxgIndexView indexView;
    protected View pankouView;
    /**
     * Starts true, but onViewCreated recomputes it before any ticker call that depends on it.
     */
    protected boolean indexEnabled = true;

    /**
     * Wraps the inner field panel in a LandPankouView: ExtendedPankouView for main-board stocks,
     * DefaultPankouView otherwise. A subclass override must still return a View that implements
     * HqFieldSource, since showTable and getFields cast it.
     */
    protected View createPankouView(Context context) {
        LandPankouView landPankouView = new LandPankouView(context);
        if (this.stockItem.isMainBoardStock()) {
            landPankouView.setPankouView(new ExtendedPankouView(context));
        } else {
            landPankouView.setPankouView(new DefaultPankouView(context));
        }
        return landPankouView;
    }

    @Override
    public final void onItemSelected(KLinePoint kLinePoint) {
        // The K-line item view takes the title bar's place; onKLineSelectionCleared reverses this.
        this.titleView.setVisibility(View.INVISIBLE);
        this.klineItemView.bindItem(kLinePoint);
        this.klineItemView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onMenuAction(OrderMenuPopup.OrderMenuListener.OrderAction orderAction) {
        if (this.detailListener != null) {
            // Trading happens from the Minutes tab, so the fragment switches there first. Minutes
            // must be listed in getPeriods(), since indexOf returns -1 for a missing value.
            if (getTab() != ChartPeriod.Minutes) {
                int minutesIndex = Arrays.asList(getPeriods()).indexOf(ChartPeriod.Minutes);
                this.tabLayout.getTabAt(minutesIndex).select();
                applyTabIndex(minutesIndex);
            }
            // Trade actions carry the parameters from createTradeParams; the two cancel actions
            // request a login of the matching account type instead; any other action does nothing.
            switch (orderAction) {
                case clickCommBuy:
                case clickCommSell:
                case clickRzrqDbpBuy:
                case clickRzrqDbpSell:
                case clickRzrqRzBuy:
                case clickRzrqRqSell:
                case clickShareTransferBuy:
                case clickShareTransferSell:
                    this.detailListener.onTradeAction(orderAction, createTradeParams());
                    return;
                case clickCommonCancel:
                    this.detailListener.onLoginRequested(LoginType.LOGIN_TYPE_COMMON, this.stockItem);
                    return;
                case clickRzrqCancel:
                    this.detailListener.onLoginRequested(LoginType.LOGIN_TYPE_CREDIT, this.stockItem);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void showTable(EnumMap<StockField, Object> enumMap, PriceHistory[] priceHistoryArr) {
        // A null context means the fragment is detached, so late quote data is dropped.
        if (getContext() != null) {
            showMinutes(priceHistoryArr);
            ((HqFieldSource) this.pankouView).bindData(enumMap, this.stockItem.extra);
        }
    }

    @Override
    public final void showList(List<PriceBar> list, EnumMap<StockField, Object> enumMap) {
        // Tick rows go only into a LandPankouView panel, and only when the previous close, lot
        // size and precision are all numbers; otherwise the adapter keeps its old rows.
        if (getContext() != null && (this.pankouView instanceof LandPankouView)) {
            LandPankouView landPankouView = (LandPankouView) this.pankouView;
            Object preClose = enumMap.get(StockField.ZRSP);
            Object lotSize = enumMap.get(StockField.LOTSIZE);
            Object precision = enumMap.get(StockField.PRECISION);
            if ((preClose instanceof Number) && (lotSize instanceof Number) && (precision instanceof Number)) {
                FbLandAdapter fbLandAdapter = landPankouView.fenbiAdapter;
                fbLandAdapter.items = list;
                fbLandAdapter.baseRate = ((Number) preClose).floatValue();
                fbLandAdapter.colorMode = ((Number) lotSize).intValue();
                fbLandAdapter.priceScale = ((Number) precision).intValue();
                // Called after all four fields are set, so the redraw uses the new list and its
                // scale values together.
                fbLandAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onMinuteSelected(PriceHistory priceHistory, int i) {
        this.titleView.setVisibility(View.INVISIBLE);
        this.minuteView.setVisibility(View.VISIBLE);
        this.minuteView.showItem(priceHistory, i);
    }

    @Override
    public final void showSummary(EnumMap<StockField, Object> enumMap) {
        // The text always starts with "(", so with neither change nor rate present the view shows
        // "()". Example: change 0.12 and rate 1.5 give "(0.12  1.5%)".
        String changeText = "(";
        if (getContext() != null) {
            StockDetailLandTitleView stockDetailLandTitleView = this.titleView;
            if (stockDetailLandTitleView.getContext() != null && enumMap != null) {
                // A missing ZDSYMBOL counts as 0 for the colour; a present one must be an Integer,
                // or the cast fails.
                int i = 0;
                Object symbol = enumMap.get(StockField.ZDSYMBOL);
                if (symbol != null) {
                    i = (Integer) symbol;
                }
                int color = ValueFormatter.colorForChange(i);
                Object name = enumMap.get(StockField.NAME);
                if (name != null) {
                    stockDetailLandTitleView.stockNameView.setText(name.toString());
                }
                Object code = enumMap.get(StockField.CODE);
                if (code != null) {
                    stockDetailLandTitleView.stockCodeView.setText(code.toString());
                }
                Object price = enumMap.get(StockField.ZJCJ);
                if (price != null) {
                    stockDetailLandTitleView.curPriceView.setText(price.toString());
                    stockDetailLandTitleView.curPriceView.setTextColor(color);
                }
                Object change = enumMap.get(StockField.ZHD);
                Object changeRate = enumMap.get(StockField.ZDF);
                if (change != null) {
                    changeText = "(" + change.toString();
                }
                if (changeRate != null) {
                    changeText = changeText + "  " + changeRate.toString() + "%";
                }
                stockDetailLandTitleView.changeView.setText(changeText + ")");
                stockDetailLandTitleView.changeView.setTextColor(color);
                enumMap.get(StockField.EXCHID);
                Object classId = enumMap.get(StockField.CLASSID);
                // Index items show turnover under the amount label; CJJE must then be present as a
                // Number, because it is cast without a check.
                if (classId instanceof Integer && ((Integer) classId).intValue() == MarketSection.INDEX.id) {
                    stockDetailLandTitleView.volumeLabelView.setText("成交金额");
                    Object amount = enumMap.get(StockField.CJJE);
                    stockDetailLandTitleView.volumeView.setText(ValueFormatter.formatAmount(((Number) amount).longValue()));
                } else {
                    Object volume = enumMap.get(StockField.CJSL);
                    Object lotSize = enumMap.get(StockField.LOTSIZE);
                    // A lot size of 100 is used when LOTSIZE is absent or not an Integer.
                    i = lotSize instanceof Integer ? ((Integer) lotSize).intValue() : 100;
                    if (volume != null) {
                        stockDetailLandTitleView.volumeView.setText(ValueFormatter.formatAmountScaled(volume, i));
                    }
                }
                Object dateTime = enumMap.get(StockField.HQDATETIME);
                if (dateTime != null) {
                    // Example: a value ending in 093015 shows "09:30:15". A value shorter than six
                    // characters, such as the number 93015, leaves the time view unchanged.
                    String timeStr = String.valueOf(dateTime);
                    int length = timeStr.length();
                    // the last six digits hold HHmmss
                    if (length >= 6) {
                        TextView textView = stockDetailLandTitleView.timeView;
                        StringBuilder timeText = new StringBuilder();
                        int hourStart = length - 6;
                        int minuteStart = hourStart + 2;
                        timeText.append(timeStr.substring(hourStart, minuteStart));
                        timeText.append(":");
                        timeText.append(timeStr.substring(minuteStart, length - 2));
                        timeText.append(":");
                        timeText.append(timeStr.substring(length - 2));
                        textView.setText(timeText.toString());
                    }
                }
            }
        }
    }

    @Override
    public final boolean isTabVisible() {
        // Requires detailListener to be set.
        return this.detailListener.canScrollUp();
    }

    @Override
    public final EnumSet<StockField> getFields() {
        // The request fields are the union of the title bar's and the side panel's fields;
        // duplicates collapse in the EnumSet.
        EnumSet<StockField> fields = EnumSet.copyOf(this.titleView.getHqFields());
        Collections.addAll(fields, ((HqFieldSource) this.pankouView).getHqFields());
        return fields;
    }

    @Override
    public final boolean isBusy() {
        // Busy only while the side panel is showing and its tick-detail tab is the visible one.
        if (this.pankouView instanceof LandPankouView) {
            return this.pankouView.getVisibility() == View.VISIBLE &&
                    ((LandPankouView) this.pankouView).fenbiView.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    @Override
    public final IndicatorType getIndicatorType() {
        return this.klineTypeView.getCurKLineTechType();
    }

    @Override
    public final AdjustMode getAdjustMode() {
        return this.klineTypeView.getCurKLineFqType();
    }

    @Override
    public final void onKLineSelectionCleared() {
        this.klineItemView.setVisibility(View.INVISIBLE);
        this.titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLeftButtonClick() {
        KLineSettingLandscapeDialog.show(this, this);
    }

    @Override
    public final void onRightButtonClick() {
        // The VMA indicator has no settings dialog, so the right button does nothing for it.
        if (this.klineTypeView.getCurKLineTechType() != IndicatorType.VMA) {
            KLineSettingDialog.show(this, this, this.klineTypeView.getCurKLineTechType());
        }
    }

    @Override
    public final void onSelectionCleared() {
        this.titleView.setVisibility(View.VISIBLE);
        this.minuteView.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onTechTypeChanged() {
        // Stored in the shared AppConfig instance and saved, and the visible range is kept before
        // refreshChart rebuilds the chart.
        AppConfig.getInstance().indicatorType = this.klineTypeView.getCurKLineTechType();
        AppConfig.save();
        saveVisibleRange();
        refreshChart();
    }

    @Override
    public ChartPeriod[] getPeriods() {
        // The order of this array must match the tab order, because onMenuAction uses an index
        // into it to select a tab.
        return this.periodTypes;
    }

    @Override
    protected RotateButtonHost createRotateLayout() {
        // Returns the K-line view whenever getDetail() is non-null, otherwise the minutes view for
        // Minutes or Minutes5, otherwise null. Example: Minutes5 with no detail returns
        // minutesView, with the side panel hidden because the tab is not Minutes.
        RotateButtonHost minutesHost;
        RotateButtonHost klineHost = null;
        ChartPeriod tab = getTab();
        if (tab == ChartPeriod.Minutes) {
            this.minutesSideFrame.setVisibility(View.VISIBLE);
        } else {
            this.minutesSideFrame.setVisibility(View.GONE);
        }
        if (tab == ChartPeriod.Minutes || tab == ChartPeriod.Minutes5) {
            this.minutesView.setVisibility(View.VISIBLE);
            minutesHost = this.minutesView;
        } else {
            this.minutesView.setVisibility(View.GONE);
            minutesHost = null;
        }
        if (getDetail() != null) {
            this.klineView.setVisibility(View.VISIBLE);
            this.klineTypeView.setVisibility(View.VISIBLE);
            KLineView.resetZoom();
            klineHost = this.klineView;
        } else {
            this.klineView.setVisibility(View.GONE);
            this.klineTypeView.setVisibility(View.GONE);
            // With the K-line hidden, any K-line selection is cleared from view, so the title bar
            // comes back.
            this.klineItemView.setVisibility(View.INVISIBLE);
            this.titleView.setVisibility(View.VISIBLE);
        }
        return klineHost == null ? minutesHost : klineHost;
    }

    @Override
    protected final void showIntervalPopup() {
        super.showIntervalPopup();
    }

    @Override
    public final void onFqTypeChanged() {
        AppConfig.getInstance().adjustMode = this.klineTypeView.getCurKLineFqType();
        AppConfig.save();
        saveVisibleRange();
        refreshChart();
    }

    @Override
    public final void onSettingConfirmed() {
        saveVisibleRange();
        refreshChart();
    }

    @Override
    public void onClick(View view) {
        if (view == this.orderBtn) {
            // Built once and reused, so it keeps the stockItem held when it was first created.
            if (this.orderPopup == null) {
                this.orderPopup = new OrderMenuPopup(getActivity(), this, true, this.stockItem);
            }
            this.orderPopup.show(this.orderBtn);
            return;
        }
        // Clicks on any other view are handled by the base fragment.
        super.onClick(view);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.stockdetail_land_fragment, viewGroup, false);
        this.titleView = (StockDetailLandTitleView) view.findViewById(R.id.titleView);
        this.minuteView = (MinuteSelectionView) view.findViewById(R.id.minuteItemView);
        this.klineItemView = (KLineItemLandView) view.findViewById(R.id.klineItemView);
        this.klineTypeView = (KLineTypeSelectView) view.findViewById(R.id.selectTypeView);
        this.indexView = (ZxgIndexView) view.findViewById(R.id.indexHqView);
        this.orderBtn = (Button) view.findViewById(R.id.orderBtn);
        this.orderBtn.setOnClickListener(this);
        // The loop stops at the first login type for this item that has an account. The button
        // shows only if such an account exists and the item is a main-board stock, fund, bond or
        // repo that uses the common login.
        LoginType[] loginTypes = StockItem.getLoginTypes(this.stockItem);
        boolean hasAccount = false;
        int length = loginTypes.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            } else if (AccountSession.getAccount(loginTypes[i]) != null) {
                hasAccount = true;
                break;
            } else {
                i++;
            }
        }
        if (!hasAccount || !(this.stockItem.isMainBoardStock() || this.stockItem.isFund() || this.stockItem.isBond() || this.stockItem.isRepoLoginCommon())) {
            this.orderBtn.setVisibility(View.GONE);
        } else {
            this.orderBtn.setVisibility(View.VISIBLE);
        }
        this.tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        this.minutesView = (StockMinutesView) view.findViewById(R.id.minutesView);
        this.minutesSideFrame = (FrameLayout) view.findViewById(R.id.minutesSideFrame);
        this.chartStub = (ViewStub) view.findViewById(R.id.chartStub);
        this.klineView = (KLineView) view.findViewById(R.id.klineView);
        // The listener lets the fragment receive K-line selection and button callbacks.
        this.klineView.setYAxisOnLeft(true);
        this.klineView.setOnKlineViewlistener(this);
        // Built after stockItem and the context are available, then placed in the side frame that
        // the Minutes tab shows.
        this.pankouView = createPankouView(getContext());
        this.minutesSideFrame.addView(this.pankouView);
        this.rotateButton = view.findViewById(R.id.rotate);
        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The ticker is stopped only when it was enabled; a disabled ticker is hidden and never
        // started.
        if (this.indexView != null && this.indexEnabled) {
            this.indexView.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task is handed over again on each resume; LandPankouView needs it before any tab
        // change or tick-list scroll.
        if (this.pankouView instanceof LandPankouView) {
            ((LandPankouView) this.pankouView).setPresenter(this.stockDataState);
        }
        // Checked after super.onResume, so the ticker restarts only once the fragment is resumed.
        if (isResumed() && this.indexEnabled) {
            this.indexView.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.minutesView.setOrderPointClickListener(this);
        // The type selector starts from the indicator and adjustment last saved by
        // onTechTypeChanged and onFqTypeChanged.
        this.klineTypeView.setTechType(AppConfig.getInstance().indicatorType);
        this.klineTypeView.setFqType(AppConfig.getInstance().adjustMode);
        this.klineTypeView.setKLineTypeListener(this);
        boolean enabled = false;
        // The ticker is enabled only when AppConfig.defaultFlag is set and the item is not itself
        // an index, checked by a "code.marketId" key such as "123456.2".
        if (AppConfig.defaultFlag && this.stockItem != null && !IndexCodes.isIndex(this.stockItem.code + "." + this.stockItem.marketId)) {
            enabled = true;
        }
        this.indexEnabled = enabled;
        if (this.indexEnabled) {
            // Three index codes, separated by "|", in the same "code.marketId" form checked above.
            this.indexView.bindData("000001.2|399001.1|000300.2", 2, 3);
        } else {
            this.indexView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setBS5SelectListener(StockBS5View.OnSelectItemListener onSelectItemListener) {
        // Only a LandPankouView side panel has a five-level view to forward the listener to.
        if (this.pankouView instanceof LandPankouView) {
            ((LandPankouView) this.pankouView).setBS5SelectListener(onSelectItemListener);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (this.indexView != null) {
            // A page that becomes visible restarts an enabled ticker; any other case stops
            // scrolling, even for a disabled ticker.
            if (isVisibleToUser && this.indexEnabled) {
                this.indexView.refresh();
            } else {
                this.indexView.stopAutoScroll();
            }
        }
    }
}
