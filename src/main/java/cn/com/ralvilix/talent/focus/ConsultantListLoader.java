/*
 * Turns the first table of a reply into a list of ZhFocusItem objects for a
 * ConsultantListCallback. Each row fills one item with zone, owner, date, status and stock fields,
 * plus two KeyValue figures. Request failures and error tables both end in callback.onError. An
 * empty reply or a null first table is only logged, and the callback receives nothing. onStart is
 * declared on the callback but is not called in this class.
 */
package cn.com.ralvilix.talent.focus;

import android.util.Log;

import cn.com.ralvilix.common.paging.KeyValue;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the zones a user is watching
 */
public final class ConsultantListLoader implements ResultListener {

    public interface ConsultantListCallback {
        void onError();

        void onStart();

        void onWatchedPortfoliosLoaded(List<ZhFocusItem> list);
    }

    private ConsultantListCallback callback;

    public ConsultantListLoader(ConsultantListCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String reqId, ErrorCode errorCode) {
        // On a request failure the callback gets onError, as it does for server error
        // tables.
        Log.d(reqId, errorCode.toString());
        callback.onError();
    }

    @Override
    public final void onResponse(String reqId, RecordTable[] results) {
        // Only logged, with no callback, so a caller waiting for an answer hears nothing in this
        // case.
        if (results.length == 0 || results[0] == null) {
            Log.d(reqId, "结果解析错误");
            return;
        }

        RecordTable result = results[0];
        if (result.isError()) {
            Log.d(reqId, result.getHeader());
            result.getHeader();
            callback.onError();
            return;
        }

        // Only the first table is read. The list is empty when that table has no rows.
        ArrayList<ZhFocusItem> list = new ArrayList<>();
        for (result.first(); !result.isAfterEnd(); result.next()) {
            ZhFocusItem target = new ZhFocusItem();
            target.zid = result.getString("zid");
            target.zoneName = result.getString("zname");
            target.uid = result.getString("uid");
            target.ucName = result.getString("ucname");
            target.photo = result.getString("photo");
            target.value1 = new KeyValue();
            target.value2 = new KeyValue();
            // Each figure takes its desc from the column's field text and its value from this
            // row's cell in the same column, so the label stays paired with the number.
            target.value1.desc = result.getFieldTextByName("exp1");
            target.value1.value = result.getString("exp1");
            target.value2.desc = result.getFieldTextByName("exp5");
            target.value2.value = result.getString("exp5");
            target.zoneDate = result.getString("zdate");
            target.act = result.getString("act");
            target.code = result.getString("code");
            target.name = result.getString("name");
            target.status = result.getString("zstatus");

            list.add(target);
        }

        callback.onWatchedPortfoliosLoaded(list);
    }
}
