/*
 * Holds one instrument's intraday series in parallel arrays, filled by load from a header table of
 * summary fields and a content table of one row per point. A second load for the same trading date
 * keeps stored points earlier than the first new row's time and writes the new rows from there, so
 * the series grows instead of being rebuilt.
 */
package cn.com.ralvilix.f.f.cache;

import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.MarketSection;
import cn.com.ralvilix.quote.StockField;
import com.net.number.RecordTable;

import java.util.Arrays;

public final class PriceHistory {

    public float prevClose;
    public float high;
    public float low;
    public int precision;
    public int exchangeId;
    public int lotSize;

    /**
     * Only the first size entries of each array are valid; the arrays can be longer.
     */
    public int[] times;
    public float[] prices;
    public float[] turnovers;
    public long[] volumes;
    private long[] amounts;
    public int size;
    public int hqDate;
    public final int type;

    public PriceHistory() {
        type = 1;
    }

    public PriceHistory(byte unused) {
        type = 2;
    }

    public void load(RecordTable header, RecordTable content) {
        // Merging happens only when the new trading date equals the previous one; otherwise myPos
        // stays 0 and the series is replaced.
        int stockHqDate = hqDate;
        hqDate = header.getInt(StockField.HQDATE.key);

        prevClose = header.getFloat(StockField.ZRSP.key);
        high = header.getFloat(StockField.ZGCJ.key);
        low = header.getFloat(StockField.ZDCJ.key);
        precision = header.getInt(StockField.PRECISION.key);
        exchangeId = header.getInt(StockField.EXCHID.key);
        lotSize = header.getInt(StockField.LOTSIZE.key);

        int classId = header.getInt(StockField.CLASSID.key);

        // Empty content updates the header fields but keeps the old points and size.
        if (content.rowCount == 0) return;
        content.first();
        int myPos = 0;
        // Scanning back from the newest stored point: stored times 930, 931, 932 with a first new
        // row at 932 give myPos 2, overwriting that point; a first row at 933 gives 3, appending.
        if (hqDate == stockHqDate) {
            int remoteTime = content.getInt("hqtm");
            for (int myTime = size - 1; myTime >= 0; myTime--) {
                if (times[myTime] < remoteTime) {
                    myPos = myTime + 1;
                    break;
                } else if (times[myTime] == remoteTime) {
                    myPos = myTime;
                    break;
                }
            }
        }

        size = content.rowCount + myPos;

        int capacity;
        // Capacity rounds up in steps of 60 until 300, e.g. size 61 gives 120; growth copies old
        // values so merged points survive.
        if (size < 60) capacity = 60;
        else if (size < 120) capacity = 120;
        else if (size < 180) capacity = 180;
        else if (size < 240) capacity = 240;
        else if (size < 300) capacity = 300;
        else capacity = size;

        // allocate or grow the buffers to the rounded capacity
        if (times == null) {
            times = new int[capacity];
            prices = new float[capacity];
            turnovers = new float[capacity];
            volumes = new long[capacity];
            amounts = new long[capacity];
        } else if (times.length < capacity) {
            times = Arrays.copyOf(times, capacity);
            prices = Arrays.copyOf(prices, capacity);
            turnovers = Arrays.copyOf(turnovers, capacity);
            volumes = Arrays.copyOf(volumes, capacity);
            amounts = Arrays.copyOf(amounts, capacity);
        }

        while (myPos < size) {
            times[myPos] = content.getInt("hqtm");
            prices[myPos] = content.getFloat(StockField.ZJCJ.key);
            turnovers[myPos] = content.getFloat(StockField.CJJJ.key);
            // Hong Kong index rows take volume from CJJE, the field also stored in amounts,
            // instead of CJSL.
            if (exchangeId == Exchange.HONGKONG.code && classId == MarketSection.INDEX.id) {
                volumes[myPos] = content.getLong(StockField.CJJE.key);
            } else {
                volumes[myPos] = content.getLong(StockField.CJSL.key);
            }
            amounts[myPos] = content.getLong(StockField.CJJE.key);

            content.next();
            ++myPos;
        }

    }

    public int lastTime() {
        if (size == 0) return 0;
        return times[size - 1];
    }
}
