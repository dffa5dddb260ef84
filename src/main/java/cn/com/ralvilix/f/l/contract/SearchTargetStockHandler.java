/*
 * Reports target-stock search replies per stock code, taking the code from the part of the result
 * id after "SearchTargetStock_". Parsed records of the first table go to onStocks, empty and error
 * results go to onError, and network errors go to onRaw, each tagged with that code. Every error
 * is also logged as a warning.
 */
package cn.com.ralvilix.f.l.contract;

import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class SearchTargetStockHandler implements ResultListener {
    private static final String RESULT_ID_PREFIX = "SearchTargetStock_";

    public interface Listener {
        void onRaw(String code, ErrorCode ec);
        void onError(String code, String errorMsg);
        void onStocks(String code, List<EnumMap<FieldKey, Object>> results);
    }

    private final List<EnumMap<FieldKey, Object>> results = new ArrayList<>();

    private final Listener listener;
    public final int queryId;

    public SearchTargetStockHandler(final Listener listener, final int queryId) {
        this.listener = listener;
        this.queryId = queryId;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        Log.w(id, ec.toString());
        if (id.startsWith(RESULT_ID_PREFIX)) {
            // For example, id "SearchTargetStock_600000" gives code "600000". Ids without the
            // prefix are only logged.
            final String stockCode = id.substring(RESULT_ID_PREFIX.length());
            listener.onRaw(stockCode, ec);
        }
    }
    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        // Cuts the same 18-character prefix length used in onError; the prefix itself is checked
        // only before onStocks.
        final String stockCode = resultId.substring(RESULT_ID_PREFIX.length());
        if (tables.length == 0) {
            Log.w(resultId, "结果解析错误");
            listener.onError(stockCode, "结果解析错误");
        } else {
            RecordTable t = tables[0];
            if (t.isError()) {
                Log.w(resultId, t.getHeader());
                listener.onError(stockCode, t.getHeader());
            } else {
                List<EnumMap<FieldKey, Object>> recs = ResultParser.toMapList(t);

                // Successful records reach the listener only for prefixed ids; other ids produce
                // no callback.
                if (resultId.startsWith(RESULT_ID_PREFIX)) {
                    listener.onStocks(stockCode, recs);
                }
            }
        }
    }
}
