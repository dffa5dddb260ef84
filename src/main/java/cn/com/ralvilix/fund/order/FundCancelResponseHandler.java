/*
 * Decodes raw replies to fund cancel requests into FundCancelCallback calls. A transport error, a
 * parse failure or an error table reaches the callback with a flag that is true only for the
 * "fund_cancel_detail" action. A "fund_cancel" reply yields its sno, and a detail reply must parse
 * to exactly one row, which is passed on as a field list.
 */
package cn.com.ralvilix.fund.order;

import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class FundCancelResponseHandler implements ResponseListener {
    public FundCancelCallback callback;

    public FundCancelResponseHandler(FundCancelCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(String action, byte[] result, ErrorCode errorCode) {
        // With no callback set, replies are dropped before any parsing.
        if (callback == null) return;
        if (errorCode != null) {
            // The error code is forwarded raw; the boolean lets the callback tell a failed detail
            // request from a failed cancel.
            callback.onCancelRaw(errorCode, action.equals("fund_cancel_detail"));
            return;
        }
        final RecordTable table;
        try {
            table = new RecordTable(result);
        } catch (Exception e) {
            callback.onCancelError("结果解析错误", action.equals("fund_cancel_detail"));
            return;
        }

        // A non-error table for any action other than the two below is ignored without a callback.
        if (table.isError()) {
            callback.onCancelError(table.getHeader(), action.equals("fund_cancel_detail"));
        } else if (action.equals("fund_cancel")) {
            callback.onCancelSno(table.getString("sno"));
        } else if (action.equals("fund_cancel_detail")) {
            ArrayList<ArrayList<QueryField>> nestedList = ResultParser.toNestedList(table);
            // Zero rows or several rows cannot be shown as one detail, so both are reported as the
            // parse error message.
            if (nestedList.size() != 1) {
                callback.onCancelError("结果解析错误", action.equals("fund_cancel_detail"));
                return;
            }
            callback.onDetailList(nestedList.get(0));
        }
    }

    public interface FundCancelCallback {
        void onCancelError(String text, boolean requestDetail);

        void onCancelRaw(ErrorCode errorCode, boolean requestDetail);

        void onCancelSno(String text);

        void onDetailList(ArrayList<QueryField> list);
    }
}
