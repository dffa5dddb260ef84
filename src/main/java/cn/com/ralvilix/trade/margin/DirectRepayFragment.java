/*
 * Runs the direct cash-repayment screen for a credit account. DirectRepayPresenter owns two
 * requests: a fund/debt query, whose answer fills the available-funds and debt labels and supplies
 * the amount used by the "all" button, and the repayment order sent through HttpRequest. A tap on
 * the order button checks the session and calls onConfirmRepay, which opens a choice dialog with
 * id 2. onOk then sends the order. The answer comes back through the RepayResultListener methods,
 * which dismiss progress and show alerts, and onCode reacts to the dialog codes. The presenter's
 * responded flag stops onResume from re-querying once an answer has arrived.
 */
package cn.com.ralvilix.trade.margin;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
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
import cn.com.ralvilix.f.l.contract.FundEffectHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.TradeType;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

/**
 * 直接还款
 */
public final class DirectRepayFragment extends TradeBaseFragment implements View.OnClickListener,
        ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener,
        CodeListener,
        RepayResultCallbacks.RepayResultListener {
    /**
     * Custom price keyboard bound to the amount field. It is recreated in onCreateView, releasing
     * any previous one, and released in onDestroy.
     */
    private KeyboardAttacher softKeyboard;
    private RepayListener listener;
    private EditText orderAmountEdit;
    private TextView fundAvlText;
    private TextView debtText;
    private TextView contractsLink;
    private Button orderButton;
    /**
     * Created in onCreate; every result callback dismisses its progress dialog before showing a
     * message.
     */
    private DialogApi messageDialog;
    private DirectRepayPresenter presenter;
    /**
     * Debt string from the last fund/debt answer, copied into the amount field by the "all"
     * button; null until that answer arrives.
     */
    private String maxAmount;
    /**
     * Re-evaluates the order button after every edit, so the button is enabled only while the
     * field holds a positive number.
     */
    private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public final void afterTextChanged(Editable editable) {
            DirectRepayFragment.this.updateOrderButton();
        }
    };

    /**
     * Setting null leaves the field empty, which also fires amountWatcher and disables the order
     * button.
     */
    private void clearAmount() {
        this.orderAmountEdit.setText(null);
    }

    private void updateOrderButton() {
        this.orderButton.setEnabled(this.isAmountValid());
    }

    /**
     * True only for text that Float.parseFloat accepts and that is above zero. For example,
     * "100.5" passes, while "0", "-3", "abc" and empty text fail. A parse exception is swallowed
     * and counts as invalid.
     */
    private boolean isAmountValid() {
        if (this.orderAmountEdit.getText().length() > 0) {
            try {
                float amount = Float.parseFloat(this.orderAmountEdit.getText().toString());
                if (amount > 0.0F) {
                    return true;
                }
            } catch (NumberFormatException e) {
            }

        }
        return false;
    }

    @Override
    public final void onResponseError(ErrorCode errorCode) {
        this.messageDialog.dismissProgress();
        this.messageDialog.showError(this.getContext(), errorCode);
        // Only NO_RESPONSE also empties the amount field; every other code leaves the typed amount
        // in place.
        if (errorCode == ErrorCode.NO_RESPONSE) {
            this.clearAmount();
        }

    }

    /**
     * Reached through DirectRepayPresenter.onRawResult; unlike onResponseError, it never clears
     * the amount.
     */
    @Override
    public final void onFailure(ErrorCode errorCode) {
        this.messageDialog.dismissProgress();
        this.messageDialog.showError(this.getContext(), errorCode);
    }

    @Override
    public final void onAmountLoaded(String fundAvailable, String debt) {
        // Stored before the labels change so the "all" button copies the debt string exactly as
        // received; both labels show the raw strings with 元 appended.
        this.maxAmount = debt;
        this.messageDialog.dismissProgress();
        this.fundAvlText.setText(fundAvailable + "元");
        this.debtText.setText(debt + "元");
    }

    @Override
    public final void onConfirm(int id) {
        // For id 2 the amount is cleared and funds and debt are fetched again, ignoring
        // presenter.responded. With no account, nothing is sent and no progress appears. If the
        // checker returns a message, that message goes to onShowStatus and no progress appears.
        // Otherwise the query is sent and progress with code 0 is shown.
        switch (id) {
            case 2: {
                this.clearAmount();
                LoginAccount account = AccountSession.getAccount(presenter.account);
                boolean querying;
                if (account == null) {
                    querying = false;
                } else {
                    String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                    if (loginError != null && loginError.length() > 0) {
                        presenter.callback.onShowStatus(loginError);
                        querying = false;
                    } else {
                        presenter.requester.queryFundDebt(account.sessionKey);
                        querying = true;
                    }
                }
                if (querying) {
                    this.messageDialog.showProgressInFragment(this, null, 0);
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public final void onOk(int id) {
        switch (id) {
            case 2: {
                // Progress with code 3 is shown before the session check; if the check fails,
                // onShowMessage dismisses that progress and shows the checker's message instead.
                this.messageDialog.showProgressInFragment(this, this.getString(R.string.sendingOrder), 3);
                String amount = orderAmountEdit.getText().toString();
                LoginAccount account = AccountSession.getAccount(presenter.account);
                if (account != null) {
                    String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                    if (loginError != null && loginError.length() > 0) {
                        presenter.callback.onShowMessage(loginError);
                        break;
                    }
                    // The order answer is handled by this FundEffectHandler, which reports back
                    // through the presenter's onFundEffect, onError or onRaw.
                    FundEffectHandler orderRequest = presenter.orderRequest;
                    // The body joins fixed tc_mfuncno and tc_sfuncno values, the session key as
                    // given, the amount field's raw text as fundeffect, and
                    // SystemClock.elapsedRealtime() as ordertime. The amount is not reformatted,
                    // so typing "100" sends fundeffect=100.
                    HttpRequest.send("RepayMoney",
                            "tc_mfuncno=1400&tc_sfuncno=511&" + account.sessionKey + "&fundeffect=" + amount
                                    + "&ordertime=" + String.valueOf(SystemClock.elapsedRealtime()), orderRequest);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(int id) {
    }

    @Override
    public final void onCode(int id) {
        // Code 0 tells the host the repayment flow is finished, and code 3 empties the amount
        // field; every other code is ignored here.
        switch (id) {
            case 0:
                if (this.listener != null) {
                    this.listener.onRepayDone();
                }
                break;
            case 3:
                this.clearAmount();
                break;
            default:
                break;
        }

    }

    /**
     * Builds a two-row summary of the customer id and the amount as typed, then opens a choice
     * dialog with id 2. The order itself is sent only from onOk.
     */
    @Override
    public final void onConfirmRepay(String custId) {
        Context context = this.getContext();
        String[] labels = new String[]{context.getString(R.string.custId), context.getString(R.string.repayMoneyAmount)};
        String[] values = new String[]{custId, this.orderAmountEdit.getText().toString()};
        String title = context.getString(R.string.repayMoneyDirectlyConfirm);
        String confirmText = context.getString(R.string.repayMoneyDirectly);
        this.messageDialog.showChoice(title, labels, values, confirmText, this, 2);
    }

    @Override
    public final void onEntrustedAmount(String amount) {
        this.messageDialog.dismissProgress();
        // The alert shows the repayment amount reported in the answer, not the amount typed, and
        // it uses id 2.
        this.messageDialog.showAlertMessageWithCode(null, "委托申请已提交，实际还款金额为" + amount + "元。", this, 2);
    }

    @Override
    public final void onShowMessage(String msg) {
        this.messageDialog.dismissProgress();
        // onShowMessage and onShowStatus behave the same: each dismisses progress and shows an
        // alert with id 1.
        this.messageDialog.showAlertMessageWithCode(null, msg, this, 1);
    }

    @Override
    public final void onShowStatus(String status) {
        this.messageDialog.dismissProgress();
        this.messageDialog.showAlertMessageWithCode(null, status, this, 1);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Throws at attach time if the host does not implement RepayListener.
            this.listener = (RepayListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public final void onClick(View v) {
        // Handles only the "all" button. If no debt answer has arrived, maxAmount is null and the
        // field is emptied, which leaves the order button disabled.
        this.orderAmountEdit.setText(this.maxAmount);
        this.updateOrderButton();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than with the view, so the presenter's responded flag and the dialog
        // manager persist when the view is recreated.
        this.presenter = new DirectRepayPresenter(this, this.loginType);
        this.messageDialog = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trade_credit_repay_money_directly_fragment, container, false);
        this.fundAvlText = (TextView) view.findViewById(R.id.fundAvl);
        this.debtText = (TextView) view.findViewById(R.id.debt);
        this.contractsLink = (TextView) view.findViewById(R.id.contractsLink);
        this.orderAmountEdit = (EditText) view.findViewById(R.id.orderAmount);
        view.findViewById(R.id.all).setOnClickListener(this);
        this.contractsLink.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                if (listener != null) {
                    listener.onContractsClicked();
                }

            }
        });
        this.orderButton = (Button) view.findViewById(R.id.order);
        // A keyboard left from an earlier view of this fragment is released before a new one is
        // attached to the new amount field.
        if (this.softKeyboard != null) {
            this.softKeyboard.release();
        }
        this.softKeyboard = new KeyboardAttacher(this.getActivity());
        this.softKeyboard.attach(this.getActivity(), this.orderAmountEdit, KeyboardType.KEYBOARD_TYPE_PRICE, null, null, true);
        this.orderAmountEdit.addTextChangedListener(this.amountWatcher);
        // The order button sends nothing itself. After a passing session check, it asks the
        // presenter's callback, which is this fragment, to confirm with the account id. A failing
        // check shows the checker's message, and a missing account makes the tap do nothing.
        this.orderButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                DirectRepayPresenter presenter = DirectRepayFragment.this.presenter;
                LoginAccount account = AccountSession.getAccount(presenter.account);
                if (account != null) {
                    String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                    if (loginError != null && loginError.length() > 0) {
                        presenter.callback.onShowMessage(loginError);
                    } else {
                        presenter.callback.onConfirmRepay(account.accountId);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The button is found in onCreateView, which runs first, so it can be labelled here from
        // TradeType.XJHK.label.
        this.orderButton.setText(TradeType.XJHK.label);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the keyboard created in the last onCreateView.
        this.softKeyboard.release();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The refresh runs only when AccountSession.isLoginFlag() is false. The query is skipped
        // for a missing account, a failing session check (whose message goes to onShowStatus), or
        // an answer already received, and the progress dialog with code 0 is shown only when a
        // query actually went out.
        if (!AccountSession.isLoginFlag()) {
            LoginAccount account = AccountSession.getAccount(presenter.account);
            boolean querying;
            if (account == null) {
                querying = false;
            } else {
                String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                if (loginError != null && loginError.length() > 0) {
                    presenter.callback.onShowStatus(loginError);
                    querying = false;
                } else if (presenter.responded) {
                    querying = false;
                } else {
                    presenter.requester.queryFundDebt(account.sessionKey);
                    querying = true;
                }
            }
            if (querying) {
                // close any dialog fragments still showing before the progress dialog appears
                for (android.support.v4.app.Fragment fragment : getFragmentManager().getFragments()) {
                    if (fragment instanceof android.support.v4.app.DialogFragment) {
                        ((android.support.v4.app.DialogFragment) fragment).dismiss();
                    }
                }
                this.messageDialog.showProgressInFragment(this, null, 0);
            }
            // Runs whether or not a query was sent, so the button state always matches the current
            // text of the amount field.
            this.updateOrderButton();
        }
    }

    /**
     * Host contract checked in onAttach: onRepayDone is called for code 0 in onCode, and
     * onContractsClicked is called for the contracts link.
     */
    public interface RepayListener {
        void onRepayDone();

        void onContractsClicked();
    }
}
