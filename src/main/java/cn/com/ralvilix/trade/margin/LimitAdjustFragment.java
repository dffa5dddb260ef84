/*
 * Shows the logged-in margin account's current limits and lets the user apply for a new limit
 * amount. Results of both the limit query and the adjust request come back through the
 * RepayCallback methods; the RepayEventRelay built in onViewCreated is constructed with this
 * fragment. The flow is this: onResume sends the limit query, and onRepayStatus fills the labels
 * and stores limitInfo. Typing a non-zero amount enables the apply button, whose click opens a
 * confirmation with request id 1. onOk then sends the adjust request, onWarning reports the
 * outcome with request id 2, and onConfirm clears the input and queries again.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.contract.LimitInfo;
import cn.com.ralvilix.f.l.contract.LimitQueryHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

public final class LimitAdjustFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, RepayCallback {

    /**
     * Created in onViewCreated, so it is null before then; all toasts, progress and alert dialogs
     * in this fragment go through it.
     */
    private DialogApi dialogHelper;

    private KeyboardAttacher softKeyboard;

    private TextView custNameTv;
    private TextView fundIdTv;
    private TextView rzLimitTv;
    private TextView rqLimitTv;
    private TextView sxLimitTv;
    private TextView tipTv;
    private TextView queryErrTv;
    private EditText limitEt;
    private Button applyBtn;

    /**
     * Null until the first onRepayStatus and never reset afterwards. While it is null the apply
     * button stays disabled; once set, it supplies the fund id for the confirmation and the
     * current limit sent with the adjust request.
     */
    private LimitInfo limitInfo;

    /**
     * Constructed with this fragment in onViewCreated; its requester is passed to
     * HttpRequest.sendRequest for both the query and the adjust request.
     */
    private RepayEventRelay presenter;

    /**
     * Host activity, cast in onAttach and notified through onViewReady once the view exists.
     */
    private LimitAdjustListener listener;

    /**
     * Debounced handler for the apply button. Without an account it only shows a toast. Otherwise
     * it opens a choice dialog with request id 1, which onOk answers. The button is enabled only
     * after limitInfo has loaded, so limitInfo is non-null here.
     */
    private DebouncedClickListener applyClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            LoginAccount account = AccountSession.getAccount(loginType);
            if (account == null) {
                dialogHelper.showToast(getContext(), getString(R.string.noTradeEntityTip), null);
            } else {
                Context context = getContext();
                // Keys and values are index-aligned: the n-th label describes the n-th value.
                String[] keys =
                        new String[]{context.getString(R.string.custName), context.getString(R.string.fundIdTip), context.getString(R.string.adjustLimit), context.getString(R.string.applyType)};
                String[] values = new String[]{custNameTv.getText().toString(), limitInfo.fundId,
                        limitEt.getText().toString(), getString(R.string.limitAdjustType)};
                dialogHelper.showChoice(context.getString(R.string.limitAdjustConfirm), keys, values, null,
                        LimitAdjustFragment.this, 1);
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) {
            listener.onViewReady();
        }
        // These are created after onViewReady is delivered, so the host's onViewReady runs before
        // the presenter and dialogHelper exist.
        presenter = new RepayEventRelay(this);
        dialogHelper = new DialogManager();
    }

    // Requests the current margin limit of the logged-in account.
    private void queryLimit() {
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        if (loginAccount == null) {
            dialogHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
        } else if (!AccountSession.isLoginFlag() && this.presenter != null) {
            String sessionKey = "";
            if (loginAccount != null) {
                sessionKey = loginAccount.sessionKey;
            }
            String loginMessage = LoginInfoChecker.checkLoginInfo(sessionKey);
            boolean bstart;
            // A non-empty login-check message takes priority: it goes to onInfo on the relay's
            // callback and no request is sent.
            if (loginMessage != null && loginMessage.length() > 0) {
                presenter.callback.onInfo(loginMessage);
                bstart = false;
            } else if (sessionKey != null && sessionKey.length() > 0) {
                HttpRequest.sendRequest("limitquery", LimitQueryHandler.limitQueryParams + "&" + sessionKey,
                        presenter.requester);
                bstart = true;
            } else {
                bstart = false;
            }
            // The progress dialog appears only when a request actually went out; the response
            // callbacks below dismiss it.
            if (bstart) {
                dialogHelper.showProgressInActivity(getActivity(), null);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.limit_adjust_fragment, container, false);
        // Created for each view and released in onDestroy.
        softKeyboard = new KeyboardAttacher(getActivity());
        custNameTv = view.findViewById(R.id.custNameTv);
        fundIdTv = view.findViewById(R.id.fundIdTv);
        rzLimitTv = view.findViewById(R.id.rzLimitTv);
        rqLimitTv = view.findViewById(R.id.rqLimitTv);
        sxLimitTv = view.findViewById(R.id.sxLimitTv);
        tipTv = view.findViewById(R.id.tip);
        queryErrTv = view.findViewById(R.id.queryErrMsg);

        limitEt = view.findViewById(R.id.limitEt);
        limitEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is disabled on every change, then re-enabled only when limitInfo is
                // loaded and the text parses to a non-zero long. For example, "500" enables it,
                // while "", "0" or an unparseable "12.5" leave it off, because a failed parse
                // keeps the value at 0.
                applyBtn.setEnabled(false);
                if (limitInfo == null) {
                    return;
                }
                String adjustLimit = limitEt.getText().toString();
                if (adjustLimit.length() == 0) {
                    return;
                }
                long lAdjustLimit = 0;
                try {
                    lAdjustLimit = Long.parseLong(adjustLimit);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (lAdjustLimit != 0) {
                    applyBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        applyBtn = view.findViewById(R.id.applyBtn);
        applyBtn.setOnClickListener(applyClickListener);
        // The button starts disabled until the text watcher sees an acceptable amount.
        applyBtn.setEnabled(false);
        softKeyboard.attach(getActivity(), limitEt, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null,
                true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreateView ran.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The repay notice and the limit reload on every resume while getUserVisibleHint() is set.
        if (getUserVisibleHint()) {
            presenter.loadRepayNotice();
            queryLimit();
        }
    }

    @Override
    public void onRepayStatus(LimitInfo info) {
        // Fills the labels from the response, masking the fund id for display. limitInfo is stored
        // last, so the apply button becomes usable on the next edit of the amount field.
        dialogHelper.dismissProgress();
        queryErrTv.setVisibility(View.GONE);
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        if (loginAccount != null) {
            custNameTv.setText(loginAccount.userName);
        }
        fundIdTv.setText(TextFormatter.maskString(info.fundId));
        rzLimitTv.setText(info.financingLimit);
        rqLimitTv.setText(info.shortSellLimit);
        sxLimitTv.setText(info.limitAvailable);
        limitInfo = info;
    }

    /**
     * Error and failure responses are handled alike: the progress dialog closes and the error for
     * the code is shown.
     */
    @Override
    public void onErrorNotice(ErrorCode code) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), code);
    }

    @Override
    public void onFailureNotice(ErrorCode code) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), code);
    }

    /**
     * Answers the alert from onWarning (request id 2). Clearing the amount disables the apply
     * button through the watcher, then the notice and the limit reload. The error alert from
     * onConfirmNeeded uses id 0, which this method ignores.
     */
    @Override
    public void onConfirm(int reqid) {
        if (reqid == 2) {
            limitEt.setText("");
            presenter.loadRepayNotice();
            queryLimit();
        }
    }

    /**
     * Answers the apply confirmation (request id 1) by sending the adjust request, behind the same
     * login-message check as queryLimit.
     */
    @Override
    public void onOk(int reqid) {
        if (reqid == 1) {
            LoginAccount loginAccount = AccountSession.getAccount(loginType);
            if (loginAccount == null) {
                dialogHelper.showToast(getContext(), getString(R.string.tradeLogineError), null);
            } else if (this.presenter != null) {
                String amount = limitEt.getText().toString();
                String currentLimit = limitInfo.currentLimit;
                String sessionKey = "";
                if (loginAccount != null) {
                    sessionKey = loginAccount.sessionKey;
                }
                String loginMessage = LoginInfoChecker.checkLoginInfo(sessionKey);
                boolean bstart;
                if (loginMessage != null && loginMessage.length() > 0) {
                    presenter.callback.onInfo(loginMessage);
                    bstart = false;
                } else {
                    // The current limit is sent as dqsxed, and the same entered amount fills all
                    // three limit fields. For example, amount 500 yields
                    // ap_alllimitamt=500&ap_fundlimitamt=500&ap_stklimitamt=500.
                    HttpRequest.sendRequest("limitadjust",
                            LimitQueryHandler.limitAdjustParams + "&" + sessionKey + "&dqsxed=" + currentLimit
                                    + "&ap_alllimitamt=" + amount + "&ap_fundlimitamt=" + amount
                                    + "&ap_stklimitamt=" + amount, presenter.requester);
                    bstart = true;
                }
                if (bstart) {
                    dialogHelper.showProgressInActivity(getActivity(), null);
                }
            }
        }
    }

    @Override
    public void onCancelPressed(int reqid) {
    }

    /**
     * Shows the message in the inline error label instead of a dialog; onRepayStatus hides the
     * label again.
     */
    @Override
    public void onInfo(String msg) {
        dialogHelper.dismissProgress();
        queryErrTv.setText(msg);
        queryErrTv.setVisibility(View.VISIBLE);
    }

    /**
     * Error alert with request id 0, which onConfirm ignores.
     */
    @Override
    public void onConfirmNeeded(String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(getString(R.string.errorTip), message, LimitAdjustFragment.this, 0);
    }

    /**
     * A null or empty message counts as success and is replaced by the success text. Using request
     * id 2 makes confirming the alert trigger the reset and reload in onConfirm.
     */
    @Override
    public void onWarning(String msg) {
        dialogHelper.dismissProgress();
        //提交成功
        if (msg == null || msg.length() == 0) {
            msg = getString(R.string.adjustLimitSuccess);
        }
        dialogHelper.showAlertMessageWithCode(null, msg, LimitAdjustFragment.this, 2);
    }

    @Override
    public void onDebtLoaded(final String tip) {
        tipTv.setText(tip);
    }

    /**
     * Host activities must implement this interface; onAttach enforces it.
     */
    public static interface LimitAdjustListener {
        public void onViewReady();
    }

    /**
     * Throws a ClassCastException naming the context when the host does not implement
     * LimitAdjustListener, so attaching to any other host fails at once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (LimitAdjustListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement LimitAdjustListener");
        }
    }
}
