/*
 * FetchTask that also holds its loader; run only forwards to FetchTask.run, so RefreshTask fetches
 * immediately on its own thread.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.FetchTask;
import com.net.task.ResponseListener;

/**
 * 立即执行的行情请求任务。
 */
final class RequestTask extends FetchTask {

    final StockChartLoader loader;

    RequestTask(StockChartLoader loader, String requestTag, String parameters,
                ResponseListener listener) {
        super(requestTag, parameters, listener);
        this.loader = loader;
    }

    @Override
    public final void run() {
        super.run();
    }
}
