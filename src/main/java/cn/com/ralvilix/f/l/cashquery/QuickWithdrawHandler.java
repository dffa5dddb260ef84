/*
 * Routes parsed quick-withdraw replies to a QuickWithdrawListener by the function name they come
 * back under. The network layer calls onError for transport failures and onResponse with tables
 * that are already split. Three names are recognised: the info query, the fee query and the order.
 * In each, the first table decides between success and error, and the info query also reads a
 * second table for an optional notice.
 */
package cn.com.ralvilix.f.l.cashquery;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/**
 * 快速取现
 */
public final class QuickWithdrawHandler implements ResultListener {
    private QuickWithdrawListener listener;

    public QuickWithdrawHandler(QuickWithdrawHandler.QuickWithdrawListener l) {
        listener = l;
    }

    @Override
    public final void onError(String func, ErrorCode errorcode) {
        if (listener != null) {
            listener.onNetworkError(errorcode);
        }
    }

    @Override
    public final void onResponse(String func, RecordTable[] result) {
        if (listener != null) {
            // An empty table array is reported as the parse-error message before the function name
            // is checked, which keeps the result[0] reads below in range.
            if (result.length == 0) {
                listener.onError("结果解析错误");
            } else if (func.equals("QuickWithdrawQuery")) {
                // Codes 6002 and 6003 go to onNotOpened and onRiskBlocked; every other error code
                // goes to onError with the header text.
                if (result.length > 0 && result[0].isError()) {
                    String errcode = result[0].getString("errcode");
                    if (errcode.equals("6002")) {
                        listener.onNotOpened(result[0].getHeader());
                    } else if (errcode.equals("6003")) {
                        listener.onRiskBlocked(result[0].getHeader());
                    } else {
                        listener.onError(result[0].getHeader());
                    }
                } else if (result.length >= 2) {
                    // With a non-error first table and at least two tables, the second table
                    // carries the notice; a single non-error table produces no callback.
                    String title = result[1].getString("title");
                    String content = result[1].getString("content");
                    String type = result[1].getString("type");
                    // Only type T passes the title and content along; any other type sends the
                    // same rows with nulls, e.g. type F gives onQuickWithdrawInfo(rows, null,
                    // null).
                    if (type.equals("T")) {
                        listener.onQuickWithdrawInfo(ResultParser.toMapList(result[0]), title, content);
                    } else {
                        listener.onQuickWithdrawInfo(ResultParser.toMapList(result[0]), null, null);
                    }
                }
            } else if (func.equals("QuickWithdrawQueryFee")) {
                RecordTable rt = result[0];
                if (rt.isError()) {
                    listener.onFeeError(rt.getHeader());
                } else {
                    listener.onFeeResult(ResultParser.toMapList(rt));
                }
            } else if (func.equals("QuickWithdrawOrder")) {
                RecordTable rt = result[0];
                if (rt.isError()) {
                    listener.onError(rt.getHeader());
                } else {
                    listener.onOrderSuccess();
                }
            }
        }
    }

    public interface QuickWithdrawListener {
        void onNetworkError(ErrorCode errorcode);

        void onError(String msg);

        void onNotOpened(String msg);

        void onRiskBlocked(String msg);

        void onQuickWithdrawInfo(List<EnumMap<FieldKey, Object>> data, String title, String content);

        void onFeeResult(List<EnumMap<FieldKey, Object>> data);

        void onFeeError(String msg);

        void onOrderSuccess();
    }
}
