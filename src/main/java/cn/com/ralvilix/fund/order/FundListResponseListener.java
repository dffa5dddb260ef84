/*
 * Turns a raw response into one callback. onResult receives a transport error code, and onError
 * receives an unparseable or server-flagged reply. Otherwise onListLoaded receives the single row
 * list. The reply bytes are parsed into a RecordTable and flattened by ResultParser.toNestedList.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;
import java.util.ArrayList;

public final class FundListResponseListener implements ResponseListener {

    public interface FundListCallback {
        void onError(String message);

        void onResult(ErrorCode errorCode);

        void onListLoaded(ArrayList<QueryField> list);
    }

    public FundListCallback callback;

    public FundListResponseListener(FundListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String message, byte[] data, ErrorCode errorCode) {
        // With no callback set, the response is dropped and nothing is reported.
        if (callback == null) {
            return;
        }
        if (errorCode != null) {
            callback.onResult(errorCode);
        } else {
            RecordTable record;
            try {
                record = new RecordTable(data);
            } catch (Exception e) {
                callback.onError("结果解析错误");
                return;
            }

            if (record.isError()) {
                callback.onError(record.getHeader());
            } else {
                ArrayList<ArrayList<QueryField>> result = ResultParser.toNestedList(record);
                // Exactly one row is required: zero rows, or several rows such as two giving size
                // 2, both produce the parse-error message.
                if (result.size() != 1) {
                    callback.onError("结果解析错误");
                } else {
                    callback.onListLoaded(result.get(0));
                }
            }
        }
    }
}
