/*
 * Implements the survey steps for a question table in which each row carries a topic number, a
 * type, content, and either packed options or a maximum answer length. parseSubjects builds one
 * QuestionItem per row. buildAnswerParams packs all answers into a single ansstr value.
 */
package cn.com.ralvilix.f.l.rating;

import com.net.number.ByteUtils;
import com.net.number.RecordTable;

import java.util.ArrayList;
import java.util.List;

public final class SurveySubjects extends SurveyBase {

    public SurveySubjects(SurveyListener listener, String testSubjectUrl, String submitUrl) {
        super(listener, testSubjectUrl, submitUrl);
    }

    /**
     * Options arrive as "code|text" items separated by ";". An item is kept only when its first
     * "|" has at least one character before it and one after it. Example: "A|Yes;B|;|x;C|No"
     * yields A/Yes and C/No.
     */
    private static SurveyCell[] parseOptions(String text) {
        String[] opts = ByteUtils.split(text, ";");
        List<SurveyCell> lst = new ArrayList<>();
        for (String op : opts) {
            int idx = op.indexOf("|");
            if (idx > 0 && idx < op.length() - 1)
                lst.add(new SurveyCell(op.substring(0, idx), op.substring(idx + 1)));
        }
        return lst.toArray(new SurveyCell[lst.size()]);
    }

    @Override
    protected final String buildAnswerParams(QuestionItem[] answers) {
        // Example: answers 1:A and 2:B give "&ansstr=1:A;2:B" because the final ';' is cut. With
        // no answers the result is just "&ansstr=".
        String pms = "&ansstr=";
        if (answers.length > 0) {
            for (QuestionItem it : answers)
                pms += (it.topicNo + ":" + it.answer + ';');
            pms = pms.substring(0, pms.length() - 1);
        }
        return pms;
    }

    @Override
    protected final String resultKey() {
        return "~msgok";
    }

    @Override
    protected final void parseSubjects(RecordTable rd) {
        // The array is sized from rowCount and filled while walking the rows with next(). A row
        // whose topictype is not "0", "1" or "3" leaves its slot null.
        QuestionItem[] subjects = new QuestionItem[rd.rowCount];
        rd.first();
        for (int i = 0; i < subjects.length; ++i) {
            String t = rd.getString("topictype");
            switch (t) {
                case "0":  // 多选题
                    SurveyCell[] opts = parseOptions(rd.getString("topicstandbyans"));
                    // uiIndex is the row position i, not the topic number.
                    subjects[i] = new ChoiceQuestion(i, rd.getString("topicno"), rd.getString("topiccontent"), opts);
                    break;
                case "1":  // 单选题
                    opts = parseOptions(rd.getString("topicstandbyans"));
                    subjects[i] = new SingleChoiceQuestion(i, rd.getString("topicno"), rd.getString("topiccontent"), opts);
                    break;
                case "3":  // 文本输入
                    int len = 0;
                    try {
                        // A missing or non-numeric length leaves maxLength at 0.
                        len = Integer.parseInt(rd.getString("ansmaxiumlen"));
                    } catch (Exception e) {
                    }
                    subjects[i] = new TextQuestion(i, rd.getString("topicno"), rd.getString("topiccontent"), len);
                    break;
            }
            rd.next();
        }
        listener.onSubjects(subjects);
    }
}
