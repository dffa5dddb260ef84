/*
 * Declares the contract of a fund detail view. Callers push content into it in four forms: chart
 * points with an adjust mode, period, indicator and two integer settings; a summary field map with
 * price history; a bar list with a summary; or a summary alone. Callers can also query the view's
 * field set, its busy and ready flags, and its current indicator, adjust mode, period and tab.
 */
package cn.com.ralvilix.hq.detail.hq;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.f.f.cache.KLinePoint;
import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.quote.StockField;

public interface FundDetailView {
    void showDetail(final AdjustMode quote, final KLinePeriod line,
                    final IndicatorType info, final ArrayList<KLinePoint> data,
                    final int maCount, final int marginBars);
    void showTable(final EnumMap<StockField, Object> summary, final PriceHistory[] history);
    void showList(final List<PriceBar> data, final EnumMap<StockField, Object> summary);
    void showSummary(final EnumMap<StockField, Object> summary);

    EnumSet<StockField> getFields();
    boolean isBusy();

    IndicatorType getIndicatorType();
    AdjustMode getAdjustMode();
    boolean isReady();

    KLinePeriod getDetail();
    ChartPeriod getTab();
}
