package cn.com.ralvilix.f.l.rating;

import android.support.v4.util.SimpleArrayMap;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.List;

public class TestSurvey extends SurveyBase {
    private String surveySn;
    public TestSurvey(SurveyListener listener, String testSubjectUrl, String submitUrl) {
        super(listener, testSubjectUrl, submitUrl);
    }

    public static QuestionItem[] buildQuestions(RecordTable rc) {
        SimpleArrayMap<String, String> tops = new SimpleArrayMap<>();
        SimpleArrayMap<String, List<SurveyCell>> items = new SimpleArrayMap<>();
        SimpleArrayMap<String, String> opts = new SimpleArrayMap<>();
        for (rc.first(); !rc.isAfterEnd(); rc.next()) {
            String onc = rc.getString("SURVEY_COL");
            if (!tops.containsKey(onc)) {
                tops.put(onc, rc.getString("SURVEY_COL_TEXT"));
                opts.put(onc, rc.getString("SURVEY_COL_OPT"));
                items.put(onc, new ArrayList<>());
            }

            List<SurveyCell> lst = items.get(onc);
            lst.add(new SurveyCell(rc.getString("SURVEY_CELL"), rc.getString("SURVEY_CELL_TEXT")));
        }
        QuestionItem[] qit = new QuestionItem[tops.size()];
        for (int i = 0; i < qit.length; ++i) {
            String qc = tops.keyAt(i);
            String qe = tops.valueAt(i);
            String tp = opts.valueAt(i);
            List<SurveyCell> lst = items.valueAt(i);

            if (tp != null && tp.equals("1"))
                qit[i] = new SingleChoiceQuestion(i, qc, qe, lst.toArray(new SurveyCell[lst.size()]));
            else
                qit[i] = new ChoiceQuestion(i, qc, qe, lst.toArray(new SurveyCell[lst.size()]));
        }
        return qit;
    }

    @Override
    protected final String buildAnswerParams(QuestionItem[] qit) {
        String s = "";
        if (surveySn != null && surveySn.length() > 0)
            s += ("&survey_sn=" + surveySn);
        s += ("&count=" + qit.length);
        s += "&survey_cells=";
        for (int i = 0; i < qit.length; ++i)
            s += (qit[i].answer + "|");
        s += "&survey_cols=";
        for (int i = 0; i < qit.length; ++i)
            s += (qit[i].topicNo + "|");
        return s;
    }

    @Override
    protected final String resultKey() {
        return "~msgok";
    }

    @Override
    protected final void parseSubjects(RecordTable rd) {
        rd.first();
        if (!rd.isAfterEnd())
            surveySn = rd.getString("SURVEY_SN");
        QuestionItem[] qit = buildQuestions(rd);
        listener.onSubjects(qit);
    }
}
