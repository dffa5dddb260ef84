/*
 * Listener that turns the first record table of a reply into an array of KindInfo, one per row,
 * and hands it to the callback. Empty replies and server error flags become onKindListError, and
 * network failures become onKindListNetworkError. Nothing is reported when the callback is null.
 */
package cn.com.ralvilix.pledgeloan;

import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

public final class KindListHandler implements ResultListener {
    public interface Callback {
        void onKindListError(String msg);
        void onKindListNetworkError(ErrorCode ret);
        void onKindList(KindInfo[] kindInfos);
    }

    private Callback callback;

    public KindListHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String queryId, ErrorCode ret) {
        if (callback != null) {
            callback.onKindListNetworkError(ret);
        }
    }

    @Override
    public final void onResponse(String queryId, RecordTable[] datas) {
        if (callback != null) {
            if (datas.length == 0) {
                callback.onKindListError("结果解析错误");
            } else {
                RecordTable data = datas[0];
                if (data.isError()) {
                    callback.onKindListError(data.getHeader());
                } else {
                    // Sizing the array by rowCount and rewinding with first() makes entry i hold
                    // row i; zero rows yield an empty array rather than an error.
                    final KindInfo[] kindInfos = new KindInfo[data.rowCount];
                    data.first();
                    for (int i = 0; i < kindInfos.length; i++) {
                        final KindInfo ki = new KindInfo();
                        ki.code = data.getString("kindcode");
                        ki.name = data.getString("kindname");
                        // The term and the rate are each read twice from the same column:
                        // getFieldTextByName fills the value field and getString fills the text
                        // field.
                        ki.termValue = data.getFieldTextByName("kindterm");
                        ki.termText = data.getString("kindterm");
                        ki.rateValue = data.getFieldTextByName("repointrrate");
                        ki.rateText = data.getString("repointrrate");
                        kindInfos[i] = ki;
                        data.next();
                    }
                    callback.onKindList(kindInfos);
                }
            }
        }
    }
}
