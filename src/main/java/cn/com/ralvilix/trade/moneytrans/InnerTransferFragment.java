/*
 * Lets the user move an amount between two of their own bank accounts. The out spinner lists every
 * account delivered by the shared BankListCache. The in spinner is rebuilt on each out selection
 * and holds the other accounts with the same currency. The amount and the trade password are typed
 * on KeyboardAttacher keyboards; the password hints come from a code table whose seed key is sent
 * with the request. OK opens a confirmation choice dialog with id 1. Confirming it builds
 * TransferParams and sends an "innertrans" HttpRequest whose response goes to an
 * InnerTransferHandler built with this fragment as its listener. The success alert uses id 2 and
 * the progress dialog uses id 3, and the onConfirm and onCode callbacks clear the inputs for them.
 */
package cn.com.ralvilix.trade.moneytrans;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.fund.trade.transfer.InnerTransferHandler;
import cn.com.ralvilix.fund.trade.transfer.TransferParams;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.NumberParser;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class InnerTransferFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, CodeListener, BankListCache.BankListListener, InnerTransferHandler.InnerTransferListener {

    public interface OnInnerTransListener {
        /**
         * Called from onViewCreated, once the views exist.
         */
        void onInnerTransReady();
    }

    Spinner inBankSpinner;
    /**
     * The full account list from onBankListLoaded, in the same order as the out spinner rows, so a
     * spinner position indexes it directly.
     */
    ArrayList<BankInfo> accounts;
    /**
     * The accounts offered as transfer targets, in the same order as the in spinner rows; onOk
     * indexes it with the in spinner's position.
     */
    ArrayList<BankInfo> filteredAccounts;
    private OnInnerTransListener listener;
    private Spinner outBankSpinner;
    private EditText transAmtEdit;
    private EditText outPwdEdit;
    private Button okButton;
    private BankListCache fundAccountLoader;
    private InnerTransferHandler orderSender;
    private KeyboardAttacher softKeyboard;
    private String codeTableKey;
    private DialogApi dialogHelper = new DialogManager();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement OnInnerTransListener; a failed cast is rethrown
            // with a message that names the context.
            listener = (OnInnerTransListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnInnerTransListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moneytrans_innertrans_fragment, container, false);
        outBankSpinner = (Spinner) view.findViewById(R.id.outBankSp);
        inBankSpinner = (Spinner) view.findViewById(R.id.inBankSp);
        transAmtEdit = (EditText) view.findViewById(R.id.transAmtEt);
        transAmtEdit.addTextChangedListener(textWatcher);

        outPwdEdit = (EditText) view.findViewById(R.id.outPwdEt);
        outPwdEdit.addTextChangedListener(textWatcher);

        okButton = (Button) view.findViewById(R.id.okBut);
        // The debounced click only opens the confirmation dialog; the request is sent later from
        // onOk(1).
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                submitInnerTrans();
            }
        });

        outBankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When the out spinner holds only the placeholder row for an empty list, position
                // 0 equals accounts.size() of 0, so null is passed instead of indexing past the
                // end.
                if (i < 0 || i >= accounts.size()){
                    filterAccounts(null);
                } else {
                    filterAccounts(accounts.get(i));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        if (listener != null) {
            listener.onInnerTransReady();
        }

        fundAccountLoader = BankListCache.getInstance();
        // BankListCache is a shared instance with a single listener slot, so this replaces
        // whichever fragment registered last (MoneyGatherFragment uses the same slot).
        fundAccountLoader.bankListListener = this;

        orderSender = new InnerTransferHandler(this);

        // onViewCreated can run again for the same fragment instance, so the previous attacher is
        // released before a new one is bound to the new views.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        //支持有效数字和带小数点的价格输入
        softKeyboard.attach(getActivity(), transAmtEdit, KeyboardType.KEYBOARD_TYPE_PRICE, null, outPwdEdit, true);
        //交易密码使用数字密码键盘
        softKeyboard.attach(getActivity(), outPwdEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, transAmtEdit, null, false);
        //设置交易密码为黑点显示
        outPwdEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());
        // The key is generated once per view creation; onOk later copies it into
        // params.codeTableKey so the server gets the seed that matches the hints.
        codeTableKey = CodeTableUtil.generateSeedTable();
        softKeyboard.setHint(CodeTableUtil.genCodeTable(codeTableKey), outPwdEdit);

        updateOkButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bank list is requested on every resume; the result arrives through onBankListLoaded,
        // which fills the out spinner.
        LoginAccount currentAccount = AccountSession.getAccount(loginType);
        if (currentAccount != null) {
            fundAccountLoader.queryBanks(currentAccount.accountId, false, null, currentAccount);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
        // The slot is cleared only if it still points here, so a registration made since by
        // another fragment is not undone.
        if (fundAccountLoader != null && fundAccountLoader.bankListListener == this) {
            fundAccountLoader.bankListListener = null;
        }
    }

    @Override
    public void onCode(int id) {
        // Id 3 is the progress dialog opened in onOk, so closing it clears the amount and
        // password.
        switch (id) {
            case 3: {
                clearInputs();
                break;
            }
        }
    }

    @Override
    public void onConfirm(int id) {
        switch (id) {
            case 2: { //转账成功的提示关闭后清空输入
                clearInputs();
                break;
            }
        }
    }

    private void filterAccounts(BankInfo outAccount) {
        if (filteredAccounts != null) {
            filteredAccounts.clear();
        }
        // The old list object is emptied before it is replaced, so any holder of the old reference
        // sees it empty.
        filteredAccounts = new ArrayList<>();
        for (BankInfo account : accounts) {
            if (!account.equals(outAccount)) { //除了转出账户
                // Keeps every other account whose currency is the same reference as the out
                // account's; for example, out A(X) with accounts [A(X), B(X), C(Y)] gives [B].
                if (account.currency == outAccount.currency) {
                    filteredAccounts.add(account);
                }
            }
        }
        final String[] rows2;
        String[] rows = TextFormatter.formatBankAccounts(filteredAccounts);
        if (rows == null || rows.length == 0) {
            // The placeholder keeps the in spinner non-empty while filteredAccounts stays empty,
            // so updateOkButton disables OK and onOk never indexes the placeholder.
            rows2 = new String[]{"没有可用账号"};
        } else {
            rows2 = rows;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, rows2);
        inBankSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.notifyDataSetChanged();
        // The emptiness of the target list is one of the OK conditions, so the button state is
        // refreshed after each filtering.
        updateOkButton();
    }

    private void submitInnerTrans() {
        // These row texts are used only for display in the confirmation; onOk chooses the real
        // accounts by spinner position.
        String outBank = outBankSpinner.getSelectedItem().toString();
        String inBank = inBankSpinner.getSelectedItem().toString();
        String[] labels = new String[]{
                getString(R.string.outAccount), getString(R.string.inAccount), getString(R.string.transAmt), getString(R.string.orderDirect)
        };
        String[] values = new String[]{
                outBank, inBank, transAmtEdit.getText().toString(), getString(R.string.innerTrans),
        };
        // The final argument is the dialog id; pressing confirm returns through onOk(1).
        dialogHelper.showChoice(getContext().getString(R.string.transConfirm), labels, values, getContext().getString(R.string.confirm), this, 1);
    }

    //决定确认按钮是否可点击
    private void updateOkButton() {
        // The conditions are checked in order and the first one that fails disables OK: a session,
        // out accounts, target accounts, a positive amount and a non-empty password.
        boolean enabled = true;
        LoginAccount currentAccount = AccountSession.getAccount(loginType);
        if (currentAccount == null) {  //无账户
            enabled = false;
        } else if (accounts == null || accounts.size() == 0) { //无转出银行
            enabled = false;
        } else if (filteredAccounts == null || filteredAccounts.size() == 0) { //无转入银行
            enabled = false;
        } else if (!NumberParser.isPositiveFloat(transAmtEdit.getText().toString())) {//转账金额必须合法
            enabled = false;
        } else {
            String outPwd = outPwdEdit.getText().toString();
            if (outPwd == null || outPwd.length() == 0) { //交易密码不为空
                enabled = false;
            }
        }
        if (enabled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }



    @Override
    public void onOk(int id) {
        switch (id) {
            case 1: {
                LoginAccount currentAccount = AccountSession.getAccount(loginType);
                // Both positions are valid indexes because each adapter was built from its list in
                // the same order.
                int outAccountIndex = outBankSpinner.getSelectedItemPosition();
                int inAccountIndex = inBankSpinner.getSelectedItemPosition();
                BankInfo outAccount = accounts.get(outAccountIndex);
                BankInfo inAccount = filteredAccounts.get(inAccountIndex);
                TransferParams params = new TransferParams();
                params.requestParams = currentAccount.sessionKey;
                params.fundId = outAccount.accountNo;
                params.accountNo = inAccount.accountNo;
                // The currency code is taken from the out account; the filter guarantees that the
                // in account has the same currency.
                params.moneyType = String.valueOf(outAccount.currency.code);
                params.codeTableKey = codeTableKey;
                params.fundPwd = outPwdEdit.getText().toString();
                params.amount = transAmtEdit.getText().toString();
                // The progress dialog opens before the login check, so the login-failure path
                // below must also dismiss it, which onInnerTransferFailure does.
                dialogHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 3);
                String loginError = LoginInfoChecker.checkLoginInfo(params.requestParams);
                if (loginError != null && loginError.length() > 0) {
                    // The login error goes through the handler's listener, which is this fragment,
                    // so it gets the same dismiss-and-alert handling as a server failure; break
                    // skips the request.
                    orderSender.listener.onInnerTransferFailure(loginError);
                    break;
                }
                // Every field of the query is taken from params, including the code table key as
                // mbzz, and orderSender receives the response.
                HttpRequest.send("innertrans",
                        "tc_mfuncno=1400&tc_sfuncno=114&" + params.requestParams + "&outfundid=" + params.fundId
                        + "&checkpwdflag=1&outpassword=" + params.fundPwd + "&moneytype=" + params.moneyType + "&infundid=" + params.accountNo
                        + "&fundeffect=" + params.amount + "&cashcheck=0&mbzz=" + params.codeTableKey, orderSender);
                break;
            }
        }
    }

    @Override
    public void onCancelPressed(int id) {

    }

    @Override
    public void onBankListLoaded(ArrayList<BankInfo> accounts) {
        // getContext() is null once the fragment is detached, so a late list result is ignored.
        if (getContext() == null) return;

        // The list is stored before the button check and before the adapter is set; the in spinner
        // is rebuilt when the out spinner reports its selection through onItemSelected.
        this.accounts = accounts;
        updateOkButton();
        String[] rows = TextFormatter.formatBankAccounts(accounts);
        if (rows == null || rows.length == 0) {
            rows = new String[]{getString(R.string.noAvailableAccount)};
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_item, rows);
        outBankSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRawResponse(ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getActivity(), errorCode);
        // Inputs are cleared only for NO_RESPONSE; after any other error code the amount and
        // password remain for another try.
        if (errorCode != null && errorCode == ErrorCode.NO_RESPONSE) {
            clearInputs();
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
    public void onInnerTransferSuccess(String outSno, String inSno) {
        dialogHelper.dismissProgress();
        // Shows the out and in serial numbers on two lines in an alert with id 2, whose onConfirm
        // clears the inputs.
        String message = getString(R.string.outSno) + outSno + "\n" + getString(R.string.inSno) + inSno;
        dialogHelper.showAlertMessageWithCode(null, message, this, 2);
    }

    @Override
    public void onInnerTransferFailure(String message) {
        dialogHelper.dismissProgress();
        // Id 0 matches no case in onConfirm, so the entered amount and password are kept after a
        // failure.
        dialogHelper.showAlertMessageWithCode(null, message, this, 0);
    }

    private void clearInputs() {
        transAmtEdit.setText("");
        outPwdEdit.setText("");
    }

    /**
     * Shared by the amount and password fields, so each keystroke re-evaluates the OK button.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            updateOkButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
}
