/*
 * Concrete test screen that owns a RiskTestPresenter as its answerChecker and drives the question
 * request. onResume and the retry button both call showRiskTestIfNeeded, which asks the
 * presenter's query for questions only while none have arrived, then shows a loading view. The
 * load ends in showQuestions, showErrorWithRetry or showMessageWithRetry, each of which hides that
 * view. After a submit, showResult passes the tip messages to the host, which must implement
 * RiskTestFragmentListener.
 */
package cn.com.ralvilix.trade.risktest;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.rating.QuestionItem;
import cn.com.ralvilix.trade.right.TipMessage;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class RiskTestFragment extends BaseRiskTestFragment implements RiskTestResultContract.RiskTestResultView {
    private RiskTestFragmentListener resultListener;

    /**
     * Bound to the retry view so a failed question request can be repeated; it goes through the
     * same guard as onResume.
     */
    private DebouncedClickListener retestClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            showRiskTestIfNeeded();
        }
    };

    @Override
    public final void showResult(ArrayList<TipMessage> messages) {
        messageHelper.dismissProgress();
        // resultListener is set in onAttach, so the host must implement RiskTestFragmentListener.
        resultListener.onResultReady(messages);
    }

    @Override
    public final void showErrorWithRetry(ErrorCode errorCode) {
        messageHelper.hideLoading();
        messageHelper.showError(getContext(), errorCode);
        messageHelper.showRetry(getActivity(), rootView, null, retestClickListener);
    }

    @Override
    public final void showQuestions(QuestionItem[] questions) {
        messageHelper.hideLoading();
        // A null or empty list shows the empty view and skips super, so the questions field and
        // the submit button are left unchanged.
        if (questions != null && questions.length > 0) {
            super.showQuestions(questions);
        } else {
            messageHelper.showEmpty(getActivity(), rootView, null);
        }
    }

    @Override
    public final void showMessageWithRetry(String message) {
        messageHelper.hideLoading();
        messageHelper.showToast(getContext(), message, null);
        messageHelper.showRetry(getActivity(), rootView, null, retestClickListener);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the extended listener; super.onAttach has already required
            // RiskTestListener.
            resultListener = (RiskTestFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RiskTestFragment.FragmentListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // answerChecker must be a RiskTestPresenter, because showRiskTestIfNeeded casts it back to
        // read its package-private fields; loginType comes from TradeBaseFragment.
        answerChecker = new RiskTestPresenter(this, loginType);
    }

    private void showRiskTestIfNeeded() {
        if (answerChecker != null) {
            RiskTestPresenter presenter = (RiskTestPresenter) answerChecker;
            // questions are requested only while none have been loaded
            boolean requested;
            // questionsLoaded is set only in onSubjects, so after a failed request onResume or
            // retry asks again, while a list that has loaded (even an empty one) is not requested
            // again.
            if (!presenter.questionsLoaded) {
                LoginAccount account = AccountSession.getAccount(presenter.riskTest);
                requested = presenter.validator != null && presenter.validator.requestTestSubject(account);
            } else {
                requested = false;
            }
            // Retry is hidden and loading shown only when requestTestSubject reports it started;
            // otherwise the screen is left as it is.
            if (requested) {
                messageHelper.hideRetry();
                messageHelper.showLoading(getActivity(), rootView);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        showRiskTestIfNeeded();
    }

    public interface RiskTestFragmentListener extends RiskTestListener {
        void onResultReady(ArrayList<TipMessage> messages);
    }
}
