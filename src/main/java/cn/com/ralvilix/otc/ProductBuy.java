/*
 * Handles replies to two named APIs, OtcProductBuy and OtcProductAccessSuitability, and maps them
 * onto a ProductBuyCallback. Transport errors go to the matching raw method. Otherwise the first
 * result table decides the branch. An error gives its header. Status "redo_risk_test" asks for a
 * new risk test with a title and content. Anything else is success: a buy reports its order
 * number, and a suitability check turns every row into a SuitabilityItem.
 */
package cn.com.ralvilix.otc;

import android.os.Parcel;
import android.os.Parcelable;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.client.ResultListener;

public final class ProductBuy implements ResultListener {

    /**
     * Parcelable title/content pair. writeToParcel and createFromParcel must keep the
     * title-then-content order, or the two fields swap when read back.
     */
    public static final class SuitabilityItem implements Parcelable {
        public final String title;
        public final String content;

       public SuitabilityItem(String title, String content) {
           this.title = title;
           this.content = content;
       }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(title);
            parcel.writeString(content);
        }

        public static final Creator<SuitabilityItem> CREATOR = new Creator<SuitabilityItem>() {

            @Override
            public final SuitabilityItem createFromParcel(Parcel parcel) {
                return new SuitabilityItem(parcel.readString(), parcel.readString());
            }

            @Override
            public final SuitabilityItem[] newArray(int i) {
                return new SuitabilityItem[i];
            }
        };
    }

    public interface ProductBuyCallback {

        void onBuySuccess(String orderNumber);

        void onBuyError(String error);

        void onSuitabilityItems(SuitabilityItem[] items);

        void onSuitabilityError(String error);

        void onRedoRiskTest(String title, String content);

        void onBuyRaw(ErrorCode error);

        void onSuitabilityRaw(ErrorCode error);
    }

    private ProductBuyCallback callback;

    public ProductBuy(ProductBuyCallback callback) {
        this.callback = callback;
    }

    /**
     * Errors for any other API name are ignored.
     */
    @Override
    public final void onError(String apiName, ErrorCode error) {
        if (apiName.equals("OtcProductBuy")) {
            callback.onBuyRaw(error);
        } else if (apiName.equals("OtcProductAccessSuitability")) {
            callback.onSuitabilityRaw(error);
        }
    }

    @Override
    public final void onResponse(String apiName, RecordTable[] results) {
        if (apiName.equals("OtcProductBuy")) {
            if (results.length == 0) {
                callback.onBuyError("结果解析错误");
                return;
            }
            final RecordTable rt = results[0];
            if (results[0].isError()) {
                callback.onBuyError(results[0].getHeader());
            } else if (rt.status.equals("redo_risk_test")) {
                callback.onRedoRiskTest(rt.getString("title"), rt.getString("content"));
            } else {
                callback.onBuySuccess(rt.getString("ordersno"));
            }
        } else if (apiName.equals("OtcProductAccessSuitability")) {
            if (results.length == 0) {
                callback.onSuitabilityError("结果解析错误");
                return;
            }
            final RecordTable rt = results[0];
            if (results[0].isError()) {
                callback.onSuitabilityError(results[0].getHeader());
            } else if (rt.status.equals("redo_risk_test")) {
                callback.onRedoRiskTest(rt.getString("title"), rt.getString("content"));
            } else {
                // Sized from rowCount. The loop reads the current row and then advances with
                // next(), so it assumes the cursor starts on the first row; rowCount 3 yields
                // items from rows 0, 1 and 2 in order.
                final SuitabilityItem[] arr = new SuitabilityItem[rt.rowCount];
                for (int i=0;i<arr.length;++i) {
                    arr[i] = new SuitabilityItem(rt.getString("title"), rt.getString("content"));
                    rt.next();
                }
                callback.onSuitabilityItems(arr);
            }
        }
    }
}
