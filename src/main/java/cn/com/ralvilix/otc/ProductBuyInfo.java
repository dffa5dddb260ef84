/*
 * Keeps the two tables of an OtcProductBuyInfo reply and exposes their values as strings.
 * onResponse accepts only exactly two tables with no error in the first. It stores them by status
 * as display and tail, then hands itself to onReady. Any other outcome calls onBuyInfoFailed
 * without detail. The getters read the stored tables, so they are meaningful only after onReady.
 */
package cn.com.ralvilix.otc;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ProductBuyInfo implements ResultListener {

    public interface ProductBuyInfoCallback {

        void onReady(ProductBuyInfo info);

        void onBuyInfoLoaded();

        void onBuyInfoFailed();
    }

    private ProductBuyInfoCallback callback;
    private RecordTable tail;
    public RecordTable display;

    public ProductBuyInfo(ProductBuyInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String apiName, ErrorCode error) {
        if (apiName.equals("OtcProductBuyInfo")) {
            callback.onBuyInfoFailed();
        }
    }

    @Override
    public final void onResponse(String apiName, RecordTable[] results) {
        if (apiName.equals("OtcProductBuyInfo")) {
            // One or three tables fail just like an error reply.
            if (results.length != 2) {
                callback.onBuyInfoFailed();
                return;
            }
            if (results[0].isError()) {
                results[0].getHeader();
                callback.onBuyInfoFailed();
                return;
            }
            // If both tables carry the same status, the later one wins and the other field stays
            // unset.
            for (RecordTable rt : results) {
                switch (rt.status) {
                    case "display":
                        display = rt;
                        break;

                    case "tail":
                        tail = rt;
                        break;
                }
            }

            callback.onReady(this);
        }
    }

    public final String getTailValue(String fieldName) {
        Object val = tail.getValue(fieldName);
        // A null value becomes an empty string, so callers never receive null.
        return val==null ? "" : val.toString();
    }

    public final String getDisplayValue(int index) {
        final Object val = display.getObject(index);
        return val == null ? "" : val.toString();
    }
}
