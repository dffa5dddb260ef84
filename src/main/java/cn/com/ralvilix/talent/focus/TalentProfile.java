/*
 * Holds one adviser's list entry: identity, three labelled values and a status. It is filled from
 * a record row and passed on as a Parcelable. The status string drives isDisabled, isRemoved and
 * isActive.
 */
package cn.com.ralvilix.talent.focus;

import android.os.Parcel;
import android.os.Parcelable;
import cn.com.ralvilix.common.paging.KeyValue;
import com.net.number.RecordTable;

public final class TalentProfile implements Parcelable{
    public String uid;
    public String ucName;
    public String photo;
    public String org;
    public KeyValue value1;
    public KeyValue value2;
    public KeyValue value3;
    public String status;

    /**
     * Each value pair takes its label from the column's display text and its value from the cell.
     * A row without value columns still gives three non-null KeyValue objects.
     */
    public void fillFrom(RecordTable src) {
        this.uid = src.getString("uid");
        this.ucName = src.getString("ucname");
        this.photo = src.getString("photo");
        this.org = src.getString("org");
        this.value1 = new KeyValue();
        this.value2 = new KeyValue();
        this.value3 = new KeyValue();
        this.value1.desc = src.getFieldTextByName("value1");
        this.value1.value = src.getString("value1");
        this.value2.desc = src.getFieldTextByName("value2");
        this.value2.value = src.getString("value2");
        this.value3.desc = src.getFieldTextByName("value3");
        this.value3.value = src.getString("value3");
        this.status = src.getString("zstatus");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes four strings, then three KeyValue parcelables, then status. CREATOR must read
        // them in the same order.
        dest.writeString(this.uid);
        dest.writeString(this.ucName);
        dest.writeString(this.photo);
        dest.writeString(this.org);
        dest.writeParcelable(this.value1, flags);
        dest.writeParcelable(this.value2, flags);
        dest.writeParcelable(this.value3, flags);
        dest.writeString(this.status);
    }

    public static final Creator<TalentProfile> CREATOR = new Creator<TalentProfile>() {
        @Override
        public TalentProfile createFromParcel(Parcel source) {
            final TalentProfile tps = new TalentProfile();
            tps.uid = source.readString();
            tps.ucName = source.readString();
            tps.photo = source.readString();
            tps.org = source.readString();
            // KeyValue's class loader is passed so that readParcelable can find the KeyValue
            // CREATOR.
            tps.value1 = source.readParcelable(KeyValue.class.getClassLoader());
            tps.value2 = source.readParcelable(KeyValue.class.getClassLoader());
            tps.value3 = source.readParcelable(KeyValue.class.getClassLoader());
            tps.status = source.readString();
            return tps;
        }

        @Override
        public TalentProfile[] newArray(int size) {
            return new TalentProfile[size];
        }
    };

    /**
     * Status "0" means disabled and "-1" means removed. Anything else, including null, counts as
     * active.
     */
    public boolean isDisabled() {
        return (this.status != null && this.status.equals("0"));
    }

    public boolean isRemoved() {
        return (this.status != null && this.status.equals("-1"));
    }

    public boolean isActive() {
        return !isDisabled() && !isRemoved();
    }
}
