/*
 * Loads a flow summary from a two-table response: the first table supplies a single last-day value
 * and the second supplies per-term rows copied into four parallel string arrays. Each response
 * replaces all arrays rather than appending, and the listener receives this object once the copy
 * is done.
 */
package cn.com.ralvilix.quote;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

/**
 * <p>沪股通资金流向</p>
 */
public final class ConnectFlowSummary implements ResultListener {

    public interface ConnectFlowSummaryListener {
        public void onSummaryLoaded(ConnectFlowSummary summary);
    }

    public String lastDay;
    public String[] dates;
    public String[] totals;
    public String[] hgtUsedEd;
    public String[] sgtUsedEd;
    public int size;
    private final ConnectFlowSummaryListener listener;

    public ConnectFlowSummary(ConnectFlowSummaryListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String key, RecordTable[] results) {
        // Fewer than two tables, or an error in the first, leaves the previous data untouched and
        // skips the callback.
        if (results.length < 2) {
            return;
        }

        final RecordTable latest = results[0];
        if (latest.isError()) {
            return;
        }
        lastDay = latest.getString("lastday");

        final RecordTable flow = results[1];
        // Arrays are sized from rowCount, and the loop fills them in table order starting at the
        // first row.
        size = flow.rowCount;
        dates = new String[size];
        totals = new String[size];
        hgtUsedEd = new String[size];
        sgtUsedEd = new String[size];

        flow.first();
        int index = 0;
        while (!flow.isAfterEnd()) {
            dates[index] = flow.getString("~term");
            hgtUsedEd[index] = flow.getString("hgt_used_ed");
            sgtUsedEd[index] = flow.getString("sgt_used_ed");
            totals[index] = flow.getString("total");
            index++;
            flow.next();
        }

        listener.onSummaryLoaded(this);
    }

    @Override
    public final void onError(String key, ErrorCode error) {

    }
}
