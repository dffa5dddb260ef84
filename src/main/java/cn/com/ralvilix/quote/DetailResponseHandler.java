/*
 * Handles responses to section detail queries and turns them into a StockSnapshot for a
 * ResultListener. A response counts only if its tag has the expected prefix, the numeric suffix is
 * current for the gate and the handler is not cancelled. An accepted response calls postDelayed on
 * timeoutTimer before parsing. The gate's onDelayed callback sends the same query again with this
 * handler as listener, so polling continues until cancelled is set or an id stops being current.
 * Table 0 supplies the market counts and turnover, and table 1 supplies the stock identity and
 * prices.
 */
package cn.com.ralvilix.quote;

import android.util.Log;

import cn.com.ralvilix.common.RequestGate;
import cn.com.ralvilix.core.util.DecimalValue;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class DetailResponseHandler implements ResponseListener {
    public String code; // 需要查询行情的股票
    public String type;
    public boolean cancelled = false;
    /**
     * The delayed callback queries again with the current code and type and passes this handler,
     * so the next response comes back into onResponse.
     */
    public RequestGate timeoutTimer = new RequestGate() {
        @Override
        public final void onDelayed() {
            StockRequests.queryAsync(DetailResponseHandler.this.code, DetailResponseHandler.this.type, DetailResponseHandler.this);
        }
    };
    public String requestId;
    private ResultListener listener;
    public String queryId;

    public DetailResponseHandler(String queryId, ResultListener inListener) {
        this.requestId = Exchange.getIndexCodes();
        this.queryId = queryId;
        this.listener = inListener;
    }

    @Override
    public final void onResponse(String tag, byte[] data, ErrorCode errorCode) {
        // The prefix is 18 characters long, so substring(18) leaves only the request id; for
        // example "querySectionDetail7" yields "7".
        if (this.listener != null && tag != null && tag.startsWith("querySectionDetail")) {
            String idText = tag.substring(18);

            try {
                // A non-numeric suffix throws NumberFormatException, which the catch below handles
                // by dropping the response. A stale id or a cancelled handler also drops it, and
                // neither case reschedules.
                if (!this.timeoutTimer.isCurrent(Integer.parseInt(idText)) || this.cancelled) {
                    return;
                }
                // Rescheduling happens before the error and parse checks, so error responses and
                // unparseable data still keep the polling cycle going.
                this.timeoutTimer.postDelayed();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if (errorCode != null) {
                Log.w(tag, errorCode.toString());
            } else {
                RecordTable[] tables;
                try {
                    tables = RecordTable.parseAll(data);
                } catch (Exception e) {
                    Log.w(tag, e.toString());
                    return;
                }

                // An empty table array delivers nothing to the listener.
                if (tables.length != 0 && tables[0] != null) {
                    // The snapshot is built even when table 0 is an error, so the listener may get
                    // only the table 1 fields and nulls for the counts.
                    StockSnapshot stockSnapshot = new StockSnapshot();
                    if (tables[0].isError()) {
                        Log.w(tag, tables[0].getHeader());
                    } else {
                        RecordTable record = tables[0];
                        record.first();
                        Object temp = record.getValue("ups");
                        if (temp != null) {
                            stockSnapshot.upCount = temp.toString();
                        }

                        temp = record.getValue("downs");
                        if (temp != null) {
                            stockSnapshot.downCount = temp.toString();
                        }

                        temp = record.getValue("normals");
                        if (temp != null) {
                            stockSnapshot.flatCount = temp.toString();
                        }

                        temp = record.getValue(StockField.CJJE.key);
                        if (temp != null) {
                            stockSnapshot.amount = temp.toString();
                        }

                        temp = record.getValue(StockField.CJSL.key);
                        if (temp != null) {
                            stockSnapshot.volume = temp.toString();
                        }
                    }

                    if (tables.length > 1 && tables[1] != null) {
                        if (tables[1].isError()) {
                            Log.w(tag, tables[1].getHeader());
                        } else {
                            RecordTable record = tables[1];
                            record.first();
                            stockSnapshot.code = record.getString(StockField.CODE.key);
                            stockSnapshot.name = record.getString(StockField.NAME.key);
                            // The precision from table 1 is passed as an Integer, so convertValue
                            // scales ZHD, ZDF and ZJCJ when their raw values are Float or Double.
                            int precison = record.getInt(StockField.PRECISION.key);
                            stockSnapshot.precision = precison;
                            Object temp = record.getValue(StockField.ZHD.key);
                            if (temp != null) {
                                // The trend takes the sign of the change amount, so a fall gives a
                                // negative trend.
                                DecimalValue zhd = (DecimalValue) QuoteUtil.convertValue(StockField.ZHD, temp, precison);
                                stockSnapshot.changeAmount = zhd.toString();
                                stockSnapshot.trend = zhd.signum();
                            }

                            temp = record.getValue(StockField.ZDF.key);
                            if (temp != null) {
                                stockSnapshot.changePercent = QuoteUtil.convertValue(StockField.ZDF, temp, precison).toString();
                            }

                            temp = record.getValue(StockField.ZJCJ.key);
                            if (temp != null) {
                                stockSnapshot.latestPrice = QuoteUtil.convertValue(StockField.ZJCJ, temp, precison).toString();
                            }

                            stockSnapshot.lotSize = record.getInt(StockField.LOTSIZE.key);
                        }
                    }

                    // Volume is converted from shares to lots with integer division; for example
                    // "12550" with lotSize 100 becomes "125". A null or non-numeric volume throws,
                    // and the catch leaves the value unchanged.
                    if (stockSnapshot.lotSize > 0) {
                        try {
                            long val = Long.parseLong(stockSnapshot.volume);
                            stockSnapshot.volume = String.valueOf(val / (long) stockSnapshot.lotSize);
                        } catch (Exception e) {
                        }
                    }

                    if (this.listener != null) {
                        this.listener.onDetail(stockSnapshot);
                    }

                }
            }
        }
    }

    /**
     * One call is made per accepted response whose first table exists.
     */
    public interface ResultListener {
        void onDetail(StockSnapshot stockSnapshot);
    }
}
