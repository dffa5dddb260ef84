/*
 * Requests the share address of one view and reports it to a UrlCallback. load sends request
 * 1100/223 with a serial from requestGuard. Replies whose id fails checkReqSn are dropped. Error
 * tables and empty replies go to onEmpty, request failures go to onError, and a good reply sends
 * its url column to onUrl.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.core.util.ReqSnCounter;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;

public final class UrlLoader implements ResultListener {

    public interface UrlCallback {
        void onError(ErrorCode error);

        void onUrl(String url);

        void onEmpty(String hint);
    }

    private UrlCallback callback;

    public UrlLoader(UrlCallback callback) {
        this.callback = callback;
    }

    /**
     * Public, so code outside this class can read or replace the serial guard.
     */
    public ReqSnCounter requestGuard = new ReqSnCounter();

    /**
     * Asks the quote server for the share address of one view (1100/223, qrytype 2).
     */
    public final void load(String gid, String custId) {
        // A null custId is sent as an empty value.
        StockRequests.query(requestGuard.appendReqSn("share_view"), "tc_mfuncno=1100&tc_sfuncno=223&qrytype=2&symbol="
                + gid + "&custid=" + (custId == null ? "" : custId), this);
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        if (callback != null) {
            callback.onError(errorCode);
        }
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (!requestGuard.checkReqSn(reqId)) return;

        if (callback != null) {
            if (results.length == 0) {
                callback.onEmpty("结果解析错误");
            } else {
                RecordTable result = results[0];
                if (result.isError()) {
                    // An error table's header goes to onEmpty, not to onError.
                    callback.onEmpty(result.getHeader());
                    return;
                }
                String url = result.getString("url");
                result.getString("content");
                callback.onUrl(url);
            }
        }
    }
}
