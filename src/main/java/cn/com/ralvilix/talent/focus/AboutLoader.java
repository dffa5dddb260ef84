/*
 * Requests the about entries through StockRequests and turns the reply into three TalentItem
 * objects for an AboutCallback. load sends the query with this object as the listener, and the
 * outcome arrives later in onResponse or onError. Each table's status is Base64-decoded and split
 * on '@'. The first part chooses which item the table fills, and the second part, when present,
 * becomes that item's label. A failed request reports onNoData, an error table reports onError
 * with its header, and otherwise showResults receives all three items.
 */
package cn.com.ralvilix.talent.focus;

import android.util.Base64;

import cn.com.ralvilix.quote.StockRequests;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

/**
 * Loads the talent "about" entries (top, yggd, ygzh) from server
 */
public final class AboutLoader implements ResultListener {

    public interface AboutCallback {
        void showResults(TalentItem top, TalentItem yggd, TalentItem ygzh);

        void onError(String error);

        void onNoData();
    }

    private AboutCallback callback;

    public AboutLoader(AboutCallback callback) {
        this.callback = callback;
    }

    /**
     * Always returns true, because the result arrives later through the listener methods.
     */
    public final boolean load() {
        StockRequests.query("talentabout", "tc_mfuncno=1100&tc_sfuncno=224", this);
        return true;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        // A request failure is reported as no data, not as an error message.
        if (callback != null) {
            callback.onNoData();
        }
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (callback != null) {
            if (results.length != 0) {
                TalentItem top = new TalentItem();
                TalentItem yggd = new TalentItem();
                TalentItem ygzh = new TalentItem();
                for (RecordTable result : results) {
                    // The first error table ends processing, so showResults is not called, even
                    // for tables read before it.
                    if (result.isError()) {
                        callback.onError(result.getHeader());
                        return;
                    }
                    String status = result.status;
                    // Example: a status that decodes to yggd@Hot splits into {"yggd", "Hot"}, and
                    // the label becomes Hot; a decode with no '@' gives one element and leaves the
                    // label unset.
                    String resultStatus = new String(Base64.decode(status.getBytes(), Base64.DEFAULT));
                    String[] statuses = resultStatus.split("@");
                    String firstStatus = statuses[0];
                    // Matching is by prefix, and a table whose tag starts with none of top, yggd
                    // or ygzh is skipped without notice.
                    if (firstStatus.startsWith("top")) {
                        result.first();
                        // Every row overwrites the same item, so with several rows only the last
                        // row's title and content remain.
                        for (; !result.isAfterEnd(); result.next()) {
                            top.title = result.getString("title");
                            top.content = result.getString("content");
                        }
                    } else if (firstStatus.startsWith("yggd")) {
                        result.first();
                        for (; !result.isAfterEnd(); result.next()) {
                            if (statuses.length > 1) {
                                yggd.label = statuses[1];
                            }
                            yggd.title = result.getString("title");
                            yggd.content = result.getString("content");
                        }
                    } else if (firstStatus.startsWith("ygzh")) {
                        result.first();
                        for (; !result.isAfterEnd(); result.next()) {
                            if (statuses.length > 1) {
                                ygzh.label = statuses[1];
                            }
                            ygzh.title = result.getString("title");
                            ygzh.content = result.getString("content");
                        }
                    }
                }
                // An item that no table matched is still passed, with all of its fields null.
                callback.showResults(top, yggd, ygzh);
            } else {
                callback.onError("结果解析错误");
            }
        }
    }
}
