/*
 * Loads an open-ended fund's quote fields and one month of net values from a single "OpenEnded"
 * reply. requestMonth ignores calls while a request is pending and otherwise sends the async
 * query. onResponse clears that flag, parses every table in the reply, copies the first table's
 * quote fields into fieldValues and, when a second table exists, replaces navTable with its rows.
 * Only after both steps does it call listener.onLoaded; failures return silently.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequests;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;
import java.util.EnumMap;

/**
 * 开放式基金的数据，包括报价和净值
 **/
public final class OpenEndedLoader implements ResponseListener {

    private String code;
    Listener listener;
    public final NavTable navTable = new NavTable();
    public EnumMap<StockField, Object> fieldValues = new EnumMap<>(StockField.class);
    private boolean loading;

    public OpenEndedLoader(Listener listener, String code) {
        this.code = code;
        this.listener = listener;
    }

    @Override
    public final void onResponse(String reqType, byte[] content, ErrorCode e) {
        // Cleared first, so any reply, even an ignored or failed one, lets the next requestMonth
        // go through.
        loading = false;
        if (listener == null || e != null) {
            return;
        }
        if (reqType.equals("OpenEnded")) {
            RecordTable[] tables = null;
            try {
                tables = RecordTable.parseAll(content);
            } catch (final Exception ex) {
                return;
            }
            // An empty result or a missing first table ends handling without notifying the
            // listener.
            if (tables.length == 0 || tables[0] == null) {
                return;
            }
            if (tables[0].isError()) {
                tables[0].getHeader();
            } else {
                QuoteUtil.parseQuoteFields(tables[0], fieldValues);
                // 解析第1个表
                if (tables.length > 1 && tables[1] != null) {
                    RecordTable records = tables[1];
                    navTable.clear();
                    records.first();
                    while (!records.isAfterEnd()) {
                        navTable.add(records.getString("publishdate"), records.getString("dwjz"),
                                records.getString("ljjz"), records.getString("rzdf"));
                        records.next();
                    }
                }
                listener.onLoaded();
            }
        }
    }

    public final void requestMonth(int month) {
        // A second call while one is pending is dropped, not queued, so the pending reply decides
        // what is shown.
        if (loading) {
            return;
        }
        loading = true;
        StockRequests.queryAsync("OpenEnded", "tc_mfuncno=1100&tc_sfuncno=29&code=" + code + "&month=" + month, this);
    }

    public interface Listener {
        void onLoaded();
    }
}
