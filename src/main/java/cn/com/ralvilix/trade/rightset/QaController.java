/*
 * Connects a risk-test view to one of three survey handlers, picked by a type string, and passes
 * each survey callback on to a matching view method. Questions either come in through the
 * constructor, which marks them answered, or arrive later through onSubjects, and validate submits
 * whichever set is held. answered, loginType and handler are package-visible so RightQaFragment
 * can decide whether to request subjects itself.
 */
package cn.com.ralvilix.trade.rightset;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.rating.QuestionItem;
import cn.com.ralvilix.f.l.rating.QuestionsQuery;
import cn.com.ralvilix.f.l.rating.SurveyBase;
import cn.com.ralvilix.f.l.rating.SurveySubjects;
import cn.com.ralvilix.f.l.rating.TestSurvey;
import cn.com.ralvilix.trade.risktest.RiskTestContract;

import com.net.task.ErrorCode;

public final class QaController implements SurveyBase.SurveyListener, RiskTestContract.AnswerChecker {

    public QaController(RiskTestContract.RiskTestView riskTestView, LoginType loginType, String type, String req, QuestionItem[] qas, String ans) {
        this.riskTestView = riskTestView;
        this.loginType = loginType;
        // Preloaded questions count as already fetched, so the owner skips the subject request.
        if (qas != null && qas.length > 0) {
            answered = true;
            answers = qas;
        }
        // "Q2" selects SurveySubjects, "answer" selects TestSurvey and "ansxyy" selects
        // QuestionsQuery; a null or any other type leaves handler null.
        if (type != null) {
            switch (type) {
                case "Q2":
                    handler = new SurveySubjects(this, req, ans);
                    break;
                case "answer":
                    handler = new TestSurvey(this, req, ans);
                    break;
                case "ansxyy":
                    handler = new QuestionsQuery(this, req, ans);
                    break;
                default:
                    handler = null;
            }
        } else {
            handler = null;
        }
    }

    @Override
    public boolean validate() {
        LoginAccount account = AccountSession.getAccount(loginType);
        // Submits the stored question array, which is still null if none were preloaded or
        // received.
        return handler.submitAnswers(account, answers);
    }

    @Override
    public void onSubjectData(ErrorCode errorCode) {
        riskTestView.showErrorWithRetry(errorCode);
    }

    @Override
    public void onAnswerData(ErrorCode errorCode) {
        riskTestView.showError(errorCode);
    }

    @Override
    public void onSubjects(QuestionItem[] subjects) {
        // Storing received subjects also sets answered, so a later retry does not fetch them
        // again.
        answered = true;
        answers = subjects;
        riskTestView.showQuestions(answers);
    }

    @Override
    public void onSubjectError(String msg) {
        riskTestView.showMessageWithRetry(msg);
    }

    @Override
    public void onAnswerError(String msg) {
        riskTestView.showDialogMessage(msg);
    }

    @Override
    public void onResultMessage(String msg) {
        riskTestView.showCompletionMessage(msg);
    }

    private final RiskTestContract.RiskTestView riskTestView;
    boolean answered;
    final LoginType loginType;
    private QuestionItem[] answers;
    final SurveyBase handler;
}
