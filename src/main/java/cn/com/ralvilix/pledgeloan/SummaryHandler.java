/*
 * Listener that turns a reply of tagged record tables into a ResultSummary: the "head" table gives
 * the overall summary text, and each row of the "tail" table becomes one ResultItem. A server
 * error flag on the first table goes to onError with its header, a missing head or tail gives the
 * fixed parse-error message, and network failures go to onNetworkError. The callback is used
 * without a null check.
 */
package cn.com.ralvilix.pledgeloan;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class SummaryHandler implements ResultListener {
    public interface Callback {
        void onError(String msg);
        void onNetworkError(ErrorCode ret);
        void onSummary(ResultSummary summary);
    }

    private Callback callback;

    public SummaryHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String queryId, ErrorCode ret) {
        callback.onNetworkError(ret);
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        // An empty array passes this test, then fails the head/tail search and ends in the
        // parse-error message.
        if (datas.length > 0 && datas[0].isError()) {
            callback.onError(datas[0].getHeader());
        } else {
            RecordTable head = null;
            RecordTable tail = null;
            // A later table with the same tag replaces an earlier one.
            for (RecordTable data : datas) {
                if (data.status.equals("head")) {
                    head = data;
                } else if (data.status.equals("tail")) {
                    tail = data;
                }
            }
            if (head == null || tail == null) {
                callback.onError("结果解析错误");
            } else {
                final ResultSummary summary = new ResultSummary();
                summary.summary = head.getString("sumresult");
                // Rewinding before the loop collects every tail row in order; an empty tail gives
                // a summary with no items.
                tail.first();
                while (!tail.isAfterEnd()) {
                    final ResultSummary.ResultItem item = new ResultSummary.ResultItem();
                    item.stockCode = tail.getString("stkcode");
                    item.result = tail.getString("result");
                    item.remark = tail.getString("remark");
                    summary.items.add(item);
                    tail.next();
                }
                callback.onSummary(summary);
            }
        }
    }
}
