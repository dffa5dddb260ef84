/*
 * Links a FundDetailView owner with a StockChartLoader obtained for one symbol. sendRequest reads
 * the owner's readiness, busy state and tab to set the loader's count, mode and K-line parameters,
 * then refreshes. The loader calls back onDataChanged and onMinuteChanged, which push the summary,
 * trade list, minute table or K-line history back to the owner. The package-visible paging fields
 * are copied into each new KLineRequest, and all except count and direct are reset to 0 after the
 * copy. The constructor wires the loader's field set and callback, so callbacks reach this task
 * from the start.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.f.f.cache.KLinePeriod;
import cn.com.ralvilix.f.f.cache.KLineRequest;
import cn.com.ralvilix.f.f.cache.PriceBar;
import cn.com.ralvilix.f.f.cache.PriceHistory;
import cn.com.ralvilix.f.f.cache.StockChartLoader;

import java.util.List;

public final class HqRequestTask implements StockChartLoader.Listener {
    /**
     * Cleared to false each time onMinuteChanged runs.
     */
    public boolean waiting;
    /**
     * Starts at 1. setAutoRefresh raises it to at least 12, and sendRequest uses it as the count
     * when the owner is busy.
     */
    public int maxVisibleRows = 1;

    /**
     * Holds the size of the list most recently delivered by onMinuteChanged.
     */
    public int listSize;
    public int firstVisibleRow;

    /**
     * Turning it on raises maxVisibleRows to at least 12 and sets the count to twice that. For
     * example, 5 becomes 12 and gives 24, and 20 gives 40. The raised value stays for later calls.
     * Turning it off sets the count to 0.
     */
    public final void setAutoRefresh(boolean on) {
        if (on) {
            if (maxVisibleRows < 12) {
                maxVisibleRows = 12;
            }
            request.setCount(this.maxVisibleRows * 2);
            request.refresh();
        } else {
            request.setCount(0);
        }
    }

    /**
     * Does nothing until the owner is ready. A busy owner gets maxVisibleRows as the count,
     * otherwise 0. A null tab returns after the count is set, without a refresh.
     */
    public final void sendRequest() {
        if (owner.isReady()) {
            // set normal refresh
            if (owner.isBusy()) {
                request.setCount(maxVisibleRows);
            } else {
                request.setCount(0);
            }
            // select mode
            ChartPeriod period = this.owner.getTab();
            if (period == null) {
                return;
            }
            // Minutes uses trend mode with weight, and Minutes5 uses week mode without weight.
            // NetAssetValue and Yield refresh with whatever mode the loader already has.
            switch (period) {
                case Minutes:
                    request.withWeight = true;
                    // fallbackMode is set together with mode, because onDataChanged reads
                    // fallbackMode to decide how to build the minute table.
                    request.fallbackMode = request.mode = StockChartLoader.Mode.MODE_TREND;
                    request.refresh();
                    break;
                case Minutes5:
                    request.withWeight = false;
                    request.fallbackMode = request.mode = StockChartLoader.Mode.MODE_WEEK;
                    request.refresh();
                    break;
                case NetAssetValue:
                case Yield:
                    request.refresh();
                    break;
                default:
                    final KLinePeriod detail = this.owner.getDetail();
                    // Without a K-line period from the owner, no refresh is sent for this tab.
                    if (detail == null) {
                        break;
                    }
                    KLineRequest r = new KLineRequest();
                    r.indicator = this.owner.getIndicatorType();
                    r.adjust = this.owner.getAdjustMode();
                    r.period = detail;
                    r.count = this.count;
                    r.startDate = this.startDate;
                    r.cursor = this.startIndex;
                    r.endDate = this.endDate;
                    r.pageStart = this.fwFlag;
                    r.direct = this.direct;
                    r.limit = this.extraFlag;
                    // The one-shot paging values are cleared after being copied, so the next
                    // request starts from 0 unless they are set again. count and direct are kept.
                    this.startDate = this.startIndex = this.endDate = this.fwFlag = this.extraFlag = 0;
                    request.withWeight = false;
                    request.fallbackMode = request.mode = StockChartLoader.Mode.MODE_KLINE;
                    // The request is kept on the loader, and onDataChanged later reads its
                    // startDate and cursor from there.
                    request.klineRequest = r;
                    request.refresh();
                    break;
            }
        }
    }

    int count;
    private final FundDetailView owner;
    public final StockChartLoader request;
    int startDate;
    int startIndex;
    int endDate;
    int fwFlag;
    int direct;
    int extraFlag;

    /**
     * symbolCode and amount go to StockChartLoader.obtain. The owner's field set is assigned
     * before the callback.
     */
    public HqRequestTask(FundDetailView owner, String symbolCode, final int amount) {
        this.owner = owner;
        this.request = StockChartLoader.obtain(symbolCode, amount);
        this.request.fieldSet = this.owner.getFields();
        this.request.callback = this;
    }

    @Override
    public final void onDataChanged() {
        // The summary is shown before the list, and the list before the tab-specific table or
        // K-line detail. Tabs not covered by the switch below get only the summary and list.
        owner.showSummary(request.cache.extras);
        List<PriceBar> rows = this.request.getAllItems();
        owner.showList(rows, request.cache.extras);
        ChartPeriod period = this.owner.getTab();
        if (period == null) {
            return;
        }
        switch (period) {
            case Minutes:
            case Minutes5:
                final PriceHistory[] out;
                // Trend mode gives at most one history, the day data, or an empty array. Week mode
                // gives one history per entry of dayItems, in index order, so 5 entries give an
                // array of 5. Any other mode gives an empty array.
                if (request.fallbackMode == StockChartLoader.Mode.MODE_TREND) {
                    if (this.request.cache.dayData != null) {
                        out = new PriceHistory[1];
                        out[0] = this.request.cache.dayData;
                    } else {
                        out = new PriceHistory[0];
                    }
                } else if (request.fallbackMode == StockChartLoader.Mode.MODE_WEEK) {
                    out = new PriceHistory[request.cache.dayItems.size()];
                    for (int i = 0; i < request.cache.dayItems.size(); i++) {
                        out[i] = request.cache.dayItems.valueAt(i);
                    }
                } else {
                    out = new PriceHistory[0];
                }
                owner.showTable(request.cache.extras, out);
                break;
            case KLineDay:
            case KLineWeek:
            case KLineMonth:
            case KLineMinutes: {
                // startDate and cursor come from the last KLineRequest sent, or are 0 when none
                // has been sent yet.
                KLinePeriod p = this.owner.getDetail();
                if (p != null) {
                    KLineRequest r = this.request.klineRequest;
                    owner.showDetail(this.owner.getAdjustMode(), p, this.owner.getIndicatorType(),
                            this.request.getKlineHistory(), 
                            (r == null) ? 0 : r.startDate, 
                            (r == null) ? 0 : r.cursor);
                }
                break;
            }
        }
    }

    @Override
    public final void onMinuteChanged() {
        // Unlike onDataChanged, this path updates only the trade list and records its size.
        waiting = false;
        List<PriceBar> rows = this.request.getAllItems();
        this.listSize = rows.size();
        owner.showList(rows, request.cache.extras);
    }
}
