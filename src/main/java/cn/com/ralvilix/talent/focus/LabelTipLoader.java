/*
 * Asks for the label type of one stock code and reports it to a LabelCallback. loadTip sends
 * request 1100/225 with the code as qrytype and returns true. A failure calls onRequestError. A
 * missing first table or an error table calls onNoResult. Otherwise onLabelType receives the
 * labeltype column.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.quote.StockRequests;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

public final class LabelTipLoader implements ResultListener {

    public interface LabelCallback {
        void onLabelType(String labelType);

        void onRequestError();

        void onNoResult();
    }

    private LabelCallback callback;


    public LabelTipLoader(LabelCallback callback) {
        this.callback = callback;
    }

    public final boolean loadTip(String stockCode) {
        StockRequests.query("talent_tip", "tc_mfuncno=1100&tc_sfuncno=225&qrytype=" + stockCode, this);
        return true;
    }


    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        // No null check is made here, so callback must be non-null when a failure can arrive.
        callback.onRequestError();
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        if (callback != null) {
            RecordTable result = null;
            // A null or empty results array is treated the same as no result.
            if (results != null && results.length > 0) {
                result = results[0];
            }
            if (result == null) {
                callback.onNoResult();
            } else if (result.isError()) {
                result.getHeader();
                callback.onNoResult();
            } else {
                callback.onLabelType(result.getString("labeltype"));
            }
        }
    }
}
