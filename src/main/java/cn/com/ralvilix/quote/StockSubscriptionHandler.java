/*
 * Dispatches replies for the subscription feature by tag. Any ErrorCode goes straight to
 * onException before the tag is examined. Otherwise "all" loads every subscription split into
 * active and inactive lists, "stock" loads one security's fields as a map, "subscribe" reports
 * success, an existing subscription or a failure, and "cancel" reports cancellation. Each branch
 * parses the bytes into a RecordTable first; unknown tags are ignored.
 */
package cn.com.ralvilix.quote;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Locale;

public final class StockSubscriptionHandler implements ResponseListener {

    /**
     * Eight fields: the five identifiers that also form StockDetailQuery's base set, plus ZJCJ,
     * ZDF and ZRSP.
     */
    public static final StockField[] DEFAULT_COLUMNS = {StockField.CODE, StockField.NAME, StockField.EXCHID,
            StockField.CLASSID, StockField.PRECISION, StockField.ZJCJ, StockField.ZDF, StockField.ZRSP};

    private SubscriptionListener listener;

    public StockSubscriptionHandler(SubscriptionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String tag, byte[] result, ErrorCode ec) {
        if (ec != null) {
            listener.onException(ec);
        } else {
            switch (tag) {
                case "all":
                    if (listener != null) {
                        RecordTable table;
                        try {
                            table = new RecordTable(result);
                        } catch (Exception e) {
                            listener.onError("结果解析错误");
                            Log.w(tag, e.toString());
                            return;
                        }

                        if (table.isError()) {
                            listener.onError(table.getHeader());
                            Log.w(tag, table.getHeader());
                        } else {
                            final ArrayList<StockQuote> active = new ArrayList<>();
                            final ArrayList<StockQuote> inactive = new ArrayList<>();
                            for (table.first(); !table.isAfterEnd(); table.next()) {
                                final StockQuote stockQuote = new StockQuote();
                                // The server's column names differ from the StockQuote fields:
                                // stkcode, stkname and dp_id.
                                stockQuote.stockCode = table.getString("stkcode");
                                stockQuote.stockName = table.getString("stkname");
                                // String.valueOf turns a missing value into the text "null" rather
                                // than null.
                                stockQuote.direct = String.valueOf(table.getValue("direct"));
                                stockQuote.price = String.valueOf(table.getValue("price"));
                                stockQuote.status = String.valueOf(table.getValue("status"));
                                stockQuote.dpId = String.valueOf(table.getValue("dp_id"));

                                // Only inactive entries get an end time; active ones keep
                                // endTimeMillis at 0.
                                if (!stockQuote.isActive()) {
                                    stockQuote.endTime = table.getString("endtime");
                                    // The text is parsed with the pattern "yyyy-MM-dd HH:mm:ss" in
                                    // the device's default time zone, and a new formatter is made
                                    // for each row.
                                    final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                    try {
                                        stockQuote.endTimeMillis = sdf.parse(stockQuote.endTime).getTime();
                                    } catch (ParseException e) {
                                        // Text that does not match the pattern leaves 0, which
                                        // sorts the entry last.
                                        stockQuote.endTimeMillis = 0;
                                    }
                                }

                                if (stockQuote.isActive()) {
                                    active.add(stockQuote);
                                } else {
                                    inactive.add(stockQuote);
                                }
                            }
                            // newest end time first
                            Collections.sort(inactive, new Comparator() {
                                @Override
                                public final int compare(Object o1, Object o2) {
                                    final StockQuote first = (StockQuote) o1;
                                    final StockQuote second = (StockQuote) o2;
                                    return first.endTimeMillis < second.endTimeMillis ? 1
                                            : first.endTimeMillis > second.endTimeMillis ? -1 : 0;
                                }
                            });
                            listener.onAllLoaded(active, inactive);
                        }
                    }
                    break;
                case "stock":
                    if (listener != null) {
                        RecordTable table;
                        try {
                            table = new RecordTable(result);
                        } catch (Exception e) {
                            listener.onError("结果解析错误");
                            Log.w(tag, e.toString());
                            return;
                        }

                        if (table.isError()) {
                            listener.onError(table.getHeader());
                        } else {
                            // QuoteUtil.parseToMap turns the whole table into one field map.
                            final EnumMap<StockField, Object> stockMap = QuoteUtil.parseToMap(table);
                            listener.onStockLoaded(stockMap);
                        }
                    }
                    break;
                case "subscribe":
                    if (listener != null) {
                        RecordTable table;
                        try {
                            // Here a parse failure is only logged, so unlike the other branches
                            // the listener gets no call.
                            table = new RecordTable(result);
                        } catch (Exception e) {
                            Log.w(tag, e.toString());
                            return;
                        }

                        if (table.isError()) {
                            // Error code "2001" is singled out as an existing subscription, and
                            // every other error goes to onSubscribeFailed; both pass the header as
                            // the message.
                            if (table.getString("errcode").equals("2001")) {
                                listener.onAlreadySubscribed(table.getHeader());
                            } else {
                                listener.onSubscribeFailed(table.getHeader());
                            }
                        } else {
                            // On success the message comes from the msg column, not from the
                            // header.
                            final String msg = table.getString("msg");
                            listener.onSubscribed(msg);
                        }
                    }
                    break;
                case "cancel":
                    if (listener != null) {
                        RecordTable table;
                        try {
                            table = new RecordTable(result);
                        } catch (Exception e) {
                            listener.onError("结果解析错误");
                            Log.w(tag, e.toString());
                            return;
                        }

                        if (table.isError()) {
                            listener.onError(table.getHeader());
                        } else {
                            // A successful cancel carries no data.
                            listener.onCancelled();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Each callback is made from onResponse, chosen by the reply's tag and outcome.
     */
    public interface SubscriptionListener {

        void onAllLoaded(ArrayList<StockQuote> active, ArrayList<StockQuote> inactive);

        void onStockLoaded(EnumMap<StockField, Object> stockMap);

        void onSubscribeFailed(String msg);

        void onAlreadySubscribed(String msg);

        void onSubscribed(String msg);

        void onCancelled();

        void onError(String error);

        void onException(ErrorCode ec);
    }
}
