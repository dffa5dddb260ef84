/*
 * ChoiceQuestion subtype that differs only by type; both survey parsers build it for single-choice
 * rows.
 */
package cn.com.ralvilix.f.l.rating;

public final class SingleChoiceQuestion extends ChoiceQuestion {

    public SingleChoiceQuestion(int uiIndex, String questionCode, String content, SurveyCell[] options) {
        super(uiIndex, questionCode, content, options);
    }
}
