/*
 * Holds one adviser view plus its author's details, and passes them between Android components as
 * a Parcelable. It is filled from a record row by fillFrom or field by field by its callers. The
 * parcel format is fifteen strings in a fixed order.
 */
package cn.com.ralvilix.talent.focus;

import android.os.Parcel;
import android.os.Parcelable;
import com.net.number.RecordTable;

public final class TalentDetail implements Parcelable {
    public String uid;
    public String gid;
    public String lls;
    public String zs;
    public String publishDate;
    public String content;
    public String zType;
    public String zTypeDesc;
    public String isSign;
    public String contact;
    public String photo;
    public String name;
    public String focusNum;
    public String gds;
    public String org;

    /**
     * Most column names come from TalentField constants, but the last three are read by literal
     * name.
     */
    public void fillFrom(RecordTable record) {
        this.uid = record.getString(TalentField.UID.name);
        this.gid = record.getString(TalentField.GID.name);
        this.lls = record.getString(TalentField.LLS.name);
        this.zs = record.getString(TalentField.ZS.name);
        this.publishDate = record.getString(TalentField.PUBLISHDATE.name);
        this.content = record.getString(TalentField.CONTENT.name);
        this.zType = record.getString(TalentField.ZTYPE.name);
        this.zTypeDesc = record.getString(TalentField.ZTYPEDESC.name);
        this.isSign = record.getString(TalentField.ISSIGN.name);
        this.contact = record.getString(TalentField.CONTACT.name);
        this.photo = record.getString(TalentField.PHOTO.name);
        this.name = record.getString(TalentField.UCNAME.name);
        this.focusNum = record.getString("focusnum");
        this.gds = record.getString("gds");
        this.org = record.getString("org");
    }

    public boolean isSigned() {
        // Only the exact string "1" means signed; null or any other value does not.
        return this.isSign != null && this.isSign.equals("1");
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR exactly. A new field has to go at
        // the same position in both.
        dest.writeString(this.uid);
        dest.writeString(this.gid);
        dest.writeString(this.lls);
        dest.writeString(this.zs);
        dest.writeString(this.publishDate);
        dest.writeString(this.content);
        dest.writeString(this.zType);
        dest.writeString(this.zTypeDesc);
        dest.writeString(this.isSign);
        dest.writeString(this.contact);
        dest.writeString(this.photo);
        dest.writeString(this.name);
        dest.writeString(this.focusNum);
        dest.writeString(this.gds);
        dest.writeString(this.org);
    }

    public static final Creator<TalentDetail> CREATOR = new Creator<TalentDetail>() {
        @Override
        public TalentDetail createFromParcel(Parcel source) {
            // Reads the fifteen strings in the order writeToParcel wrote them.
            final TalentDetail tds = new TalentDetail();
            tds.uid = source.readString();
            tds.gid = source.readString();
            tds.lls = source.readString();
            tds.zs = source.readString();
            tds.publishDate = source.readString();
            tds.content = source.readString();
            tds.zType = source.readString();
            tds.zTypeDesc = source.readString();
            tds.isSign = source.readString();
            tds.contact = source.readString();
            tds.photo = source.readString();
            tds.name = source.readString();
            tds.focusNum = source.readString();
            tds.gds = source.readString();
            tds.org = source.readString();
            return tds;
        }

        @Override
        public TalentDetail[] newArray(int size) {
            return new TalentDetail[size];
        }
    };
}
