/*
 * Keeps the head, display and tail tables of an OtcProductDetails reply and offers string lookups
 * on them. A reply needs at least three tables and no error in the first. Every table is then
 * sorted by status, with unknown ones ignored and a repeated status keeping the last, before
 * onLoaded receives this object. Transport errors go to onRaw and other failures go to onError as
 * text.
 */
package cn.com.ralvilix.otc;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ProductDetailsQuery implements ResultListener {

    public interface ProductDetailsCallback {

        void onLoaded(ProductDetailsQuery details);

        void onError(String error);

        void onRaw(ErrorCode error);
    }

    private ProductDetailsCallback callback;
    private RecordTable head;
    private RecordTable tail;
    public RecordTable display;

    public ProductDetailsQuery(ProductDetailsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(String apiName, ErrorCode error) {
        if (apiName.equals("OtcProductDetails")) {
            callback.onRaw(error);
        }
    }

    @Override
    public final void onResponse(String apiName, RecordTable[] results) {
        if (apiName.equals("OtcProductDetails")) {
            // Passing the count does not guarantee each status is present; an absent one leaves
            // its field as it was.
            if (results.length < 3) {
                callback.onError("结果解析错误");
                return;
            }
            if (results[0].isError()) {
                callback.onError(results[0].getHeader());
                return;
            }
            for (RecordTable rt : results) {
                switch (rt.status) {
                    case "head":
                        head = rt;
                        break;

                    case "display":
                        display = rt;
                        break;

                    case "tail":
                        tail = rt;
                        break;
                }
            }

            callback.onLoaded(this);
        }
    }

    /**
     * Null values come back as an empty string; getHeadValue below does the same for head.
     */
    public final String getTailValue(String fieldName) {
        Object val = tail.getValue(fieldName);
        return val==null ? "" : val.toString();
    }

    public final String getHeadValue(String fieldName) {
        Object val = head.getValue(fieldName);
        return val==null ? "" : val.toString();
    }
}
