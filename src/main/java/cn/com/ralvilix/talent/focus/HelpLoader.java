package cn.com.ralvilix.talent.focus;

import android.util.Base64;

import cn.com.ralvilix.quote.StockRequests;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

import java.util.ArrayList;

/**
 * Loads the talent help entries (zhsm, bdzb) from server
 */
public final class HelpLoader implements ResultListener {

    public interface HelpCallback {
        void onLoaded(ArrayList<TalentItem> zhsm, ArrayList<TalentItem> bdzb);

        void onError(String error);

        void onNoData();
    }

    private HelpCallback callback;

    public HelpLoader(HelpCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the help query; the result arrives later through this listener. Always returns true.
     */
    public final boolean load() {
        StockRequests.query("talenthelp", "tc_mfuncno=1100&tc_sfuncno=222", this);
        return true;
    }

    /**
     * Request failures reach the callback as onNoData.
     */
    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        if (callback != null) {
            callback.onNoData();
        }
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (callback != null) {
            if (results.length != 0) {
                ArrayList<TalentItem> zhsm = new ArrayList<>();
                ArrayList<TalentItem> bdzb = new ArrayList<>();
                // An error table aborts the whole response, so onLoaded is not called even when
                // earlier tables parsed.
                for (RecordTable result : results) {
                    if (result.isError()) {
                        callback.onError(result.getHeader());
                        return;
                    }
                    String status = result.status;
                    // The decoded status reads "tag@label". Only the first two parts are used.
                    String resultStatus = new String(Base64.decode(status.getBytes(), Base64.DEFAULT));
                    String[] statuses = resultStatus.split("@");
                    String firstStatus = statuses[0];
                    if (firstStatus.startsWith("zhsm")) {
                        result.first();
                        // Every row becomes its own item, and all items of one table share that
                        // table's label.
                        for (; !result.isAfterEnd(); result.next()) {
                            TalentItem item = new TalentItem();
                            if (statuses.length > 1) {
                                item.label = statuses[1];
                            }
                            item.title = result.getString("title");
                            item.content = result.getString("content");
                            zhsm.add(item);
                        }
                    } else if (firstStatus.startsWith("bdzb")) {
                        result.first();
                        for (; !result.isAfterEnd(); result.next()) {
                            TalentItem item = new TalentItem();
                            if (statuses.length > 1) {
                                item.label = statuses[1];
                            }
                            item.title = result.getString("title");
                            item.content = result.getString("content");
                            bdzb.add(item);
                        }
                    }
                }
                // The lists may be empty but are never null.
                callback.onLoaded(zhsm, bdzb);
            } else {
                callback.onError("结果解析错误");
            }
        }
    }
}
