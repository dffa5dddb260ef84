/*
 * Base screen for a questionnaire: it inflates a list with a submit button, shows question items
 * through RiskTestQuestionAdapter, and answers RiskTestContract view calls by dismissing progress
 * and showing errors or alert dialogs. The host activity must implement RiskTestListener. onAttach
 * casts to it, onViewCreated tells it the view is ready, and confirming the completion dialog (or
 * getting an empty completion message) calls onTestRequired. The questions array is shared by
 * reference with the adapter, which writes each item's answer in place. The submit click can
 * therefore check those answers and then hand off to answerChecker.validate(), which a subclass
 * sets.
 */
package cn.com.ralvilix.trade.risktest;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.rating.ChoiceQuestion;
import cn.com.ralvilix.f.l.rating.QuestionItem;
import cn.com.ralvilix.f.l.rating.SingleChoiceQuestion;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

public abstract class BaseRiskTestFragment extends TradeBaseFragment implements MessageDialogFragment.ConfirmListener, RiskTestContract.RiskTestView, RiskTestQuestionAdapter.AnswerChangeListener {
    protected RecyclerView questionList;
    protected Button okButton;
    protected ViewGroup rootView;

    /**
     * Shows progress, toasts, alert dialogs and errors; each result callback below dismisses the
     * progress that the submit click may have opened.
     */
    protected DialogApi messageHelper = new DialogManager();

    /**
     * The same array the adapter edits; it is null until showQuestions runs, and the submit click
     * returns early while it is null or empty.
     */
    protected QuestionItem[] questions;
    protected RiskTestListener listener;
    /**
     * Set by the subclass (RiskTestFragment does it in onCreate); when it is null, the submit
     * click does nothing after the answered check.
     */
    protected RiskTestContract.AnswerChecker answerChecker;

    /**
     * Enables submit only when at least one question is loaded; it runs from onViewCreated and
     * again from showQuestions.
     */
    private void updateOkButton() {
        boolean ready = questions != null && questions.length != 0;
        if (ready)
            okButton.setEnabled(true);
        else
            okButton.setEnabled(false);
    }

    @Override
    public final void onAnswerChanged(QuestionItem question) {
        // Only radio-button questions (a ChoiceQuestion that is not a SingleChoiceQuestion) move
        // on, and only when they are not the last row; e.g. answering row 3 of 10 scrolls to row
        // 4, but answering row 9 of 10 does not scroll.
        if (question instanceof ChoiceQuestion && !(question instanceof SingleChoiceQuestion) && question.position < questionList.getAdapter().getItemCount() - 1) {
            questionList.smoothScrollToPosition(question.position + 1);
        }
    }

    @Override
    public final void showError(ErrorCode errorCode) {
        messageHelper.dismissProgress();
        messageHelper.showError(getContext(), errorCode);
    }

    // code 1 comes from showDialogMessage, code 2 from showCompletionMessage
    @Override
    public final void onConfirm(int code) {
        switch (code) {
            case 1:
                if (listener != null) {
                }
                break;
            // Confirming the completion dialog hands control back to the host through
            // onTestRequired.
            case 2:
                if (listener != null) {
                    listener.onTestRequired();
                }
                break;
        }
    }

    @Override
    public void showQuestions(QuestionItem[] questions) {
        // Keeps the array by reference and builds a new adapter over it, so the answers the user
        // enters land in these same items; the adapter reports changes to this fragment.
        this.questions = questions;
        RiskTestQuestionAdapter adapter = new RiskTestQuestionAdapter(getActivity(), questions, this);
        questionList.setAdapter(adapter);
        updateOkButton();
    }

    @Override
    public final void showDialogMessage(String message) {
        messageHelper.dismissProgress();
        // A null or empty message shows no dialog, so onConfirm(1) can only follow a non-empty
        // message.
        if (message != null && message.length() > 0) {
            messageHelper.showAlertMessageWithCode(null, message, this, 1);
        }
    }

    @Override
    public final void showCompletionMessage(String message) {
        messageHelper.dismissProgress();
        if (message != null && message.length() > 0) {
            messageHelper.showAlertMessageWithCode(null, message, this, 2);
        } else {
            if (listener != null) {
                listener.onTestRequired();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast with a descriptive ClassCastException if the host activity does not implement
        // RiskTestListener.
        try {
            listener = (RiskTestListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RiskTestListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.risktest_test_fragment, container, false);
        questionList = (RecyclerView) rootView.findViewById(R.id.listView);
        okButton = (Button) rootView.findViewById(R.id.okButton);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                if (questions == null || questions.length == 0) {
                    return;
                }
                //check all answered or not
                int i = 0;
                // Stops at the first question whose answer is null or empty; e.g. with 5 questions
                // and item 2 blank, i ends at 2, the list scrolls there and a toast asks the user
                // to finish, so nothing is sent. Only when the loop reaches questions.length are
                // all answered.
                for (; i < questions.length; i++) {
                    QuestionItem item = questions[i];
                    if (item.answer == null || item.answer.length() == 0) {
                        break;
                    }
                }
                if (i != questions.length) {
                    questionList.smoothScrollToPosition(i);
                    messageHelper.showToast(getActivity(), "请完成答卷", null);
                    return;
                }
                // The progress shown here is dismissed by showError, showDialogMessage,
                // showCompletionMessage or the subclass's showResult. A submit refused before
                // sending (validate false) has already shown its message, so none is shown.
                if (answerChecker != null && answerChecker.validate()) {
                    messageHelper.showProgressInActivity(getActivity(), null);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told the view is ready before the button state is set; until showQuestions
        // runs, questions is null and submit stays disabled.
        if (listener != null) {
            listener.onViewReady();
        }
        updateOkButton();
    }

    /**
     * Host callback; onViewReady fires from onViewCreated, and onTestRequired fires after the
     * completion message is confirmed or when that message is empty.
     */
    public interface RiskTestListener {
        void onViewReady();

        void onTestRequired();
    }
}
