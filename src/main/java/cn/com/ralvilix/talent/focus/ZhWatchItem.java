/*
 * Parcelable data holder for one row of a portfolio ranking list, filled by ZhWatchParser. Because
 * writeToParcel never writes postStr and the Parcel constructor never reads it, a copy rebuilt
 * from a Parcel always has postStr null.
 */
package cn.com.ralvilix.talent.focus;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.ralvilix.common.paging.KeyValue;

public final class ZhWatchItem implements Parcelable {
    /** Paging cursor of the ranking list; not parcelled. */
    public String postStr;
    public String zid;
    public String zoneName;
    public String uid;
    public String ucName;
    public String photo;
    public String code;
    public String name;
    public String focusNum;
    public String zoneDate;
    public String act;
    public KeyValue value1;
    public KeyValue value2;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(zid);
        out.writeString(zoneName);
        out.writeString(uid);
        out.writeString(ucName);
        out.writeString(photo);
        out.writeString(code);
        out.writeString(name);
        out.writeString(focusNum);
        out.writeString(zoneDate);
        out.writeString(act);
        // value1 and value2 are written last, and a null value round-trips as null.
        out.writeParcelable(value1, flags);
        out.writeParcelable(value2, flags);
    }

    /**
     * Android finds this static CREATOR field by name when unparcelling; newArray serves typed
     * array creation.
     */
    public static final Parcelable.Creator<ZhWatchItem> CREATOR
            = new Parcelable.Creator<ZhWatchItem>() {
        public ZhWatchItem createFromParcel(Parcel in) {
            return new ZhWatchItem(in);
        }

        public ZhWatchItem[] newArray(int size) {
            return new ZhWatchItem[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would shift every later field.
     */
    private ZhWatchItem(Parcel in) {
        this.zid = in.readString();
        this.zoneName = in.readString();
        this.uid = in.readString();
        this.ucName = in.readString();
        this.photo = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.focusNum = in.readString();
        this.zoneDate = in.readString();
        this.act = in.readString();
        this.value1 = in.readParcelable(KeyValue.class.getClassLoader());
        this.value2 = in.readParcelable(KeyValue.class.getClassLoader());
    }

    public ZhWatchItem() {

    }
}
