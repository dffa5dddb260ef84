package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public final class TextQuestion extends QuestionItem {
    public static final Parcelable.Creator<TextQuestion> CREATOR = new Parcelable.Creator<TextQuestion>() {
        @Override
        public TextQuestion createFromParcel(Parcel p1) {
            int p = p1.readInt();
            String no = p1.readString();
            String con = p1.readString();
            int l = p1.readInt();
            return new TextQuestion(p, no, con, l);
        }

        @Override
        public TextQuestion[] newArray(int p1) {
            return new TextQuestion[p1];
        }
    };
    public final int maxLength;

    public TextQuestion(int n, String num, String cont, int l) {
        super(n, num, cont);
        maxLength = l;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(position);
        dest.writeString(topicNo);
        dest.writeString(topicContent);
        dest.writeInt(maxLength);
    }
}
