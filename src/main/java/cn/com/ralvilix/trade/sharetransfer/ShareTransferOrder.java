/*
 * Plain string holder for one share-transfer order built from a picked row. It is Parcelable, so
 * it can be put in a Bundle or Intent.
 */
package cn.com.ralvilix.trade.sharetransfer;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareTransferOrder implements Parcelable {
    public String stockCode;
    public String orderPrice;
    public String orderQty;
    public String conferNum;
    public String seat;
    public String gotoFlag;
    public String gotoBsFlag;

    @Override
    public final int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Fields are written in a fixed order that createFromParcel must read back in exactly the same
     * order; reordering either side mixes up the values. Null strings may be written.
     */
    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockCode);
        dest.writeString(orderPrice);
        dest.writeString(orderQty);
        dest.writeString(conferNum);
        dest.writeString(seat);
        dest.writeString(gotoFlag);
        dest.writeString(gotoBsFlag);
    }

    public static final Parcelable.Creator<ShareTransferOrder> CREATOR = new Parcelable.Creator<ShareTransferOrder>() {
        @Override
        public final ShareTransferOrder createFromParcel(Parcel in) {
            ShareTransferOrder order = new ShareTransferOrder();
            order.stockCode = in.readString();
            order.orderPrice = in.readString();
            order.orderQty = in.readString();
            order.conferNum = in.readString();
            order.seat = in.readString();
            order.gotoFlag = in.readString();
            order.gotoBsFlag = in.readString();

            return order;
        }

        @Override
        public final ShareTransferOrder[] newArray(int size) {
            return new ShareTransferOrder[size];
        }
    };
}
