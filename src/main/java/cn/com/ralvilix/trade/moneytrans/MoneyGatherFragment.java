/*
 * Submits one money-gather request for the first bank account that the shared BankListCache
 * delivers. On each resume it asks for the list with the RMB currency code and shows the first
 * formatted row in a TextView. OK is enabled only when an account session exists and the list is
 * not empty. OK opens a confirmation dialog with id 1, and confirming it sends a "moneyGather"
 * HttpRequest through a MoneyGatherHandler that reports to this fragment. The success and failure
 * callbacks close the progress dialog and show an alert. This screen has no inputs, so closing
 * that alert does nothing further.
 */
package cn.com.ralvilix.trade.moneytrans;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.fund.trade.transfer.MoneyGatherHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class MoneyGatherFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, BankListCache.BankListListener, MoneyGatherHandler.MoneyGatherListener {

    public interface OnMoneyGatherListener {
        void onReady();
    }

    private TextView accountText;
    private Button okButton;
    /**
     * Taken from the host activity in onAttach and told through onReady once the view exists.
     */
    private OnMoneyGatherListener listener;
    private BankListCache fundAccountLoader;
    private MoneyGatherHandler gatherSender;

    private DialogApi dialogHelper = new DialogManager();
    /**
     * Set by onBankListLoaded; only element 0 is displayed and submitted.
     */
    private ArrayList<BankInfo> accounts ;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OnMoneyGatherListener) context;
        } catch (ClassCastException e) {
            // The host activity must implement OnMoneyGatherListener; a failed cast is rethrown
            // with a message that names the context.
            throw new ClassCastException(context.toString() + " must implement OnMoneGatherListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moneytrans_gather_fragment, container, false);
        accountText = (TextView) view.findViewById(R.id.accountSp);

        okButton = (Button) view.findViewById(R.id.okBut);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                submitMoneyGather();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        if(listener != null) {
            listener.onReady();
        }

        fundAccountLoader = BankListCache.getInstance();
        // Takes over the single listener slot of the shared BankListCache, replacing any other
        // screen's registration.
        fundAccountLoader.bankListListener = this;
        gatherSender = new MoneyGatherHandler(this);

        updateOkButton();

    }

    @Override
    public void onDestroyView() {
        // Clears the slot in onDestroyView, before the view goes away, and only if no other
        // fragment has taken it since.
        if (fundAccountLoader != null && fundAccountLoader.bankListListener == this) {
            fundAccountLoader.bankListListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LoginAccount currentAccount = AccountSession.getAccount(loginType);
        if (currentAccount != null) {
            // Asks with the RMB currency code; the result arrives in onBankListLoaded.
            fundAccountLoader.queryBanks(currentAccount.accountId, true, String.valueOf(Currency.RMB.code), currentAccount);
        }
    }

    private void submitMoneyGather() {
        LoginAccount currentAccount = AccountSession.getAccount(loginType);
        // Returns silently when there is no session or no account, the same conditions that
        // disable OK.
        if(currentAccount == null||accounts == null || accounts.size() == 0)return;

        // The confirmation shows the row text that is currently displayed, which comes from
        // accounts.get(0).
        String accountStr = accountText.getText().toString();
        String[] labels;
        labels = new String[]{
                getString(R.string.gatherAccount), getString(R.string.orderDirect)
        };
        String val1 = getString(R.string.moneyGather);
        String[] values = new String[]{
                accountStr, val1,
        };
        String title = getContext().getString(R.string.gatherConfirm);
        String ok = getContext().getString(R.string.confirm);
        dialogHelper.showChoice(title, labels, values, ok, this, 1);
    }

    private void updateOkButton() {
        boolean enabled = true;
        LoginAccount currentAccount = AccountSession.getAccount(loginType);
        if (currentAccount == null) {  //无账户
            enabled = false;
        } else if (accounts == null || accounts.size() == 0) { //无可用账户
            enabled = false;
        }
        if (enabled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    public void showError(ErrorCode errorCode) {
        dialogHelper.showError(getActivity(), errorCode);
    }

    @Override
    public void onFailure(String message) {
        dialogHelper.showShortToast(getActivity(), message);
    }

    @Override
    public void onConfirm(int id) {

    }

    @Override
    public void onCancelPressed(int id) {

    }

    @Override
    public void onOk(int id) {
        switch (id) {
            case 1: {
                LoginAccount currentAccount = AccountSession.getAccount(loginType);
                // The session and the list are checked again because either can change while the
                // confirmation dialog is open.
                if(currentAccount == null) return;
                if(accounts == null || accounts.size() == 0) return;

                // Always the first account, matching the row shown in accountText.
                BankInfo bankInfo = accounts.get(0);

                // The progress dialog is shown in the activity without an id; both result
                // callbacks dismiss it.
                dialogHelper.showProgressInActivity(getActivity(), getString(R.string.sendingOrder));
                String moneyType = String.valueOf(bankInfo.currency.code);
                String loginError = LoginInfoChecker.checkLoginInfo(currentAccount.sessionKey);
                if (loginError != null && loginError.length() > 0) {
                    // A login error is routed through the handler's listener, which is this
                    // fragment, and break skips the request.
                    gatherSender.listener.onMoneyGatherFailure(loginError);
                    break;
                }
                StringBuilder builder = new StringBuilder();
                builder.append("tc_mfuncno=1400&tc_sfuncno=115");
                // The fund id parameter is built by QueryStrings.setParam from the session key and
                // the account number, so the body reads "tc_mfuncno=1400&tc_sfuncno=115&" + that
                // result + "&moneytype=" + code + "&cashcheck=0".
                String fundIdParam = QueryStrings.setParam(currentAccount.sessionKey, "fundid", bankInfo.accountNo);
                builder.append("&").append(fundIdParam);
                builder.append("&moneytype=").append(moneyType);
                HttpRequest.send("moneyGather", builder.append("&cashcheck=0").toString(), gatherSender);
                break;
            }
        }
    }

    @Override
    public void onBankListLoaded(ArrayList<BankInfo> accounts) {
        // getContext() is null once the fragment is detached, so a late list result is ignored.
        if (getContext() == null) return;

        this.accounts = accounts;
        updateOkButton();
        String[] rows = TextFormatter.formatBankAccounts(accounts);
        if (rows == null || rows.length == 0) {
            rows = new String[]{getString(R.string.noAvailableAccount)};
        }

        // rows[0] is always present because an empty or null result was replaced by the one-row
        // placeholder.
        accountText.setText(rows[0]);
    }

    @Override
    public void onRawResponse(ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        // Unlike the transfer screen, no error code triggers any reset here.
        dialogHelper.showError(getActivity(), errorCode);
    }

    @Override
    public void onMoneyGatherSuccess(String gather, String count) {
        dialogHelper.dismissProgress();
        String message = getString(R.string.gatherAmonut) + gather + "\n" + getString(R.string.count) + count;
        // Shows the gathered amount and count on two lines; id 2 reaches onConfirm, which does
        // nothing here.
        dialogHelper.showAlertMessageWithCode(null, message, this, 2);
    }

    @Override
    public void onMoneyGatherFailure(String message) {
        dialogHelper.dismissProgress();
        // Id 0, like id 2, is ignored by the empty onConfirm.
        dialogHelper.showAlertMessageWithCode(null, message, this, 0);
    }
}
