/*
 * Base for a two-step survey flow: requestTestSubject fetches the questions, submitAnswers posts
 * the answers, and both route through ServiceRouter with this object as the result listener. Each
 * step has its own ReqSnCounter and its own tag in the request serial. onResponse and onError pick
 * the step by searching the serial for that tag, then drop serials the step's counter rejects.
 * Subclasses supply the answer URL parameters, the result column key and the question parsing;
 * parseSubjects is where they deliver questions to listener.onSubjects.
 */
package cn.com.ralvilix.f.l.rating;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.ReqSnCounter;
import cn.com.ralvilix.network.ServiceRouter;
import com.net.client.ResultListener;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;

abstract public class SurveyBase implements ResultListener {
    /**
     * Separate counters keep the serial checks for the two steps independent of each other.
     */
    private ReqSnCounter testSubjectRouter;
    private ReqSnCounter answerRouter;

    /**
     * The response paths call it without a null check.
     */
    protected final SurveyListener listener;
    protected String testSubjectUrl;
    protected String submitUrl;

    public SurveyBase(SurveyListener listener, String testSubjectUrl, String submitUrl) {
        testSubjectRouter = new ReqSnCounter();
        answerRouter = new ReqSnCounter();
        this.listener = listener;
        this.testSubjectUrl = testSubjectUrl;
        this.submitUrl = submitUrl;
    }

    /**
     * Returns the answer part of the submit URL; submitAnswers joins it after the session key with
     * an "&".
     */
    abstract String buildAnswerParams(QuestionItem[] answers);

    @Override
    public final void onError(String reqSn, ErrorCode errorCode) {
        // The step is chosen by whether the serial contains the tag passed to appendReqSn for that
        // step. A serial with neither tag is ignored.
        if (reqSn.indexOf("testSubject") != -1) {
            if (!testSubjectRouter.checkReqSn(reqSn))
                return;
            listener.onSubjectData(errorCode);
        } else if (reqSn.indexOf("submitAnswer") != -1) {
            if (!answerRouter.checkReqSn(reqSn))
                return;
            listener.onAnswerData(errorCode);
        }
    }

    @Override
    public final void onResponse(String reqSn, RecordTable[] results) {
        if (reqSn.indexOf("testSubject") != -1) {
            if (!testSubjectRouter.checkReqSn(reqSn))
                return;
            // Empty results and error tables are reported here, so parseSubjects only ever
            // receives a first table without the error flag.
            if (results.length == 0) {
                listener.onSubjectError("结果解析错误");
                return;
            }

            RecordTable rd = results[0];
            if (rd.isError()) {
                listener.onSubjectError(rd.getHeader());
                return;
            }

            parseSubjects(rd);
        } else if (reqSn.indexOf("submitAnswer") != -1) {
            if (!answerRouter.checkReqSn(reqSn))
                return;
            if (results.length == 0) {
                listener.onAnswerError("结果解析错误");
                return;
            }

            RecordTable rd = results[0];
            if (rd.isError()) {
                listener.onAnswerError(rd.getHeader());
                return;
            }

            // The whole array is passed on, so an override of parseAnswerResult can read tables
            // beyond the first.
            parseAnswerResult(results);
        }
    }

    public final boolean submitAnswers(LoginAccount account, QuestionItem[] answers) {
        // Without a submit URL the listener hears it through onAnswerError and nothing is sent.
        // The return value tells the caller whether a request went out.
        if (submitUrl == null || submitUrl.length() == 0) {
            listener.onAnswerError("没有指定答题地址.");
            return false;
        }

        // A null account is checked as an empty session key. Any non-empty message from the
        // checker stops the request and goes to onAnswerError.
        String msg = LoginInfoChecker.checkLoginInfo((account == null) ? "" : account.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onAnswerError(msg);
            return false;
        } else {
            // Example: submitUrl "a=1", session key "k=2" and answer params "x=3" give
            // "a=1&k=2&x=3".
            String url = submitUrl;
            url += ("&" + account.sessionKey);
            url += ("&" + buildAnswerParams(answers));

            // The "submitAnswer" tag in this serial is what sends the reply to the answer branch
            // of onResponse and onError.
            String reqsn = answerRouter.appendReqSn("submitAnswer");
            ServiceRouter.routeRequest(reqsn, url, this);
            return true;
        }
    }

    /**
     * Reads the column named by resultKey() from the first table and passes its text to
     * onResultMessage.
     */
    protected void parseAnswerResult(RecordTable[] results) {
        if (results.length == 0) {
            listener.onAnswerError("结果解析错误");
            return;
        }
        RecordTable rd = results[0];
        if (rd.isError())
            listener.onAnswerError(rd.getHeader());
        else
            listener.onResultMessage(rd.getString(resultKey()));
    }

    public final boolean requestTestSubject(LoginAccount account) {
        // A missing subject URL is reported through onSubjectError, and false tells the caller
        // nothing was sent.
        if (testSubjectUrl == null || testSubjectUrl.length() == 0) {
            listener.onSubjectError("没有指定取题目的地址.");
            return false;
        }

        String msg = LoginInfoChecker.checkLoginInfo((account == null) ? "" : account.sessionKey);
        if (msg != null && msg.length() > 0) {
            if (listener != null)
                listener.onSubjectError(msg);
            return false;
        } else {
            // Example: testSubjectUrl "a=1" with session key "k=2" gives "a=1&k=2".
            String url = testSubjectUrl;
            url += ("&" + account.sessionKey);

            String reqsn = testSubjectRouter.appendReqSn("testSubject");
            ServiceRouter.routeRequest(reqsn, url, this);
            return true;
        }
    }

    /**
     * Name of the column read from the first answer result table for onResultMessage.
     */
    protected abstract String resultKey();

    /**
     * Called only with a non-error first table; implementations report the parsed questions
     * through listener.onSubjects.
     */
    abstract void parseSubjects(RecordTable table);

    /**
     * onSubjectData and onAnswerData carry transport errors; the error-text methods carry messages
     * from the checks or the header of an error table.
     */
    public interface SurveyListener {
        void onSubjectData(ErrorCode errorCode);

        void onAnswerData(ErrorCode errorCode);

        void onSubjects(QuestionItem[] subjects);

        void onSubjectError(String message);

        void onAnswerError(String message);

        void onResultMessage(String message);
    }
}
