/*
 * Carries a pledge trade's string fields across Android Parcel boundaries. writeToParcel writes
 * them in a fixed order, and CREATOR reads them back in the same order.
 */
package cn.com.ralvilix.pledgeloan;

import android.os.Parcel;
import android.os.Parcelable;

public final class PledgeTradeParcel implements Parcelable {
    public String trdMktCodeRaw;
    public String stkCode;
    public String secName;
    public String remark;
    public String market;
    public String contNo;
    public String underlyingQty;
    public String buybackAmt;
    public String trdMktCode;

    /**
     * Zero reports that the parcel holds no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order must match the read order in createFromParcel, field for field. A Parcel
        // stores no field names, so swapping two lines would load each value into the other field.
        parcel.writeString(this.trdMktCodeRaw);
        parcel.writeString(this.stkCode);
        parcel.writeString(this.secName);
        parcel.writeString(this.remark);
        parcel.writeString(this.market);
        parcel.writeString(this.contNo);
        parcel.writeString(this.underlyingQty);
        parcel.writeString(this.buybackAmt);
        parcel.writeString(this.trdMktCode);

    }

    /**
     * Android finds this static field by name to rebuild instances, so it must stay public, static
     * and named CREATOR.
     */
    public static final Creator<PledgeTradeParcel> CREATOR = new Creator() {
        @Override
        public final PledgeTradeParcel createFromParcel(Parcel parcel) {
            PledgeTradeParcel trade = new PledgeTradeParcel();
            trade.trdMktCodeRaw = parcel.readString();
            trade.stkCode = parcel.readString();
            trade.secName = parcel.readString();
            trade.remark = parcel.readString();
            trade.market = parcel.readString();
            trade.contNo = parcel.readString();
            trade.underlyingQty = parcel.readString();
            trade.buybackAmt = parcel.readString();
            trade.trdMktCode = parcel.readString();
            return trade;
        }

        @Override
        public final PledgeTradeParcel[] newArray(int size) {
            return new PledgeTradeParcel[size];
        }
    };
}
