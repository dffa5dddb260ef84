/*
 * Receives asynchronous query responses and turns each accepted payload into ResultBlock arrays
 * for the ResultCallback. A response is dropped when its tag's session number is not current for
 * the gate or the handler is cancelled. The payload is parsed into RecordTables: the first is a
 * header, and each header row describes one request whose rows sit in the table after it.
 * sendRequest issues the query with this object as listener. The gate's onDelayed override calls
 * sendRequest, so the gate scheduled inside onResponse is tied to reissuing the query.
 */
package cn.com.ralvilix.quote;

import android.util.Log;

import cn.com.ralvilix.common.RequestGate;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 处理查询请求的回调
 */
public final class QueryResponseHandler implements ResponseListener {

    /**
     * Pairs the request rebuilt from one header row with its parsed rows; rows is null when the
     * matching table is absent or reports an error.
     */
    public final static class ResultBlock {
        public final StockRequest item;
        public final ArrayList<EnumMap<StockField, Object>> rows;

        private ResultBlock(StockRequest request, ArrayList<EnumMap<StockField, Object>> rows) {
            item = request;
            this.rows = rows;
        }
    }

    /**
     * Called from onResponse with one block per header row, in header order.
     */
    public interface ResultCallback {
        void onResult(ResultBlock[] data);
    }

    private ResultCallback callback;

    public Market session;
    public String requestTag, queryParams;
    /**
     * Checked together with the gate on every response; once true, responses are ignored before
     * any parsing or rescheduling.
     */
    public boolean cancelled = false;

    public QueryResponseHandler(Market session, ResultCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    /**
     * Rewinds the table with first() before walking it, so a cursor left elsewhere still yields
     * every row, one map per row, in table order.
     */
    private static ArrayList<EnumMap<StockField, Object>> parseRows(RecordTable table) {
        final ArrayList<EnumMap<StockField, Object>> rows = new ArrayList<>();
        table.first();
        while (!table.isAfterEnd()) {
            rows.add(QuoteUtil.parseToMap(table));
            table.next();
        }
        return rows;
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode error) {
        if (callback == null)
            return;

        // The prefix "QueryMain" is 9 characters, so for a tag "QueryMain12" the substring is "12"
        // and session 12 is checked against the gate; the rest of the tag must parse as a decimal
        // int.
        if (tag != null && tag.startsWith("QueryMain")) {
            final String sess = tag.substring(9);
            if (!gate.isCurrent(Integer.parseInt(sess)) || cancelled)
                return;

            // Scheduled before the error and parse checks, so a response that fails below still
            // leads to the gate's delayed call.
            gate.postDelayed();

            if (error != null) {
                Log.w(tag, error.toString());
            }
            else {
                RecordTable[] tables;
                try {
                    tables = RecordTable.parseAll(data);
                } catch (Exception e) {
                    Log.w(tag, e.toString());
                    return;
                }

                // No header means no block descriptions, so the callback is not invoked at all.
                if (tables.length == 0 || tables[0] == null)
                    return;

                final RecordTable header = tables[0];
                if (header.isError()) {
                    Log.w(tag, header.getHeader());
                    return;
                }

                // 第一个表为头表, 每行描述其后对应的一个结果表
                final ResultBlock[] result = new ResultBlock[header.rowCount];

                // The loop index i advances with each header.next(), so it always matches the
                // header row being read.
                header.first();
                for (int i = 0; !header.isAfterEnd(); ++i) {
                    final StockRequest stockReq = new StockRequest();
                    stockReq.name     = (String) header.getValue("name");

                    // Type, sort and direction are converted only when non-empty; otherwise the
                    // StockRequest keeps whatever value it was created with.
                    String temp = (String) header.getValue("type");
                    if (temp != null && temp.length() > 0)
                        stockReq.targetType = TargetType.fromCode(temp);

                    stockReq.desc     = (String) header.getValue("desc");

                    temp = (String) header.getValue("sort");
                    if (temp != null && temp.length() > 0)
                        stockReq.sortField = StockField.fromCode(temp);

                    temp = (String) header.getValue("direct");
                    if (temp != null && temp.length() > 0)
                        stockReq.sortOrder = SortOrder.fromCode(temp);

                    stockReq.category = (String) header.getValue("class");
                    stockReq.marketCode = (String) header.getValue("market");

                    final ArrayList<EnumMap<StockField, Object>> rows;
                    // With 2 header rows but only tables[0] and tables[1], row 0 reads tables[1]
                    // while row 1 gets tableIdx 2, which is out of range, so its rows are null.
                    final int tableIdx = i + 1;
                    // 头表第i行对应的结果表位于 tables[i + 1]
                    if (tableIdx >= tables.length || tables[tableIdx] == null || tables[tableIdx].isError())
                        rows = null;
                    else if (stockReq.targetType == TargetType.AH) {
                        // AH results fill a fresh EnumMap per row with parseFields instead of
                        // going through parseRows and parseToMap.
                        RecordTable table = tables[tableIdx];
                        rows = new ArrayList<>();
                        table.first();
                        while (!table.isAfterEnd()) {
                            final EnumMap<StockField, Object> stock = new EnumMap<>(StockField.class);
                            QuoteUtil.parseFields(table, stock);
                            rows.add(stock);
                            table.next();
                        }
                    }
                    else
                        rows = parseRows(tables[tableIdx]);

                    result[i] = new ResultBlock(stockReq, rows);

                    header.next();
                }
                // Reached only when the header parsed without error; errors above just log or
                // return.
                callback.onResult(result);
            }
        }

    }

    /**
     * requestTag and queryParams must be set first; the response comes back to onResponse because
     * this handler is passed as the listener.
     */
    public final void sendRequest() {
        StockRequests.queryAsync(requestTag, queryParams, this);
    }

    /**
     * Calling sendRequest from onDelayed reissues the same query with the current requestTag and
     * queryParams.
     */
    public RequestGate gate = new RequestGate() {
        @Override
        public final void onDelayed() {
            sendRequest();
        }
    };
}
