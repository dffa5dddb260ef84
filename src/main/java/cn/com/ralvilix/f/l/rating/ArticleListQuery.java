/*
 * Loads a list of tip articles through the survey flow of TestSurvey, passing it the subject
 * request 1400/2160 and the answer request 1400/2166. The answer reply becomes one TipMessage per
 * row and is delivered through ArticleListListener.
 */
package cn.com.ralvilix.f.l.rating;

import java.util.ArrayList;

import cn.com.ralvilix.trade.right.TipMessage;
import com.net.number.RecordTable;

public final class ArticleListQuery extends TestSurvey {

    public interface ArticleListListener extends SurveyBase.SurveyListener {
        void onArticleListLoaded(ArrayList<TipMessage> tip);
    }

    private static final String SUBJECT_REQ = "tc_mfuncno=1400&tc_sfuncno=2160";
    private static final String ANSWER_REQ = "tc_mfuncno=1400&tc_sfuncno=2166";

    public ArticleListQuery(ArticleListListener listener) {
        super(listener, SUBJECT_REQ, ANSWER_REQ);
    }

    @Override
    protected final void parseAnswerResult(RecordTable[] result) {
        // With no tables there is nothing to parse, so a fixed parse-error message goes to
        // onAnswerError.
        if (result.length == 0) {
            listener.onAnswerError("\u7ed3\u679c\u89e3\u6790\u9519\u8bef");
            return;
        }

        RecordTable rawResult = result[0];
        // An error header goes to onAnswerError, and a table with no rows is reported as
        // onResultMessage(null) rather than as an empty list.
        if (rawResult.isError())
            listener.onAnswerError(rawResult.getHeader());
        else if(rawResult.rowCount <= 0)
            listener.onResultMessage(null);
        else{
            // The list is delivered through a cast that relies on the listener being the
            // ArticleListListener given to the constructor.
            ArrayList<TipMessage> msgList = new ArrayList<TipMessage>();
            TipMessage tip;
            // Rows are walked from first() until isAfterEnd(), and each row's six string columns
            // fill a new TipMessage.
            rawResult.first();
            while(!rawResult.isAfterEnd()){
                tip = new TipMessage();
                tip.title = rawResult.getString("title");
                tip.type = rawResult.getString("type");
                tip.content = rawResult.getString("content");
                tip.webAddr = rawResult.getString("webaddr");
                tip.request = rawResult.getString("req");
                tip.answer = rawResult.getString("ans");
                msgList.add(tip);
                rawResult.next();
            }

            ((ArticleListListener)listener).onArticleListLoaded(msgList);
        }
    }
}
