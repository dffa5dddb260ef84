/*
 * Feeds two exchange rates to ZxgProfitCalculator: each getter asks its ExchangeRateFetcher to
 * request again when stale, then returns the fetcher's static field at once.
 */
package cn.com.ralvilix.hq.zxg;

import java.math.BigDecimal;

import cn.com.ralvilix.f.watchlist.ExchangeRateFetcher;

public final class ZxgSummary implements ExchangeRateFetcher.RateListener, ZxgProfitCalculator.RateSource {
    public ExchangeRateFetcher helper = new ExchangeRateFetcher(this);

    /**
     * Update notifications are ignored; callers see new rates the next time they call a getter.
     */
    @Override
    public final void onRateUpdated() {
    }

    @Override
    public final BigDecimal getHgtRate() {
        helper.requestIfStale();
        return ExchangeRateFetcher.rate;
    }

    @Override
    public final BigDecimal getSgtRate() {
        helper.requestIfStale();
        return ExchangeRateFetcher.sgtRate;
    }
}
