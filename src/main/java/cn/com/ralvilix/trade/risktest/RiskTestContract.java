/*
 * Defines both sides of the test screen: AnswerChecker is what the fragment calls to submit, and
 * RiskTestView is what the presenter calls back with questions, errors and messages.
 */
package cn.com.ralvilix.trade.risktest;

import cn.com.ralvilix.f.l.rating.QuestionItem;

import com.net.task.ErrorCode;

public interface RiskTestContract {
    interface AnswerChecker {
        boolean validate();
    }

    interface RiskTestView {
        void showError(ErrorCode error);

        void showDialogMessage(String msg);

        void showCompletionMessage(String msg);

        void showQuestions(QuestionItem[] questions);

        /**
         * RiskTestPresenter uses the two retry variants for failures of the question request, and
         * the view offers a retry for them.
         */
        void showErrorWithRetry(ErrorCode error);

        void showMessageWithRetry(String message);
    }
}
