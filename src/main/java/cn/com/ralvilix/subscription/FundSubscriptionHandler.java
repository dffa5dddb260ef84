/*
 * Handles the "jjsg" reply and groups its rows of issues by subscription date for a FundCallback.
 * onResponse parses the bytes into one RecordTable. Transport errors go to onError, while
 * unparsable tables and server-error tables are reported as onSubscriptions(null, null). On
 * success the callback gets the dates in the order they were first seen, along with a map from
 * each date to its issues. Replies under any other function name, or replies that arrive with no
 * listener, are ignored.
 */
package cn.com.ralvilix.subscription;

import android.util.Log;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.HashMap;

public final class FundSubscriptionHandler implements ResponseListener {
    public interface FundCallback {
        void onSubscriptions(String[] subscribeDates, HashMap<String, ArrayList<IssueDetail>> subscriptions);
        void onError(ErrorCode error);
    }

    private FundCallback listener;

    public FundSubscriptionHandler(FundCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(String funcName, byte[] data, ErrorCode error) {
        switch (funcName) {
            case "jjsg":
                if (listener != null) {
                    if (error != null) {
                        listener.onError(error);
                        return;
                    }
                    RecordTable table;
                    try {
                        table = new RecordTable(data);
                    } catch (Exception e) {
                        listener.onSubscriptions(null, null);
                        Log.w(funcName, e.toString());
                        return;
                    }
                    if (table.isError()) {
                        listener.onSubscriptions(null, null);
                        Log.w(funcName, table.getHeader());
                        return;
                    }
                    HashMap<String, ArrayList<IssueDetail>> subscriptions = new HashMap<>();
                    ArrayList<String> dates = new ArrayList<>();
                    for (table.first();!table.isAfterEnd();table.next()) {
                        IssueDetail issue = new IssueDetail();
                        issue.code = table.getString("zqdm");
                        issue.name = table.getString("zqjc");
                        issue.subscribeCode = table.getString("sgdm");
                        issue.issuePrice = table.getString("fxjg");
                        issue.issuePe = table.getString("fxsyl");
                        issue.subscribeLimit = table.getString("sgsx");
                        String date = table.getString("sgrq");
                        issue.market = table.getString("market");
                        // A date seen for the first time gets a new list and is appended to dates,
                        // so dates keeps row order without duplicates. For example, rows dated A,
                        // B, A give dates [A, B], with A mapped to two issues.
                        ArrayList<IssueDetail> issues = subscriptions.get(date);
                        if (issues == null) {
                            issues = new ArrayList<>();
                            dates.add(date);
                        }

                        issues.add(issue);
                        subscriptions.put(date, issues);
                    }
                    // toArray fills the presized array, so the callback receives the dates in the
                    // same order as the list.
                    String[] subscriptionsDates = new String[dates.size()];
                    subscriptionsDates = dates.toArray(subscriptionsDates);
                    listener.onSubscriptions(subscriptionsDates, subscriptions);
                }
                break;
            default:
        }
    }
}
