package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public final class RiskTips implements Parcelable {
    public static final Parcelable.Creator<RiskTips> CREATOR = new Parcelable.Creator<RiskTips>() {
        @Override
        public RiskTips createFromParcel(Parcel p1) {
            RiskTips t = new RiskTips();
            t.isRisk = p1.readString();
            t.tips = p1.readString();
            t.forceTipTitle = p1.readString();
            t.forceTips = p1.readString();
            t.mrForceTipTitle = p1.readString();
            t.mrForceTips = p1.readString();
            t.forceFinishTitle = p1.readString();
            t.forceFinishTips = p1.readString();
            return t;
        }

        @Override
        public RiskTips[] newArray(int p1) {
            return new RiskTips[p1];
        }
    };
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
