package cn.com.ralvilix.f.l.rating;

public final class SingleChoiceQuestion extends ChoiceQuestion {

    public SingleChoiceQuestion(int n, String num, String cont, SurveyCell[] opts) {
        super(n, num, cont, opts);
    }
}
