/*
 * Handles the "fxdss" reply, which can hold several tables, and turns each usable table into a
 * list of IssueInfo for an IssueListCallback. onResponse checks the first table for a server error
 * and then walks all the tables. It skips error tables and empty tables, decodes each remaining
 * table's status to find its batch name, and fills a list through parseIssues. The callback gets
 * two parallel lists, where batches.get(i) names issueLists.get(i).
 */
package cn.com.ralvilix.subscription;

import android.util.Base64;
import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class IssueListHandler implements ResponseListener {
    public interface IssueListCallback {
        void onIssues(ArrayList<String> batches, ArrayList<ArrayList> issueLists);
        void onError(ErrorCode error);
    }

    private IssueListCallback listener;

    public IssueListHandler(IssueListCallback listener) {
        this.listener = listener;
    }

    /**
     * Appends one IssueInfo per row of table, each tagged with the given batch. The cursor is
     * rewound with first(), so the table's earlier position does not matter.
     */
    private static void parseIssues(RecordTable table, ArrayList<IssueInfo> issues, String batch) {
        for (table.first();!table.isAfterEnd();table.next()) {
            IssueInfo info = new IssueInfo();
            info.code = table.getString("zqdm");
            info.name = table.getString("zqjc");
            info.subscribeDate = table.getString("ssrq");
            info.issuePrice = table.getString("fxjg");
            info.drawDate = table.getString("zqrq");
            info.market = table.getString("market");
            info.batch = batch;
            info.subscribeCode = table.getString("sgdm");
            issues.add(info);
        }
    }

    @Override
    public final void onResponse(String funcName, byte[] data, ErrorCode error) {
        switch (funcName) {
            case "fxdss":
                if (listener != null) {
                    if (error != null) {
                        listener.onError(error);
                        return;
                    }
                    RecordTable[] tables;
                    try {
                        // A parse failure is only logged. Unlike a server error, it does not call
                        // the callback at all.
                        tables = RecordTable.parseAll(data);
                    } catch (Exception e) {
                        Log.w(funcName, e.toString());
                        return;
                    }
                    // An empty result also returns without any callback.
                    if (tables.length <= 0) {
                        return;
                    }
                    RecordTable table = tables[0];
                    if (table.isError()) {
                        listener.onIssues(null, null);
                        Log.w(funcName, table.getHeader());
                        return;
                    }

                    ArrayList<ArrayList> issuelists = new ArrayList<>();
                    ArrayList<String> batches = new ArrayList<>();
                    for (RecordTable t : tables) {
                        if (t.isError()) {
                            continue;
                        }
                        if (t.rowCount == 0) {
                            continue;
                        }
                        ArrayList<IssueInfo> issues = new ArrayList<>();
                        String status = t.status;
                        try {
                            // the status is Base64 text; the batch follows the '@'
                            status = new String(Base64.decode(status.getBytes(), Base64.NO_WRAP));
                            int index = status.indexOf("@");
                            // A table whose decoded status has no '@' is skipped. A Base64 decode
                            // failure is caught below and also skips the table, so batches and
                            // issueLists always stay the same length.
                            if (index == -1) {
                                continue;
                            }
                            String batch = status.substring(index + 1);
                            parseIssues(t, issues, batch);
                            issuelists.add(issues);
                            batches.add(batch);
                        } catch (Exception ignored) {
                            continue;
                        }
                    }
                    // Both lists are empty, not null, when every table was skipped.
                    listener.onIssues(batches, issuelists);
                }
                break;
            default:
        }
    }
}
