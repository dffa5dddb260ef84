/*
 * Loads one talent detail record: the first reply table fills a TalentDetail that is passed to
 * onDetail. A request failure calls onRequestError. A missing first table or an error table calls
 * onError with a message or the table header.
 */
package cn.com.ralvilix.talent.focus;

import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

/**
 * Loads a single talent detail record
 */
public final class ViewDetailLoader implements ResultListener {

    public interface ViewDetailCallback {
        void onDetail(TalentDetail detail);
        void onError(String error);
        void onRequestError();
    }

    private ViewDetailCallback callback;

    public ViewDetailLoader(ViewDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        // No null check is made here or in onResponse, so callback must be set at construction.
        callback.onRequestError();
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        RecordTable result = null;
        // A null or empty results array falls through to the missing-table branch.
        if (results != null && results.length > 0) {
            result = results[0];
        }
        if (result == null) {
            callback.onError("结果解析错误");
        } else if (result.isError()) {
            callback.onError(result.getHeader());
        } else {
            TalentDetail detail = new TalentDetail();
            detail.fillFrom(result);
            callback.onDetail(detail);
        }
    }
}
