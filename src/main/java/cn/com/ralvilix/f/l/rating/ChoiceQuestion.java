/*
 * A QuestionItem that also carries its answer options as SurveyCell objects, with Parcelable
 * support so it can be passed in an Android Parcel. writeToParcel and CREATOR must keep one field
 * order, which extends the parent's layout by placing the options array between topicContent and
 * answer.
 */
package cn.com.ralvilix.f.l.rating;

import android.os.Parcel;
import android.os.Parcelable;

public class ChoiceQuestion extends QuestionItem {

    /**
     * May be null, as QuestionsQuery leaves it when a question has no option text;
     * writeParcelableArray and readParcelableArray carry a null array through as null.
     */
    public final SurveyCell[] options;

    public ChoiceQuestion(int uiIndex, String questionCode, String content, SurveyCell[] options){
        super(uiIndex, questionCode, content);

        this.options = options;
    }

    public static final Creator<ChoiceQuestion> CREATOR = new Creator(){

        @Override
        public final Object createFromParcel(Parcel source) {
            // The read order must match writeToParcel: position, topicNo, topicContent, the
            // options array, then the answer.
            int pos = source.readInt();
            String qno = source.readString();
            String content = source.readString();
            // The parcel yields a Parcelable[], so the elements are copied into a SurveyCell[]
            Parcelable[] parcels = source.readParcelableArray(
                    SurveyCell.class.getClassLoader());
            SurveyCell[] os = null;
            if (parcels != null) {
                os = new SurveyCell[parcels.length];
                System.arraycopy(parcels, 0, os, 0, parcels.length);
            }

            // answer is not a constructor argument, so it is read last and assigned after
            // construction.
            ChoiceQuestion question = new ChoiceQuestion(pos, qno, content, os);
            question.answer = source.readString();
            return question;
        }

        @Override
        public final Object[] newArray(int size) {
            return new ChoiceQuestion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(topicNo);
        dest.writeString(topicContent);
        // With options between topicContent and answer, this layout can only be read back by this
        // class's CREATOR, not QuestionItem's.
        dest.writeParcelableArray(options, flags);
        dest.writeString(answer);
    }
}
