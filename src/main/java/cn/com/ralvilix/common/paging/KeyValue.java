/*
 * A Parcelable pair of strings, desc and value, that is written to a Parcel and rebuilt from it in
 * the same field order.
 */
package cn.com.ralvilix.common.paging;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue implements Parcelable {
    public String desc;
    public String value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(value);
    }


    /**
     * Reads desc before value, matching writeToParcel; swapping either order would put each string
     * into the other field.
     */
    public static final Creator<KeyValue> CREATOR = new Creator() {
        @Override
        public KeyValue createFromParcel(Parcel source) {
            KeyValue keyValue = new KeyValue();
            keyValue.desc = source.readString();
            keyValue.value = source.readString();
            return keyValue;
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
