/*
 * Loads one month of LOF fund net values for a fund code. requestMonth marks loading and sends an
 * async "LOF" query with this object as the response handler. onResponse parses the reply into
 * navTable and then calls listener.onLoaded. Network, parse and server errors are only logged, so
 * the listener is never told about a failure.
 */
package cn.com.ralvilix.f.f.cache;

import android.util.Log;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

/**
 * LOF基金的数据，包括净值
 **/
public final class LofLoader implements ResponseListener {

    private final String code;
    private final Listener listener;
    public final NavTable navTable = new NavTable();
    private boolean loading;

    public LofLoader(Listener listener, String code) {
        this.code = code;
        this.listener = listener;
    }

    @Override
    public final void onResponse(String func, byte[] content, ErrorCode error) {
        // Cleared before any check, so a failed or ignored reply still ends the loading state.
        loading = false;
        // Without a listener the reply is dropped and navTable keeps its old rows.
        if (listener == null) {
            return;
        }
        if (error != null) {
            Log.w(func, error.toString());
            return;
        }
        RecordTable records = null;
        try {
            records = new RecordTable(content);
        } catch (final Exception ex) {
            Log.w(func, "结果解析错误");
            return;
        }
        if (records.isError()) {
            Log.w(func, records.getHeader());
            records.getHeader();
        } else {
            // Each successful reply replaces the previous month's rows instead of adding to them.
            navTable.clear();
            records.first();
            while (!records.isAfterEnd()) {
                // The publish date becomes the row key, and the other three columns become nav,
                // accumNav and dailyReturn in that order.
                navTable.add(records.getString("publishdate"), records.getString("dwjz"), records.getString("ljjz"),
                        records.getString("rzdf"));
                records.next();
            }
            listener.onLoaded();
        }
    }

    public final void requestMonth(int month) {
        loading = true;
        StockRequests.queryAsync("LOF", "tc_mfuncno=1100&tc_sfuncno=31&code=" + code + "&month=" + month, this);
    }

    public interface Listener {
        void onLoaded();
    }
}
