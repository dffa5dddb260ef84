/*
 * Parses the first returned table into a list of FieldKey maps, one per record, and hands it to
 * onResult. Empty results and error tables are logged as warnings and go to onError, and network
 * errors go to onRaw. No result-id filter is applied and nothing is kept between replies.
 */
package cn.com.ralvilix.f.l.contract;

import android.util.Log;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

/**
 * 向交易端请求，结果解析为key-value map.
 */
public final class QueryResultHandler implements ResultListener {
    public interface Listener {
        void onRaw(ErrorCode ec);
        void onError(String errorMsg);
        void onResult(List<EnumMap<FieldKey, Object>> results);
    }

    private final Listener listener;

    public QueryResultHandler(final Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void onError(String id, ErrorCode ec) {
        Log.w(id, ec.toString());
        listener.onRaw(ec);
    }
    @Override
    public final void onResponse(String resultId, RecordTable[] tables) {
        if (tables.length == 0) {
            Log.w(resultId, "结果解析错误");
            listener.onError("结果解析错误");
        } else {
            RecordTable t = tables[0];
            if (t.isError()) {
                Log.w(resultId, t.getHeader());
                listener.onError(t.getHeader());
            } else {
                // Only the first table is converted; additional tables are ignored.
                List<EnumMap<FieldKey, Object>> recs = ResultParser.toMapList(t);
                listener.onResult(recs);
            }
        }
    }
}
