/*
 * Bridges ArticleListQuery and the test screen: it starts a submission when asked to validate, and
 * turns each query callback into the matching view call. The array received in onSubjects is the
 * one later submitted, and the same array goes to the view. Answers the adapter writes into those
 * items are therefore what validate() sends. questionsLoaded, riskTest and validator are
 * package-private so that RiskTestFragment can start the question request itself.
 */
package cn.com.ralvilix.trade.risktest;

import java.util.ArrayList;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.rating.ArticleListQuery;
import cn.com.ralvilix.f.l.rating.QuestionItem;
import cn.com.ralvilix.trade.right.TipMessage;

import com.net.task.ErrorCode;

public final class RiskTestPresenter implements ArticleListQuery.ArticleListListener, RiskTestContract.AnswerChecker {
    private final RiskTestResultContract.RiskTestResultView listener;
    private QuestionItem[] questions;
    /**
     * Becomes true on the first onSubjects and is never reset here.
     */
    boolean questionsLoaded;
    final LoginType riskTest;
    ArticleListQuery validator;

    public RiskTestPresenter(RiskTestResultContract.RiskTestResultView listener, LoginType riskTest) {
        this.listener = listener;
        this.riskTest = riskTest;
        this.validator = new ArticleListQuery(this);
    }

    @Override
    public final void onArticleListLoaded(ArrayList<TipMessage> articles) {
        listener.showResult(articles);
    }

    /**
     * Question-request failures (onSubject*) go to the retry variants; answer failures (onAnswer*)
     * go to showError or showDialogMessage.
     */
    @Override
    public final void onSubjectData(ErrorCode errorCode) {
        listener.showErrorWithRetry(errorCode);
    }

    @Override
    public final void onAnswerData(ErrorCode errorCode) {
        listener.showError(errorCode);
    }

    @Override
    public final void onSubjects(QuestionItem[] subjects) {
        questionsLoaded = true;
        this.questions = subjects;
        listener.showQuestions(questions);
    }

    @Override
    public final void onSubjectError(String message) {
        listener.showMessageWithRetry(message);
    }

    @Override
    public final void onAnswerError(String message) {
        listener.showDialogMessage(message);
    }

    @Override
    public final void onResultMessage(String message) {
        listener.showCompletionMessage(message);
    }

    @Override
    public final boolean validate() {
        LoginAccount account = AccountSession.getAccount(riskTest);
        return validator.submitAnswers(account, questions);
    }
}
