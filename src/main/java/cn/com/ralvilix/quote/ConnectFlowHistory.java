/*
 * Collects a dated series of four flow figures from repeated responses into parallel string arrays
 * that grow as rows arrive. Each onResponse call reads the first result table from its last row
 * backwards, skips rows already held, appends the rest at size and reports how many were added.
 * The caller sets expectedCount before each request, because the finished flag compares it with
 * the table's row count and it is reset to 0 afterwards. The getters turn stored strings into
 * longs by row index.
 */
package cn.com.ralvilix.quote;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

import java.util.Arrays;

/**
 * <p>沪股通历史资金流入流出</p>
 */
public final class ConnectFlowHistory implements ResultListener {

    public interface ConnectFlowHistoryListener {
        public void onDataAppended(int count, boolean finished);
    }

    public static final String[] PERIODS = {"day", "week", "month", "season", "year"};
    public final int term;
    public String[] dates;
    private String[] hgtInitEd;
    private String[] hgtUsedEd;
    private String[] sgtInitEd;
    private String[] sgtUsedEd;
    /**
     * Number of filled slots in the parallel arrays; the arrays may be longer, and slots from size
     * onward hold null.
     */
    public int size;
    public int expectedCount;
    private final ConnectFlowHistoryListener listener;

    public ConnectFlowHistory(int term, ConnectFlowHistoryListener listener) {
        this.term = term;
        this.listener = listener;
    }

    @Override
    public final void onResponse(String key, RecordTable[] results) {
        if (results.length == 0) {
            return;
        }
        RecordTable result = results[0];
        if (result.isError()) {
            return;
        }

        // Room for every row of this table on top of what is already held, counted before any
        // overlap is skipped.
        final int capacity = size + result.rowCount;
        if (dates == null) {
            dates = new String[capacity];
            hgtInitEd = new String[capacity];
            hgtUsedEd = new String[capacity];
            sgtInitEd = new String[capacity];
            sgtUsedEd = new String[capacity];
        } else {
            int oldCapacity = dates.length;
            // Grows by half, like ArrayList, unless that is still too small: length 100 with 30
            // new rows needs 130 and gets 150, while 80 new rows need 180 and get exactly 180.
            int newCapacity = oldCapacity + (oldCapacity >> 1);
            if (newCapacity - capacity < 0) {
                newCapacity = capacity;
            }
            dates = Arrays.copyOf(dates, newCapacity);
            hgtInitEd = Arrays.copyOf(hgtInitEd, newCapacity);
            hgtUsedEd = Arrays.copyOf(hgtUsedEd, newCapacity);
            sgtInitEd = Arrays.copyOf(sgtInitEd, newCapacity);
            sgtUsedEd = Arrays.copyOf(sgtUsedEd, newCapacity);
        }

        result.last();
        // 跳过已加载过的数据
        if (size > 0) {
            while (!result.isBeforeStart()) {
                String date = result.getString("date");
                if (dates[size - 1].equals(date)) {
                    break;
                }
                result.previous();
            }
            result.previous();
        }

        // 从最后一行向前读取
        int oldSize = size;
        while (!result.isBeforeStart()) {
            dates[size] = result.getString("date");
            hgtInitEd[size] = result.getString("hgt_init_ed");
            hgtUsedEd[size] = result.getString("hgt_used_ed");
            sgtInitEd[size] = result.getString("sgt_init_ed");
            sgtUsedEd[size] = result.getString("sgt_used_ed");
            result.previous();
            size++;
        }
        int count = size - oldSize;

        // finished is true only when this table's full row count, overlap included, equals
        // expectedCount.
        listener.onDataAppended(count, expectedCount == result.rowCount);
        expectedCount = 0;
    }

    /**
     * Returns 0 when the slot is null or not a whole number, since parseLong throws
     * NumberFormatException for both; an index past the array length still throws.
     */
    public final long getHgtUsedEd(int row) {
        long value = 0;
        try {
            value = Long.parseLong(hgtUsedEd[row]);
        } catch (NumberFormatException e) {
            // ignore
        }
        return value;
    }

    /**
     * Same parsing rule as getHgtUsedEd, applied to the init column.
     */
    public final long getHgtInitEd(int row) {
        long value = 0;
        try {
            value = Long.parseLong(hgtInitEd[row]);
        } catch (NumberFormatException e) {
            // ignore
        }
        return value;
    }

    public final long getSgtUsedEd(int row) {
        long value = 0;
        try {
            value = Long.parseLong(sgtUsedEd[row]);
        } catch (NumberFormatException e) {
            // ignore
        }
        return value;
    }

    public final long getSgtInitEd(int row) {
        long value = 0;
        try {
            value = Long.parseLong(sgtInitEd[row]);
        } catch (NumberFormatException e) {
            // ignore
        }
        return value;
    }

    @Override
    public final void onError(String key, ErrorCode error) {

    }
}
