/*
 * Holds eight strings of risk-tip text, filled from server columns by
 * ForceTipService.parseRiskTips, and carries them across Android components as a Parcelable.
 * writeToParcel and CREATOR read and write the fields in one fixed order; changing the order in
 * one without the other would shift every later field.
 */
package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public final class RiskTips implements Parcelable {
    /**
     * Reads the strings in exactly the order writeToParcel writes them. Parcel string calls carry
     * null, so a field left null by an error table is still null after the round trip.
     */
    public static final Parcelable.Creator<RiskTips> CREATOR = new Parcelable.Creator<RiskTips>() {
        @Override
        public RiskTips createFromParcel(Parcel source) {
            RiskTips t = new RiskTips();
            t.isRisk = source.readString();
            t.tips = source.readString();
            t.forceTipTitle = source.readString();
            t.forceTips = source.readString();
            t.mrForceTipTitle = source.readString();
            t.mrForceTips = source.readString();
            t.forceFinishTitle = source.readString();
            t.forceFinishTips = source.readString();
            return t;
        }

        @Override
        public RiskTips[] newArray(int size) {
            return new RiskTips[size];
        }
    };
    /**
     * Kept as the raw text of the "isrisk" column, not converted to a boolean.
     */
    public String isRisk;
    public String tips;
    public String forceTipTitle;
    public String forceTips;
    public String mrForceTipTitle;
    public String mrForceTips;
    public String forceFinishTitle;
    public String forceFinishTips;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(isRisk);
        dest.writeString(tips);
        dest.writeString(forceTipTitle);
        dest.writeString(forceTips);
        dest.writeString(mrForceTipTitle);
        dest.writeString(mrForceTips);
        dest.writeString(forceFinishTitle);
        dest.writeString(forceFinishTips);
    }
}
