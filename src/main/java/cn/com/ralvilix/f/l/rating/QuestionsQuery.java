/*
 * Parses single-choice questions out of the subject reply and formats chosen answers for the
 * answer request, on top of the request handling in SurveyBase. Each row becomes a ChoiceQuestion
 * whose options come from splitting the ans column.
 */
package cn.com.ralvilix.f.l.rating;

import java.util.ArrayList;
import java.util.List;

import com.net.number.RecordTable;

/**
 * 单选题查询解析
 */
public final class QuestionsQuery extends SurveyBase {
    public QuestionsQuery(SurveyListener listener, String subjectRequest, String answerRequest) {
        super(listener, subjectRequest, answerRequest);
    }

    @Override
    protected final String buildAnswerParams(QuestionItem[] answers) {
        // Example: answers (1,"A") and (2,"C") give ansstr=1:A;2:C, the trailing semicolon being
        // cut by the substring; with no answers the result is just ansstr=.
        String postParams = "ansstr=";
        if (answers.length > 0) {
            String texts = postParams;
            for (QuestionItem question : answers)
                texts += question.topicNo + ":" + question.answer + ";";
            postParams = texts.substring(0, texts.length() - 1);
        }
        return postParams;
    }

    @Override
    protected final String resultKey() {
        return "~msgok";
    }

    @Override
    protected final void parseSubjects(RecordTable resultTable) {
        // One question per row, read with first() and next() in row order; the row index becomes
        // the question's position.
        QuestionItem[] questions = new QuestionItem[resultTable.rowCount];
        resultTable.first();
        for (int i = 0; i < questions.length; i++) {
            String answerString = resultTable.getString("ans");
            // A null or empty ans column leaves options null rather than an empty array.
            SurveyCell[] options = null;
            if (answerString != null && answerString.length() != 0) {
                // Example: ans "A:Yes;B:No;:x;C:" yields options (A,Yes) and (B,No); entries whose
                // colon is first, last or missing are dropped, and "A:1:2" splits at the first
                // colon into (A,"1:2").
                String[] answerItems = answerString.split(";");

                List<SurveyCell> optionList = new ArrayList<SurveyCell>();
                for (String item : answerItems) {
                    int separateIndex = item.indexOf(":");
                    if (separateIndex > 0 && separateIndex < item.length() - 1) {
                        optionList.add(new SurveyCell(item.substring(0, separateIndex), item.substring(++separateIndex)));
                    }
                }
                options = optionList.toArray(new SurveyCell[optionList.size()]);
            }
            questions[i] = new ChoiceQuestion(i, resultTable.getString("topicno"), resultTable.getString("topiccontent"), options);
            resultTable.next();
        }
        listener.onSubjects(questions);
    }

}
