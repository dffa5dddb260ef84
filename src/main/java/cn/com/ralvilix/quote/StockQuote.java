/*
 * One subscription entry as built by StockSubscriptionHandler; endTime and endTimeMillis are set
 * only for inactive entries.
 */
package cn.com.ralvilix.quote;

public final class StockQuote {

    public String stockCode;
    public String stockName;
    public String direct;
    public String price;
    public String status;
    public String dpId;
    public String endTime;
    public long endTimeMillis;

    public final boolean isActive() {
        // Active means status is exactly "0". A missing status, read through String.valueOf,
        // becomes "null" and counts as inactive.
        return status != null && status.equals("0");
    }

}
