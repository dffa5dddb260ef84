/*
 * Parcelable record of one loan kind: a code, a name, and a term and a rate, each kept twice as
 * strings, once as a value and once as display text. writeToParcel and CREATOR.createFromParcel
 * handle the six fields in the same fixed order, which lets these records pass between Android
 * components.
 */
package cn.com.ralvilix.pledgeloan;

import android.os.Parcel;
import android.os.Parcelable;

public final class KindInfo implements Parcelable {
    /** 品种代码 */
    public String code;
    /** 品种名称 */
    public String name;
    /** 期限数值 */
    public String termValue;
    /** 期限文本 */
    public String termText;
    /** 利率数值 */
    public String rateValue;
    /** 利率文本 */
    public String rateText;

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * The field order here must match createFromParcel exactly; a field added to one but not the
     * other would shift every field after it.
     */
    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(code);
        out.writeString(name);
        out.writeString(termValue);
        out.writeString(termText);
        out.writeString(rateValue);
        out.writeString(rateText);
    }

    public static final Parcelable.Creator<KindInfo> CREATOR =
            new Parcelable.Creator<KindInfo>() {
                @Override
                public final KindInfo createFromParcel(Parcel in) {
                    final KindInfo ki = new KindInfo();
                    ki.code = in.readString();
                    ki.name = in.readString();
                    ki.termValue = in.readString();
                    ki.termText = in.readString();
                    ki.rateValue = in.readString();
                    ki.rateText = in.readString();
                    return ki;
                }

                @Override
                public final KindInfo[] newArray(int size) {
                    return new KindInfo[size];
                }
            };
}
