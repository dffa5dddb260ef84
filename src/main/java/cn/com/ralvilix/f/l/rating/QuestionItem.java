/*
 * One survey question holding its position, code, text and chosen answer, made Parcelable.
 * writeToParcel writes the four fields in a fixed order that CREATOR reads back in the same order,
 * so a subclass that adds fields needs its own CREATOR.
 */
package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public class QuestionItem implements Parcelable {

    public int position;
    public String topicNo;
    public String topicContent;
    /**
     * Not set by the constructor; it stays null until assigned, and a null value survives
     * parcelling.
     */
    public String answer;

    public QuestionItem(int uiIndex, String questionCode, String content){
        this.position = uiIndex;
        this.topicNo = questionCode;
        this.topicContent = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionItem> CREATOR = new Creator(){

        @Override
        public final Object createFromParcel(Parcel source) {
            int pos = source.readInt();
            String qno = source.readString();
            String content = source.readString();
            // Read last to match writeToParcel, then assigned after construction since the
            // constructor takes no answer.
            String ans = source.readString();

            QuestionItem question = new QuestionItem(pos, qno, content);
            question.answer = ans;
            return question;
        }

        @Override
        public final Object[] newArray(int size) {
            return new QuestionItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(topicNo);
        dest.writeString(topicContent);
        dest.writeString(answer);
    }
}
