/*
 * Fetches two exchange rates with an asynchronous stock request and keeps them in static fields
 * shared by every instance. requestIfStale sends a request only when none is in flight and a rate
 * is missing, non-positive or more than ten minutes old. onResponse parses both rates, records the
 * time and notifies the instance's listener.
 */
package cn.com.ralvilix.f.watchlist;

import android.os.SystemClock;
import android.util.Log;

import cn.com.ralvilix.quote.StockRequests;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class ExchangeRateFetcher implements ResponseListener {
    public interface RateListener {
        void onRateUpdated();
    }

    /**
     * A value of -1 marks a rate as not yet loaded, which fails the signum check.
     */
    public static BigDecimal rate = new BigDecimal(-1);
    public static BigDecimal sgtRate = new BigDecimal(-1);
    private static long lastUpdateTime = 0;
    private static boolean fetching = false;
    private final RateListener listener;

    public ExchangeRateFetcher(RateListener listener) {
        this.listener = listener;
    }

    public final void requestIfStale() {
        // 10 * 60 * 1000 is 600000 ms. elapsedRealtime counts from boot, so wall-clock changes do
        // not affect the age check.
        if (!fetching && (rate.signum() <= 0 || sgtRate.signum() <= 0 || lastUpdateTime == 0 || (SystemClock.elapsedRealtime() - lastUpdateTime) > 10 * 60 * 1000)) {
            StockRequests.queryAsync("GgtExRate", "tc_mfuncno=1500&tc_sfuncno=1&key=ggthl", this);
            fetching = true;
        }
    }

    @Override
    public final void onResponse(String tag, byte[] bytes, ErrorCode errorCode) {
        // The flag is cleared on every response, including errors, so a later call can retry.
        fetching = false;
        if (errorCode == null) {
            RecordTable record;

            try {
                record = new RecordTable(bytes);
            } catch (Exception e) {
                // A body that cannot be parsed leaves the rates unchanged and does not notify.
                return;
            }

            if (!record.isError()) {
                Object v = record.getValue("retstring");
                try {
                    // Rounds to four decimals: "7.12345" becomes 7.1235. A missing value throws
                    // inside this try, so the old rate is kept.
                    rate = new BigDecimal(v.toString()).setScale(4, RoundingMode.HALF_UP);
                } catch (Exception e) {
                    Log.w(tag, "rate=" + v + "," + e.toString());
                }
                v = record.getValue("sgtretstring");
                try {
                    sgtRate = new BigDecimal(v.toString()).setScale(4, RoundingMode.HALF_UP);
                } catch (Exception e) {
                    Log.w(tag, "sgtrate=" +v + "," + e.toString());
                }
                // The time is stamped and the listener called even when one or both parses failed.
                lastUpdateTime = SystemClock.elapsedRealtime();
                listener.onRateUpdated();
            }
        }
    }
}
