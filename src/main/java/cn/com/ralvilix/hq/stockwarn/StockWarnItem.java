/*
 * Parcelable record of the stock chosen for an alert and its last traded price, saved and restored
 * by StockWarnEditFragment.
 */
package cn.com.ralvilix.hq.stockwarn;

import android.os.Parcel;
import android.os.Parcelable;

public final class StockWarnItem implements Parcelable {
    public int classId;
    public int exchangeId;
    public String stockCode;
    public String stockName;
    public float lastPrice;

    /**
     * A stock counts as chosen once stockName is set; the code and ids are not checked.
     */
    public boolean isAvailable() {
        return stockName != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order code, name, classId, exchangeId, lastPrice must match createFromParcel
        // exactly, so a change on one side needs the same change on the other.
        dest.writeString(this.stockCode);
        dest.writeString(this.stockName);
        dest.writeInt(this.classId);
        dest.writeInt(this.exchangeId);
        dest.writeFloat(this.lastPrice);
    }

    public static final Creator<StockWarnItem> CREATOR = new Creator<StockWarnItem>() {
        @Override
        public StockWarnItem createFromParcel(Parcel source) {
            StockWarnItem item = new StockWarnItem();
            item.stockCode = source.readString();
            item.stockName = source.readString();
            item.classId = source.readInt();
            item.exchangeId = source.readInt();
            item.lastPrice = source.readFloat();
            return item;
        }

        @Override
        public StockWarnItem[] newArray(int size) {
            return new StockWarnItem[size];
        }
    };
}
