/*
 * Carries an adviser's display details and status between Android components as a Parcelable. Its
 * status rules are the same as TalentProfile's: "0" is disabled, "-1" is removed, and anything
 * else, including null, is active.
 */
package cn.com.ralvilix.talent.focus;

import android.os.Parcel;
import android.os.Parcelable;

public final class TalentStatus implements Parcelable {
    public String name;
    public String photo;
    public String org;
    public String contact;
    public String focusNum;
    public String uid;
    public String status;

    public boolean isDisabled() {
        return (this.status != null && this.status.equals("0"));
    }

    public boolean isRemoved() {
        return (this.status != null && this.status.equals("-1"));
    }

    public boolean isActive() {
        return !isDisabled() && !isRemoved();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes seven strings, which createFromParcel must read back in this same order.
        dest.writeString(this.name);
        dest.writeString(this.photo);
        dest.writeString(this.org);
        dest.writeString(this.contact);
        dest.writeString(this.focusNum);
        dest.writeString(this.uid);
        dest.writeString(this.status);
    }

    public static final Creator<TalentStatus> CREATOR = new Creator<TalentStatus>() {
        @Override
        public TalentStatus createFromParcel(Parcel source) {
            final TalentStatus tls = new TalentStatus();
            tls.name = source.readString();
            tls.photo = source.readString();
            tls.org = source.readString();
            tls.contact = source.readString();
            tls.focusNum = source.readString();
            tls.uid = source.readString();
            tls.status = source.readString();
            return tls;
        }

        @Override
        public TalentStatus[] newArray(int size) {
            return new TalentStatus[size];
        }
    };
}
