/*
 * Routes responses for investment operations by message tag after shared checks. An error code
 * goes to onResult, and unparseable or error-flagged bytes go to onError. An "investment_cancel"
 * reply passes the "sno" value to onCancelled. An "investment_detail" reply must flatten to
 * exactly one row list for onDetailLoaded. Any other tag produces no callback.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;
import java.util.ArrayList;

public final class InvestmentResponseListener implements ResponseListener {

    public interface InvestmentCallback {
        void onError(String message);
        void onResult(ErrorCode errorCode);
        void onDetailLoaded(ArrayList<QueryField> list);
        void onCancelled(String serialNo);
    }

    public InvestmentCallback callback;

    public InvestmentResponseListener(InvestmentCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String message, byte[] data, ErrorCode errorCode) {
        if (callback == null) {
            return;
        }
        if (errorCode != null) {
            callback.onResult(errorCode);
            return;
        }

        RecordTable record;
        try {
            record = new RecordTable(data);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            return;
        }

        if (record.isError()) {
            callback.onError(record.getHeader());
            return;
        }

        // Tags are compared with equals, so a tag with anything appended matches neither branch
        // and the response ends without a callback.
        if (message.equals("investment_cancel")) {
            callback.onCancelled(record.getString("sno"));
            return;
        }

        if (message.equals("investment_detail")) {
            ArrayList<ArrayList<QueryField>> result = ResultParser.toNestedList(record);
            // Zero rows or more than one row both report the fixed parse-error message instead of
            // a detail list.
            if (result.size() != 1) {
                callback.onError("结果解析错误");
            } else {
                callback.onDetailLoaded(result.get(0));
            }
        }
    }
}
