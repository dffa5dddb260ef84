/*
 * Free-text question with a maximum answer length, built by SurveySubjects for topic type "3" and
 * parcelled together with its current answer.
 */
package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public final class TextQuestion extends QuestionItem {
    /**
     * Reads position, topic number, content, maximum length and answer in the same order
     * writeToParcel writes them. The answer is set after construction because the constructor does
     * not take it.
     */
    public static final Parcelable.Creator<TextQuestion> CREATOR = new Parcelable.Creator<TextQuestion>() {
        @Override
        public TextQuestion createFromParcel(Parcel source) {
            int pos = source.readInt();
            String qno = source.readString();
            String content = source.readString();
            int length = source.readInt();
            TextQuestion question = new TextQuestion(pos, qno, content, length);
            question.answer = source.readString();
            return question;
        }

        @Override
        public TextQuestion[] newArray(int size) {
            return new TextQuestion[size];
        }
    };
    /**
     * Set to 0 when the server gave no usable length; this class does not enforce the limit.
     */
    public final int maxLength;

    public TextQuestion(int uiIndex, String questionCode, String content, int length) {
        super(uiIndex, questionCode, content);
        maxLength = length;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(position);
        dest.writeString(topicNo);
        dest.writeString(topicContent);
        dest.writeInt(maxLength);
        dest.writeString(answer);
    }
}
