/*
 * One answer option, held as a code and a display text that are both trimmed on construction,
 * which can pass through a Parcel in code-then-text order.
 */
package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public class SurveyCell implements Parcelable {
    public static final Creator<SurveyCell> CREATOR = new Creator<SurveyCell>() {
        @Override
        public SurveyCell createFromParcel(Parcel source) {
            // Rebuilds through the constructor, so values read back are trimmed again.
            String code = source.readString();
            String text = source.readString();
            return new SurveyCell(code, text);
        }

        @Override
        public SurveyCell[] newArray(int size) {
            return new SurveyCell[size];
        }
    };
    public String code;
    public String text;

    /**
     * Both arguments must be non-null, since trim is called on each of them.
     */
    public SurveyCell(String code, String txt) {
        this.code = code.trim();
        text = txt.trim();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(code);
        dest.writeString(text);
    }
}
