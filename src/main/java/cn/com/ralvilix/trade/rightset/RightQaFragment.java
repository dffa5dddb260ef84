/*
 * Hosts a question screen for rights setup, building a QaController from its arguments and using
 * it to fetch questions when none were passed in. Preloaded questions are shown in onViewCreated.
 * Otherwise each onResume calls loadData, which asks the controller's handler for subjects unless
 * the controller already holds some. Loading and retry views are cleared on pause and shown again
 * from the controller's callbacks, and the retry button reruns loadData.
 */
package cn.com.ralvilix.trade.rightset;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.rating.QuestionItem;
import cn.com.ralvilix.trade.risktest.BaseRiskTestFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

public final class RightQaFragment extends BaseRiskTestFragment {
    public static RightQaFragment newInstance(LoginType loginType, String type, String req, String ans, QuestionItem[] subjects) {
        RightQaFragment f = new RightQaFragment();
        Bundle b = new Bundle();
        b.putSerializable("loginType", loginType);
        b.putString("type", type);
        b.putString("req", req);
        b.putString("ans", ans);
        b.putSerializable("qas", subjects);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            type = b.getString("type");
            req = b.getString("req");
            ans = b.getString("ans");
            qas = (QuestionItem[]) b.getSerializable("qas");
            // The controller is only created when arguments exist, and loadData does nothing while
            // it is null; loginType comes from the inherited field.
            answerChecker = new QaController(this, loginType, type, req, qas, ans);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        messageHelper.hideLoading();
        messageHelper.hideRetry();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This looks only at the argument array, so questions received later do not stop the call;
        // loadData then skips the request because the controller's answered flag is set.
        if (qas == null || qas.length == 0) {
            loadData();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (qas != null && qas.length > 0)
            showQuestions(qas);
    }

    private void loadData() {
        if (answerChecker != null) {
            QaController c = (QaController) answerChecker;
            // Subjects are only requested when none have been received yet
            boolean started;
            if (!c.answered) {
                LoginAccount account = AccountSession.getAccount(c.loginType);
                // started is false when no handler matched the type or requestTestSubject did not
                // start a request, and then no loading view appears.
                started = c.handler != null && c.handler.requestTestSubject(account);
            } else {
                started = false;
            }
            if (started) {
                messageHelper.hideRetry();
                messageHelper.showLoading(getActivity(), rootView);
            }
        }
    }

    @Override
    public void showErrorWithRetry(ErrorCode error) {
        messageHelper.hideLoading();
        messageHelper.showError(getContext(), error);
        messageHelper.showRetry(getActivity(), rootView, null, clickListener);
    }

    @Override
    public void showQuestions(QuestionItem[] questions) {
        messageHelper.hideLoading();
        // A null or empty question set shows the empty view instead of the list.
        if (questions == null || questions.length <= 0) {
            messageHelper.showEmpty(getActivity(), rootView, null);
        } else {
            super.showQuestions(questions);
        }
    }

    @Override
    public void showMessageWithRetry(String errorInfo) {
        messageHelper.hideLoading();
        // Unlike showErrorWithRetry, a text message is shown as a toast rather than through the
        // error-code display.
        messageHelper.showToast(getContext(), errorInfo, null);
        messageHelper.showRetry(getActivity(), rootView, null, clickListener);
    }

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            loadData();
        }
    };
    private QuestionItem[] qas;
    private String type;
    private String req;
    private String ans;
}
