/*
 * Builds and refreshes the price area of one security's detail screen. bindStock checks what kind
 * of security the StockItem is, picks the field groups and column count for StockDetailView, and
 * creates the matching prices listener and extra holders inside backgroundView. It also builds a
 * position list when HkStockCache returns positions for the item's code and market. updatePrices
 * sends each quote map to the detail grids, the prices listener, the position list and the fund or
 * repo holder, then repaints the background by ZDSYMBOL's sign. bindStock must run before
 * updatePrices, which reads stockInfo, and before the listener setters that depend on holders it
 * creates.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.trade2.Position;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.zxg.ZxgProfitCalculator;
import cn.com.ralvilix.hq.zxg.ZxgSummary;
import cn.com.ralvilix.util.ResUtil;

import java.util.ArrayList;
import java.util.EnumMap;

public class StockPricesView extends LinearLayout {
    /**
     * Parent container the per-kind holders inflate into; its background also carries the rise,
     * fall or even color.
     */
    private View backgroundView;
    private BondSameTypeHolder bondSameTypeView;
    private FundRiskHolder gzView;
    private FundTypeHolder fundView;
    /**
     * Non-null only when bindStock found positions; updatePrices then forwards quotes to its
     * adapter.
     */
    private PositionListHolder listView;
    private View positionBackView;
    /**
     * Set by bindStock: a PriceFundHolder for the FUND_SS_MONETARY type and a PriceValueView for
     * every other kind.
     */
    private PricesListener pricesListener;
    /**
     * Created by bindStock for main-board stocks outside TSZL and for the final fallback kind.
     */
    public SectionHolder relationView;
    private StockDetailView stockDetailView;
    /**
     * Created lazily by setOnStockClickListener and inflated into this view itself, not into
     * backgroundView.
     */
    public AhPriceHolder stockView;
    private StockItem stockInfo;
    public TimeHolder tszlView;
    /**
     * Created lazily by setOnZgClickListener; its values map is read when it is clicked.
     */
    public BondZgHolder zgView;

    public StockPricesView(Context context) {
        super(context);
    }

    public StockPricesView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public StockPricesView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and keeps the three children the other methods use.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stock_prices_fragment, this);
        this.stockDetailView = (StockDetailView) findViewById(R.id.stockDetail);
        this.backgroundView = findViewById(R.id.background);
        this.positionBackView = findViewById(R.id.positionBack);
    }

    /**
     * Each test is tried in order and the first match wins, so a main-board stock never reaches
     * the fund or bond branches. The last else covers any kind not matched above.
     */
    public final void bindStock(StockItem stockItem, PriceValueView.PriceClickListener priceClickListener) {
        if (stockItem != null) {
            this.stockInfo = stockItem;
            if (this.stockInfo.isMainBoardStock()) {
                // Main-board stocks use four columns; TSZL ones add a TimeHolder and the rest add
                // a SectionHolder.
                this.stockDetailView.setData(PriceFieldGroups.tradeBasicFields, PriceFieldGroups.fullQuoteFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
                if (stockItem.matchesType(MarketSection.TSZL)) {
                    this.tszlView = new TimeHolder(getContext(), (ViewGroup) this.backgroundView);
                } else {
                    this.relationView = new SectionHolder(getContext(), (ViewGroup) this.backgroundView);
                }
            } else if (stockItem.isIndex()) {
                // Hong Kong indexes take different field groups from other indexes; both use three
                // columns.
                if (stockItem.marketId == Exchange.HONGKONG.code) {
                    this.stockDetailView.setData(PriceFieldGroups.turnoverAltFields, PriceFieldGroups.tradeMinimalFields, 3);
                } else {
                    this.stockDetailView.setData(PriceFieldGroups.turnoverFields, PriceFieldGroups.limitStatusFields, 3);
                }
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
            } else if (stockItem.isHkStock() || stockItem.isB2HStock()) {
                this.stockDetailView.setData(PriceFieldGroups.tradeSummaryFields, PriceFieldGroups.orderBookFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
            } else if (stockItem.matchesType(MarketSection.FUND_SS_MONETARY)) {
                // This type hides the detail grids and shows only WFSY and QRNHSYL through a
                // PriceFundHolder.
                this.stockDetailView.setVisibility(View.GONE);
                this.pricesListener = new PriceFundHolder(getContext(), (ViewGroup) this.backgroundView, StockField.WFSY, StockField.QRNHSYL);
            } else if (stockItem.isOpenFund()) {
                this.stockDetailView.setData(PriceFieldGroups.fundNavFields, PriceFieldGroups.periodReturnFields, 3);
                // Open funds pass DWJZ, ZHD and ZDF as the headline fields to PriceValueView.
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView, new StockField[]{StockField.DWJZ, StockField.ZHD, StockField.ZDF});
                this.fundView = new FundTypeHolder(getContext(), (ViewGroup) this.backgroundView);
            } else if (stockItem.isFund()) {
                this.stockDetailView.setData(PriceFieldGroups.fundTradeFields, PriceFieldGroups.fullOrderBookFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
                this.fundView = new FundTypeHolder(getContext(), (ViewGroup) this.backgroundView);
            } else if (stockItem.matchesType(MarketSection.FUND_CN_MONETARY)) {
                this.stockDetailView.setData(PriceFieldGroups.fundYieldFields, PriceFieldGroups.fullLimitFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
                this.fundView = new FundTypeHolder(getContext(), (ViewGroup) this.backgroundView);
            } else if (stockItem.isBond()) {
                this.stockDetailView.setData(PriceFieldGroups.tradeVolumeFields, PriceFieldGroups.orderBookExtFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
                // Only buyback bonds get the same-type holder that setOnBondSameTypeClickListener
                // needs.
                if (stockItem.isBondBuyback()) {
                    this.bondSameTypeView = new BondSameTypeHolder(getContext(), (ViewGroup) this.backgroundView);
                }
            } else if (stockItem.isFuture()) {
                this.stockDetailView.setData(PriceFieldGroups.volumeAmountFields, PriceFieldGroups.priceLimitFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
            } else if (stockItem.isTreasuryRepo()) {
                this.stockDetailView.setData(PriceFieldGroups.volumeFields, PriceFieldGroups.priceLimitShortFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
                // The repo holder receives stockInfo; updatePrices compares its classId with
                // GZ_ZSZR.
                this.gzView = new FundRiskHolder(getContext(), (ViewGroup) this.backgroundView, this.stockInfo);
            } else {
                this.stockDetailView.setData(PriceFieldGroups.tradeBasicFields, PriceFieldGroups.fullQuoteFields, 4);
                this.pricesListener = new PriceValueView(getContext(), (ViewGroup) this.backgroundView);
                this.relationView = new SectionHolder(getContext(), (ViewGroup) this.backgroundView);
            }
            // Only a PriceValueView takes the price click listener; a PriceFundHolder gets none.
            if (this.pricesListener != null && (this.pricesListener instanceof PriceValueView)) {
                ((PriceValueView) this.pricesListener).clickListener = priceClickListener;
            }
            // A non-empty result builds a position list under positionBackView; an empty one
            // leaves listView unset.
            ArrayList<Position> findStocks = HkStockCache.getInstance().findStocks(this.stockInfo.code, this.stockInfo.marketId);
            if (findStocks.size() > 0) {
                ZxgSummary zxgSummary = new ZxgSummary();
                // Only the first position's market decides whether requestIfStale runs on the
                // summary's helper, which happens for HGT or SGT.
                Position position = findStocks.get(0);
                if (MarketType.HGT.code.equals(position.market) || MarketType.SGT.code.equals(position.market)) {
                    zxgSummary.helper.requestIfStale();
                }
                // Every position gets its own calculator, but all of them share one ZxgSummary.
                ArrayList<ZxgProfitCalculator> calculators = new ArrayList<>();
                int size = findStocks.size();
                for (int i = 0; i < size; i++) {
                    calculators.add(new ZxgProfitCalculator(findStocks.get(i), zxgSummary));
                }
                this.listView = new PositionListHolder(calculators, getContext(), (ViewGroup) this.positionBackView);
            }
        }
    }

    /**
     * Reads stockInfo without a null check, so bindStock must have run first.
     */
    public final void updatePrices(EnumMap<StockField, Object> enumMap) {
        int i;
        if (getContext() != null) {
            // Hidden grids, as for the FUND_SS_MONETARY type, are not updated.
            if (this.stockDetailView.getVisibility() == View.VISIBLE) {
                // Adapters exist only after setData, so each list is checked separately.
                if (this.stockDetailView.stockInfoList.getAdapter() != null) {
                    ((PriceDetailAdapter) this.stockDetailView.stockInfoList.getAdapter()).setQuoteValues(enumMap);
                }
                if (this.stockDetailView.stockInfoExpandList.getAdapter() != null) {
                    ((PriceDetailAdapter) this.stockDetailView.stockInfoExpandList.getAdapter()).setQuoteValues(enumMap);
                }
            }
            if (this.pricesListener != null) {
                this.pricesListener.onPricesChanged(enumMap);
            }
            if (this.listView != null) {
                PositionListHolder positionListHolder = this.listView;
                // A null map is not passed to the position adapter, although the grids and the
                // prices listener still receive it.
                if (enumMap != null) {
                    positionListHolder.adapter.updatePrices(enumMap);
                }
            }
            if (this.stockInfo.isOpenFund() || this.stockInfo.isFund()) {
                FundTypeHolder fundTypeHolder = this.fundView;
                if (enumMap != null) {
                    // A missing JJLX value keeps the fund type text already shown.
                    Object fundType = enumMap.get(StockField.JJLX);
                    if (fundType != null) {
                        fundTypeHolder.fundTypeView.setText(fundType.toString());
                    }
                }
            } else if (this.stockInfo.isTreasuryRepo()) {
                // gzView is created only in bindStock's treasury-repo branch.
                FundRiskHolder fundRiskHolder = this.gzView;
                if (enumMap != null) {
                    Object status = enumMap.get(StockField.GZSTATUS);
                    if (status != null) {
                        fundRiskHolder.fundTypeView.setText(status.toString());
                    }
                    // The market-maker count is added only for the GZ_ZSZR class; for example, a
                    // ZSSSL of 3 is shown as "  (3家做市商)".
                    if (fundRiskHolder.classId == MarketSection.GZ_ZSZR.id) {
                        Object makerCount = enumMap.get(StockField.ZSSSL);
                        if (makerCount != null) {
                            fundRiskHolder.zsView.setText("  (" + makerCount.toString() + "家做市商)");
                        }
                    }
                }
            }
            // A missing map or a missing ZDSYMBOL counts as 0, the even case.
            Integer num = enumMap == null ? null : (Integer) enumMap.get(StockField.ZDSYMBOL);
            if (num == null) {
                i = 0;
            } else {
                i = num;
            }
            View view = this.backgroundView;
            Context context = getContext();
            int evenAttr = R.attr.global_stock_zdf_bg_even;
            int riseAttr;
            int fallAttr;
            // The configured color convention decides whether rise and fall backgrounds are swapped
            if (AppConfig.getHqRedGreenFlag()) {
                riseAttr = R.attr.global_stock_zdf_bg_rise;
                fallAttr = R.attr.global_stock_zdf_bg_fall;
            } else {
                riseAttr = R.attr.global_stock_zdf_bg_fall;
                fallAttr = R.attr.global_stock_zdf_bg_rise;
            }
            // A positive symbol uses riseAttr, a negative one fallAttr and zero evenAttr. Each
            // theme attribute is resolved to a drawable id for this context. For example, a symbol
            // of -1 with the flag on shows the drawable behind global_stock_zdf_bg_fall.
            view.setBackgroundDrawable(i > 0 ? ContextCompat.getDrawable(context, ResUtil.resolveAttrResId(context, riseAttr)) : i < 0 ? ContextCompat.getDrawable(context, ResUtil.resolveAttrResId(context, fallAttr)) : ContextCompat.getDrawable(context, ResUtil.resolveAttrResId(context, evenAttr)));
        }
    }

    /**
     * Does nothing unless bindStock created the same-type holder, so call it after bindStock.
     */
    public void setOnBondSameTypeClickListener(final BondSameTypeClickListener bondSameTypeClickListener) {
        if (this.bondSameTypeView != null) {
            this.bondSameTypeView.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    bondSameTypeClickListener.onSameTypeClick();
                }
            });
        }
    }

    /**
     * Has effect only after bindStock created a SectionHolder; otherwise the listener is dropped.
     */
    public void setOnClickStockRelationListener(SectionHolder.SectionClickListener sectionClickListener) {
        if (this.relationView != null) {
            this.relationView.listener = sectionClickListener;
        }
    }

    /**
     * The holder is created on the first call, and later calls reuse it.
     */
    public void setOnStockClickListener(StockClickListener stockClickListener) {
        if (this.stockView == null) {
            this.stockView = new AhPriceHolder(getContext(), this);
        }
        this.stockView.setOnClickListener(stockClickListener);
    }

    public void setOnStockValueViewListener(PriceValueView.PriceClickListener priceClickListener) {
    }

    /**
     * The holder is created on the first call; each call attaches a new click handler to its view.
     */
    public void setOnZgClickListener(final ZgClickListener zgClickListener) {
        if (this.zgView == null) {
            this.zgView = new BondZgHolder(getContext(), this);
        }
        final BondZgHolder bondZgHolder = this.zgView;
        bondZgHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clicks before values is set are ignored.
                if (bondZgHolder.values != null) {
                    EnumMap<StockField, Object> enumMap = bondZgHolder.values;
                    // Only fields present in the map are copied. CLASSID and EXCHID are used only
                    // when they are numbers; otherwise typeId and marketId keep the new
                    // StockItem's defaults.
                    StockItem stockItem = new StockItem();
                    Object name = enumMap.get(StockField.NAME);
                    if (name != null) {
                        stockItem.name = name.toString();
                    }
                    Object code = enumMap.get(StockField.CODE);
                    if (code != null) {
                        stockItem.code = code.toString();
                    }
                    Object classId = enumMap.get(StockField.CLASSID);
                    if (classId instanceof Number) {
                        stockItem.typeId = ((Number) classId).intValue();
                    }
                    Object exchangeId = enumMap.get(StockField.EXCHID);
                    if (exchangeId instanceof Number) {
                        stockItem.marketId = ((Number) exchangeId).intValue();
                    }
                    zgClickListener.onZgClick(stockItem);
                }
            }
        });
    }
}
