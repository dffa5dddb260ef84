/*
 * Sends the "xgsg" query with this object as the listener, then passes the returned rows as
 * IssueDetail objects to a NewSubscriptionCallback, together with one subscription date. Transport
 * errors go to onError. Unparsable replies and server-error replies both give
 * onSubscriptionList(null, null). Replies under other function names, or replies that arrive when
 * no listener is set, are ignored.
 */
package cn.com.ralvilix.subscription;

import android.util.Log;

import cn.com.ralvilix.quote.StockRequests;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;

public final class NewSubscriptionHandler implements ResponseListener {
    public interface NewSubscriptionCallback {
        void onSubscriptionList(String newSubscriptionDate, ArrayList<IssueDetail> issues);
        void onError(ErrorCode error);
    }

    private NewSubscriptionCallback listener;

    public NewSubscriptionHandler(NewSubscriptionCallback listener) {
        this.listener = listener;
    }

    public final void requestSubscriptions() {
        // The name "xgsg" passed here is the one onResponse matches, so the two must stay equal.
        StockRequests.queryAsync("xgsg", "tc_mfuncno=1500&tc_sfuncno=1&key=jrsglist", this);
    }

    @Override
    public final void onResponse(String funcName, byte[] data, ErrorCode error) {
        switch (funcName) {
            case "xgsg":
                if (this.listener != null) {
                    if (error != null) {
                        this.listener.onError(error);
                        return;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        this.listener.onSubscriptionList(null, null);
                        Log.w(funcName, e.toString());
                        return;
                    }

                    // Unlike the parse failure above, a server error is not logged.
                    if (table.isError()) {
                        this.listener.onSubscriptionList(null, null);
                        return;
                    }

                    String newSubscriptionDate = null;
                    ArrayList<IssueDetail> issues = new ArrayList<>();
                    for (table.first(); !table.isAfterEnd(); table.next()) {
                        IssueDetail issue = new IssueDetail();
                        issue.code = table.getString("zqdm");
                        issue.name = table.getString("zqjc");
                        issue.subscribeCode = table.getString("sgdm");
                        issue.issuePrice = table.getString("fxjg");
                        issue.issuePe = table.getString("fxsyl");
                        issue.subscribeLimit = table.getString("sgsx");
                        issue.market = table.getString("market");
                        // Each row overwrites the date, so the callback gets the last row's sgrq.
                        // With no rows the date stays null while the list is empty but not null.
                        newSubscriptionDate = table.getString("sgrq");
                        issues.add(issue);
                    }
                    this.listener.onSubscriptionList(newSubscriptionDate, issues);
                }
                break;
            default:
        }
    }
}
