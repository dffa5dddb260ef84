/*
 * Keeps one symbol's related-stock and related-sector quotes current by polling. Replies to
 * stockRelate_, bkRelate_ and refreshRelate requests are parsed into stockRelates and bkRelates,
 * keyed by row 0..n-1, and into the joined code strings stockCodes and bkCodes. After each reply
 * without a transport error, a combined refresh query is built from those codes and posted after
 * the scheduler's default delay. This repeats until cancelAll sets stopped. A failed request is
 * re-posted with its own key and parameters on its own Handler.
 */
package cn.com.ralvilix.f.f.cache;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.FetchTask;
import cn.com.ralvilix.quote.QuoteUtil;
import cn.com.ralvilix.quote.StockField;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class RelateStockRequest implements ResponseListener {
    /**
     * Fields asked for in every refresh query, through QuoteUtil.buildFieldParam.
     */
    public static final EnumSet<StockField> relateFields = EnumSet.of(StockField.CODE, StockField.NAME,
            StockField.EXCHID, StockField.CLASSID, StockField.PRECISION, StockField.ZHD,
            StockField.ZJCJ, StockField.ZDF);
    public final String symbol;
    public int marketType;
    public int requestId;
    public int relateMode;
    /**
     * Codes from the last parsed tables, joined with "|": stock entries as CODE.EXCHID, sector
     * entries as CODE alone. They persist across replies and feed each refresh query.
     */
    private String stockCodes;
    private String bkCodes;
    public String stockTaskKey;
    public String bkTaskKey;
    public String stockRelateParam;
    public String bkRelateParam;
    /**
     * Key and query of the latest refresh, reused to re-post it when it fails.
     */
    private String refreshTaskKey;
    private String refreshRelateParam;
    public boolean stopped = false;
    public final SparseArray<EnumMap<StockField, Object>> stockRelates
            = new SparseArray<EnumMap<StockField, Object>>();
    public final SparseArray<EnumMap<StockField, Object>> bkRelates
            = new SparseArray<EnumMap<StockField, Object>>();

    //关联个股/板块
    private final Handler stockHandler = new Handler();
    /**
     * Each kind of request has its own Handler, bound to the looper of the thread that creates
     * this object, so pending retries of one kind can be removed without touching the others.
     */
    private final Handler bkHandler = new Handler();
    //刷新关联股
    private final Handler refreshHandler = new Handler();
    public RelateCallback listener;

    public interface RelateCallback {
        void onSuccess();
    }

    public RelateStockRequest(String symbol) {
        this.symbol = symbol;
    }

    /**
     * The task's run ends by delegating to FetchTask.run with this object as listener, and it is
     * delayed by RefreshScheduler.getDefaultDelay().
     */
    private void postRelateRequest(Handler handler, String stockKey, String param) {
        FetchTask task = new FetchTask(stockKey, param, this) {
            @Override
            public final void run() {
                if (RelateStockRequest.this.listener != null) {
                    RelateCallback callback = RelateStockRequest.this.listener;
                }
                super.run();
            }
        };
        handler.postDelayed(task, RefreshScheduler.getDefaultDelay());
    }

    /**
     * Rebuilds stockRelates from scratch. Rows lacking CODE or EXCHID are skipped, and repeated
     * CODE.EXCHID pairs keep only the first, so keys stay 0..n-1 with no gaps. For example, rows
     * A/1, A/1, B/2 give two entries and stockCodes "A.1|B.2".
     */
    private void parseStockRelates(final RecordTable table) {
        if (table == null || table.isError()) {
            return;
        }
        stockRelates.clear();
        Map<String, Object> codes = new HashMap<String, Object>();
        StringBuilder stockCodeS = new StringBuilder();
        String stockCode;
        table.first();
        int row = 0;
        while (!table.isAfterEnd()) {
            if (table.getValue(StockField.CODE.key) != null
                    && table.getValue(StockField.EXCHID.key) != null) {
                stockCode = table.getValue(StockField.CODE.key).toString() + "."
                        + table.getValue(StockField.EXCHID.key).toString();
                if (!codes.containsKey(stockCode)) {
                    codes.put(stockCode, null);
                    stockCodeS.append(stockCode).append("|");
                    EnumMap<StockField, Object> stockMap = new EnumMap<StockField, Object>(StockField.class);
                    QuoteUtil.parseQuoteFields(table, stockMap);
                    stockRelates.put(row, stockMap);
                    row++;
                }
            }
            table.next();
        }
        codes.clear();
        // If no row qualifies, the map is empty but stockCodes keeps its previous value.
        if (stockCodeS.length() > 0) {
            stockCodes = stockCodeS.substring(0, stockCodeS.length() - 1);
        }
    }

    /**
     * Works like parseStockRelates but deduplicates on CODE alone, filling bkRelates and bkCodes.
     */
    private void parseBkRelates(RecordTable table) {
        if (table == null || table.isError()) {
            return;
        }
        bkRelates.clear();
        Map<String, Object> codes = new HashMap<String, Object>();
        StringBuilder bkCodeS = new StringBuilder();
        String bkCode;
        table.first();
        int row = 0;
        while (!table.isAfterEnd()) {
            Object value = table.getValue(StockField.CODE.key);
            if (value != null) {
                bkCode = value.toString();
                if (!codes.containsKey(bkCode)) {
                    codes.put(bkCode, null);
                    bkCodeS.append(bkCode).append("|");
                    EnumMap<StockField, Object> bkMap = new EnumMap<StockField, Object>(StockField.class);
                    QuoteUtil.parseQuoteFields(table, bkMap);
                    bkRelates.put(row, bkMap);
                    row++;
                }
            }
            table.next();
        }
        codes.clear();
        if (bkCodeS.length() > 0) {
            bkCodes = bkCodeS.substring(0, bkCodeS.length() - 1);
        }
    }

    /**
     * Merges the basic quote fields into the entry at key 0 only, and does nothing until some
     * sectors have been parsed.
     */
    private void parseZxRelates(final RecordTable table) {
        if (table == null || table.isError()) {
            return;
        }
        if (bkRelates.size() == 0) {
            return;
        }
        QuoteUtil.parseQuoteFields(table, bkRelates.get(0));
    }

    @Override
    public final void onResponse(String request, byte[] result, ErrorCode error) {
        // a missing listener or unparsable result still reaches the rescheduling below
        parse:
        if (listener != null) {
            if (error != null) {
                Log.w(request, error.toString());
            } else {
                RecordTable[] tables = null;
                try {
                    tables = RecordTable.parseAll(result);
                } catch (Exception ex) {
                    Log.w(request, ex);
                    break parse;
                }
                // An empty array or a null first table ends parsing silently, and an error table
                // is only logged. onSuccess is skipped in both cases, yet without a transport
                // error the refresh below is still scheduled.
                if (tables.length != 0 && tables[0] != null) {
                    if (tables[0].isError()) {
                        String rcode = tables[0].getHeader();
                        Log.w(request, rcode);
                        tables[0].getHeader();
                    } else {
                        if (request.startsWith("stockRelate_")) {
                            parseStockRelates(tables[0]);
                        } else if (request.startsWith("bkRelate_")) {
                            parseBkRelates(tables[0]);
                        } else if (request.startsWith("refreshRelate")) {
                            // A refresh reply may carry two tables. By its status, the first holds
                            // stocks (glgp or AH), sectors (bk) or the basic quote (hq.zx); the
                            // second can only hold sectors or the basic quote.
                            if (tables.length > 0) {
                                String status = tables[0].status;
                                if (status != null && (status.equals("glgp") || status.equals("AH"))) {
                                    //关联个股
                                    parseStockRelates(tables[0]);
                                } else if (status != null && status.equals("bk")) {
                                    //关联板块
                                    parseBkRelates(tables[0]);
                                } else if (status != null && status.equals("hq.zx")) {
                                    //基础行情
                                    parseZxRelates(tables[0]);
                                }
                            }
                            if (tables.length > 1) {
                                String status = tables[1].status;
                                if (status != null && status.equals("bk")) {
                                    //关联板块
                                    parseBkRelates(tables[1]);
                                } else if (status != null && status.equals("hq.zx")) {
                                    //基础行情
                                    parseZxRelates(tables[1]);
                                }
                            }
                        }
                        // Runs for every non-error table, even when the request id matched none of
                        // the three prefixes.
                        listener.onSuccess();
                    }
                }
            }
        }

        // After cancelAll, replies are still parsed above, but nothing is posted again.
        if (stopped) {
            return;
        }
        // A transport error re-posts the same request instead of building a new refresh. An id
        // that matches no prefix is not retried.
        if (error != null) {
            if (request.startsWith("stockRelate_")) {
                postRelateRequest(stockHandler, stockTaskKey, stockRelateParam);
            } else if (request.startsWith("bkRelate_")) {
                postRelateRequest(bkHandler, bkTaskKey, bkRelateParam);
            } else if (request.startsWith("refreshRelate")) {
                postRelateRequest(refreshHandler, refreshTaskKey, refreshRelateParam);
            }
            return;
        }
        String query = "";
        // Drops any refresh still waiting before the new one is posted.
        refreshHandler.removeCallbacksAndMessages(null);

        if ((stockCodes != null && stockCodes.length() != 0)
                || (bkCodes != null && bkCodes.length() != 0)) {
            // Mode 1 asks for the related stocks and sectors by code (function 27). Any other mode
            // builds an A/H query (function 26): the symbol fills its own market's side and the
            // parsed stock codes fill the other. A Shanghai or Shenzhen symbol goes in acode with
            // left=H; any other goes in hcode with left=A.
            if (relateMode == 1) {
                query = "tc_mfuncno=1100&tc_sfuncno=27";
                query += "&glcode=" + (stockCodes == null ? "" : stockCodes);
                query += "&bkcode=" + (bkCodes == null ? "" : bkCodes);
            } else {
                query = "tc_mfuncno=1100&tc_sfuncno=26";
                query += "&bkcode=" + (bkCodes == null ? "" : bkCodes);
                if (marketType == Exchange.SHANGHAI.code || marketType == Exchange.SHENZHEN.code) {
                    query += "&acode=" + symbol;
                    query += "&left=H";
                    query += "&hcode=" + (stockCodes == null ? "" : stockCodes);
                } else {
                    query += "&hcode=" + symbol;
                    query += "&left=A";
                    query += "&acode=" + (stockCodes == null ? "" : stockCodes);
                }
            }
            query += QuoteUtil.buildFieldParam(relateFields);
        }
        // With no codes parsed, the query stays empty and no refresh is posted, so polling ends
        // until a stockRelate_ or bkRelate_ reply yields codes.
        refreshRelateParam = query;
        if (refreshRelateParam != null && refreshRelateParam.length() > 0) {
            // The "refreshRelate" prefix routes the reply back to the refresh branch above.
            refreshTaskKey = "refreshRelate" + symbol + ":" + requestId;
            postRelateRequest(refreshHandler, refreshTaskKey, refreshRelateParam);
        }
    }

    /**
     * stopped is set first so a reply already in flight posts nothing, then all three handlers
     * lose their pending tasks.
     */
    public final void cancelAll() {
        stopped = true;
        stockHandler.removeCallbacksAndMessages(null);
        bkHandler.removeCallbacksAndMessages(null);
        refreshHandler.removeCallbacksAndMessages(null);
    }
}
