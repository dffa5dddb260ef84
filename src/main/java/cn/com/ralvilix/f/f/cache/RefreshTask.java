/*
 * Runnable posted by StockChartLoader after each K-line reply to poll again. It gives the loader a
 * new tag, drops the newest cached bar for the current request, and points time and date at the
 * bar that is then last, with kxdirect=0. After that it fetches synchronously with the loader as
 * listener.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.core.util.QueryStrings;

import java.util.ArrayList;

// K线模式的定时刷新：移除缓存中最后一根K线，再从该位置重新请求。
final class RefreshTask implements Runnable {

    final StockChartLoader loader;

    RefreshTask(StockChartLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {

        // The new tag makes onResponse ignore any late reply to the previous request.
        ++loader.sequence;
        loader.requestTag = "STOCK_" + loader.stockCode
                + ":" + loader.sequence;

        KLineCache kc = loader.cache.klineCache;
        KLineRequest r = loader.klineRequest;
        String key = KLineCache.cacheKey(r);
        ArrayList<KLinePoint> list = kc.cacheByKey.get(key);
        // The cached list is shortened in place; the put stores the same list object again.
        if (list != null && list.size() > 0) {
            list.remove(list.size() - 1);
            kc.cacheByKey.put(key, list);
        }

        ArrayList<KLinePoint> history =  loader.getKlineHistory();

        // With an empty cache, requestParams is reused unchanged from the last buildUrl.
        if (history.size()>0) {
            KLinePoint point = history.get(history.size() - 1);
            int date = point.date;
            int time = point.time;
            loader.requestParams = QueryStrings.setParam(
                    loader.requestParams, "time", String.valueOf(time));
            loader.requestParams = QueryStrings.setParam(
                    loader.requestParams, "date", String.valueOf(date));
            loader.requestParams = QueryStrings.setParam(
                    loader.requestParams, "kxdirect", "0");
        }


        RequestTask task = new RequestTask(loader, loader.requestTag,
                loader.requestParams, loader);
        task.run();
    }
}
