/*
 * Accumulates a yield series across responses. Each successful response appends its rows to
 * parallel date, yield and index-yield arrays, advances size and reports the new total through
 * onCountUpdated. Errors, empty responses and error tables change nothing.
 */
package cn.com.ralvilix.talent.focus;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

import java.util.Arrays;

/**
 收益率历史数据
 zdate    string 日期
 zhsyl    string 收益率
 hs300syl    string 沪深300收益率
 */
public final class YieldHistory implements ResultListener {
    public interface CountListener {
        void onCountUpdated(int count);
    }

    public final String seriesCode;
    public final int term;

    /**
     * The arrays may be longer than size; only indices below size hold data.
     */
    public String[] dates;
    private String[] yields;
    private String[] hs300Yields;
    public int size;

    private final CountListener listener;
    public YieldHistory(String code, int term, CountListener listener){
        seriesCode = code;
        this.term = term;
        this.listener = listener;
        this.size = 0;
    }

    @Override
    public void onResponse(String action, RecordTable[] data) {
        if (data.length == 0)
            return;
        RecordTable result = data[0];
        if (result.isError())
            return;
        // The first response allocates exactly its row count, and later ones grow capacity by
        // half, or to the needed count if that is larger. With capacity 10, size 10 and 3 new
        // rows, newCount is 13 and capacity becomes 15; with 20 new rows it becomes 30.
        int newCount = this.size + result.rowCount;
        if (dates == null){
            dates = new String[newCount];
            hs300Yields = new String[newCount];
            yields = new String[newCount];
        } else {
            int oldCap = dates.length;
            int newCap = oldCap + (oldCap>>1);
            if (newCap - newCount < 0)
                newCap = newCount;
            dates = Arrays.copyOf(dates, newCap);
            hs300Yields = Arrays.copyOf(hs300Yields, newCap);
            yields = Arrays.copyOf(yields, newCap);
        }
        // Rows are read from last to first, so the table's final row lands at the lowest new
        // index.
        for (result.last(); !result.isBeforeStart(); result.previous(), ++size){
            dates[size] = result.getString("zdate");
            yields[size] = result.getString("zhsyl");
            hs300Yields[size] = result.getString("hs300syl");
        }
        listener.onCountUpdated(size);
    }
    @Override
    public void onError(String action, ErrorCode err) {
        //do nothing
    }

    /**
     * A value that fails to parse as a float reads as 0.
     */
    public float getYield(int pos){
        try {
            return Float.parseFloat(yields[pos]);
        } catch (NumberFormatException nfe){
            return 0;
        }
    }
    public float getHs300Yield(int pos){
        try {
            return Float.parseFloat(hs300Yields[pos]);
        } catch (NumberFormatException nfe){
            return 0;
        }
    }
}
