/*
 * Parcelable record of one SecuItem row: market, market name, id, sequence and related string
 * fields.
 */
package cn.com.ralvilix.account.query;

import android.os.Parcel;
import android.os.Parcelable;

public class SecuItem implements Parcelable {
    public String secuId;
    public String marketName;
    public String market;
    public String secuName;
    public String secuType;
    public String secuCode;
    public String secuSeq;
    public String accountId;

    public final boolean isSeqZero() {
        // Requires a non-null secuSeq; true only for the exact string "0".
        return secuSeq.equals("0");
    }

    @Override
    public String toString() {
        // Concatenates with no separator, e.g. marketName M and secuId 123 give M123; a null part
        // prints as null.
        return marketName + secuId;
    }

    public static final Creator<SecuItem> CREATOR = new Creator() {

        // Reads the eight strings in the same order writeToParcel writes them; both methods must
        // change together.
        public final SecuItem createFromParcel(Parcel source) {
            SecuItem secu = new SecuItem();
            secu.secuId = source.readString();
            secu.marketName = source.readString();
            secu.market = source.readString();
            secu.secuName = source.readString();
            secu.secuType = source.readString();
            secu.secuCode = source.readString();
            secu.secuSeq = source.readString();
            secu.accountId = source.readString();
            return secu;
        }

        public final SecuItem[] newArray(int size) {
            return new SecuItem[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field, so an item survives a parcel round trip unchanged.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.secuId);
        dest.writeString(this.marketName);
        dest.writeString(this.market);
        dest.writeString(this.secuName);
        dest.writeString(this.secuType);
        dest.writeString(this.secuCode);
        dest.writeString(this.secuSeq);
        dest.writeString(this.accountId);
    }
}
