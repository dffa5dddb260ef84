/*
 * Parcelable data holder for one followed portfolio entry, carrying two label/value pairs and a
 * status string whose values "0" and "-1" are treated as special.
 */
package cn.com.ralvilix.talent.focus;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.ralvilix.common.paging.KeyValue;

public final class ZhFocusItem implements Parcelable {
    public String uid;
    public String zid;
    public String zoneName;
    public String ucName;
    public String photo;
    public String code;
    public String name;
    public String zoneTag;
    public String focusNum;
    public KeyValue value1;
    public KeyValue value2;
    public String zoneDate;
    public String act;
    public String status;

    /**
     * Normal means any status other than "0" or "-1", null included, so an item with no status
     * counts as normal.
     */
    public boolean isStatusNormal() {
        return !isStatusZero() && !isStatusNegative();
    }

    public boolean isStatusZero() {
        return status != null && status.equals("0");
    }

    public boolean isStatusNegative() {
        return status != null && status.equals("-1");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uid);
        out.writeString(zid);
        out.writeString(zoneName);
        out.writeString(ucName);
        out.writeString(photo);
        out.writeString(code);
        out.writeString(name);
        out.writeString(zoneTag);
        out.writeString(focusNum);
        // writeParcelable accepts null, so missing value1 or value2 round-trips as null.
        out.writeParcelable(value1, flags);
        out.writeParcelable(value2, flags);
        out.writeString(zoneDate);
        out.writeString(act);
        out.writeString(status);
    }

    /**
     * Android finds this static CREATOR field by name to rebuild items from a Parcel; newArray
     * creates typed arrays for parcelled lists.
     */
    public static final Parcelable.Creator<ZhFocusItem> CREATOR
            = new Parcelable.Creator<ZhFocusItem>() {
        public ZhFocusItem createFromParcel(Parcel in) {
            return new ZhFocusItem(in);
        }

        public ZhFocusItem[] newArray(int size) {
            return new ZhFocusItem[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them, because a Parcel is read
     * positionally. Adding or reordering a field means changing both methods in step, otherwise
     * every later field is read shifted.
     */
    private ZhFocusItem(Parcel in) {
        this.uid = in.readString();
        this.zid = in.readString();
        this.zoneName = in.readString();
        this.ucName = in.readString();
        this.photo = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.zoneTag = in.readString();
        this.focusNum = in.readString();
        // The nested KeyValue needs its own class loader to be found on unparcelling.
        this.value1 = in.readParcelable(KeyValue.class.getClassLoader());
        this.value2 = in.readParcelable(KeyValue.class.getClassLoader());
        this.zoneDate = in.readString();
        this.act = in.readString();
        this.status = in.readString();
    }

    public ZhFocusItem() {

    }
}
