/*
 * Adapts the network ResultListener callbacks to a QueryCallback, but only for requests named
 * exactly "QueryFund"; replies under any other name are ignored. A transport failure goes to
 * onRawResponse, and an empty reply or an error table goes to onError. A good first table is
 * parsed into a field map and passed to onResult.
 */
package cn.com.ralvilix.trade.order;

import cn.com.ralvilix.trade2.ResponseParser;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class FundQueryCallback implements ResultListener {
    private QueryCallback callback;

    public FundQueryCallback(QueryCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String snName, ErrorCode error) {
        if (snName.equals("QueryFund")) {
            this.callback.onRawResponse(error);
        }
    }

    @Override
    public final void onResponse(String snName, RecordTable[] responses) {
        QueryCallback queryCallback;
        if (snName.equals("QueryFund")) {
            // Only the first table is read, and an empty array gets the fixed parse-error message.
            if (responses.length == 0) {
                queryCallback = this.callback;
                queryCallback.onError("结果解析错误");
                return;
            }
            RecordTable recordTable = responses[0];
            if (recordTable.isError()) {
                queryCallback = this.callback;
                queryCallback.onError(recordTable.getHeader());
                return;
            }
            queryCallback = this.callback;
            queryCallback.onResult(ResponseParser.parseFields(recordTable));
        }
    }
}
