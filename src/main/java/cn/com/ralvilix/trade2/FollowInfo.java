/*
 * A Parcelable pair of type and value strings, parceled in that order, with a check for whether
 * the pair is usable.
 */
package cn.com.ralvilix.trade2;

import android.os.Parcel;
import android.os.Parcelable;

public final class FollowInfo implements Parcelable {

    public String type;
    public String value;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(value);
    }

    public static final Creator<FollowInfo> CREATOR = new Creator() {
        @Override
        public final FollowInfo createFromParcel(Parcel source) {
            // Reads type and then value, the same order in which writeToParcel writes them.
            FollowInfo typedVal = new FollowInfo();
            typedVal.type = source.readString();
            typedVal.value = source.readString();
            return typedVal;
        }

        @Override
        public final FollowInfo[] newArray(int size) {
            return new FollowInfo[size];
        }
    };

    /**
     * Only type "1" with a non-empty value passes. A null type or value, an empty value, or any
     * other type gives false; for example, type "1" with value "" is invalid.
     */
    public final boolean isValid() {
        if (type == null || value == null || value.length() == 0)
            return false;
        switch (type) {
            case "1":
                return true;
            default:
                return false;
        }
    }

    @Override
    public final String toString() {
        return "type:" + type + ", val=" + value;
    }
}
