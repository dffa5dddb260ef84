/*
 * Implements the survey steps for a table in which each row is one option cell, tagged with its
 * column (the question), the column text and an option type. buildQuestions groups the rows by
 * column into ChoiceQuestion or SingleChoiceQuestion objects. parseSubjects also keeps the survey
 * serial from the first row so buildAnswerParams can send it back with the answers, which means a
 * submit made before any subject reply sends no survey_sn.
 */
package cn.com.ralvilix.f.l.rating;

import android.support.v4.util.SimpleArrayMap;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.List;

public class TestSurvey extends SurveyBase {
    /**
     * Set by parseSubjects and read by buildAnswerParams; it stays null until a subject table with
     * at least one row arrives.
     */
    private String surveySn;
    public TestSurvey(SurveyListener listener, String testSubjectUrl, String submitUrl) {
        super(listener, testSubjectUrl, submitUrl);
    }

    public static QuestionItem[] buildQuestions(RecordTable rc) {
        // Three maps keyed by the SURVEY_COL value. The first row of a column sets its text and
        // option type, and every later row only adds a cell.
        SimpleArrayMap<String, String> tops = new SimpleArrayMap<>();
        SimpleArrayMap<String, List<SurveyCell>> items = new SimpleArrayMap<>();
        SimpleArrayMap<String, String> opts = new SimpleArrayMap<>();
        for (rc.first(); !rc.isAfterEnd(); rc.next()) {
            String column = rc.getString("SURVEY_COL");
            if (!tops.containsKey(column)) {
                tops.put(column, rc.getString("SURVEY_COL_TEXT"));
                opts.put(column, rc.getString("SURVEY_COL_OPT"));
                items.put(column, new ArrayList<>());
            }

            List<SurveyCell> cells = items.get(column);
            cells.add(new SurveyCell(rc.getString("SURVEY_CELL"), rc.getString("SURVEY_CELL_TEXT")));
        }
        // The three maps receive the same keys in the same order, so index i refers to the same
        // column in each. Question order follows the maps' internal layout, which need not match
        // row order.
        QuestionItem[] questions = new QuestionItem[tops.size()];
        for (int i = 0; i < questions.length; ++i) {
            String topicNo = tops.keyAt(i);
            String topicContent = tops.valueAt(i);
            String optionType = opts.valueAt(i);
            List<SurveyCell> cells = items.valueAt(i);

            // Only option type "1" gives a single-choice question; null or any other value gives a
            // ChoiceQuestion.
            if (optionType != null && optionType.equals("1"))
                questions[i] = new SingleChoiceQuestion(i, topicNo, topicContent, cells.toArray(new SurveyCell[cells.size()]));
            else
                questions[i] = new ChoiceQuestion(i, topicNo, topicContent, cells.toArray(new SurveyCell[cells.size()]));
        }
        return questions;
    }

    @Override
    protected final String buildAnswerParams(QuestionItem[] answers) {
        // Example: survey serial "S" with answer A for column c1 and answer B for c2 gives
        // "&survey_sn=S&count=2&survey_cells=A|B|&survey_cols=c1|c2|". Each list keeps a trailing
        // '|'.
        String s = "";
        if (surveySn != null && surveySn.length() > 0)
            s += ("&survey_sn=" + surveySn);
        s += ("&count=" + answers.length);
        s += "&survey_cells=";
        for (int i = 0; i < answers.length; ++i)
            s += (answers[i].answer + "|");
        s += "&survey_cols=";
        for (int i = 0; i < answers.length; ++i)
            s += (answers[i].topicNo + "|");
        return s;
    }

    @Override
    protected final String resultKey() {
        return "~msgok";
    }

    @Override
    protected final void parseSubjects(RecordTable rd) {
        // SURVEY_SN is read only when the table has a row. buildQuestions calls first() again, so
        // this read does not shift its loop.
        rd.first();
        if (!rd.isAfterEnd())
            surveySn = rd.getString("SURVEY_SN");
        QuestionItem[] questions = buildQuestions(rd);
        listener.onSubjects(questions);
    }
}
