/*
 * Lets the user move money between a bank account and the securities account. onResume gets the
 * bank list from BankListCache, either from its cache or by loading it, and onBankListLoaded fills
 * the spinner. The selected bank then decides, through updateBankInputs, which password fields
 * show and how the soft keyboards chain. A shared text watcher and updateConfirmButton keep OK
 * enabled only for complete input. OK opens a confirm dialog with code 1, and onOk(1) builds the
 * transfer query and sends it with orderSender. onViewCreated must run initViews before
 * initHandlersAndKeyboard, because the latter uses the views found by the former.
 */
package cn.com.ralvilix.trade.moneytrans;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import cn.com.ralvilix.fund.trade.transfer.PendingTransfer;
import cn.com.ralvilix.fund.trade.transfer.TransferHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.NumberParser;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public class BankTransferFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener,
        MessageDialogFragment.ConfirmListener, CodeListener, BankListCache.BankListCallback, TransferHandler.TransferListener {
    /**
     * Bank accounts from the last onBankListLoaded, in spinner order, so a spinner position
     * indexes straight into this list; null until the first load arrives.
     */
    protected ArrayList<BankInfo> accounts;
    protected View rootView;
    protected Spinner bankSpinner;
    protected EditText amountEdit;
    protected LinearLayout bankPassLayout;
    protected TextView fundPwdLabel;
    protected EditText bankPassEdit;
    protected LinearLayout moneyPassLayout;
    protected EditText moneyPassEdit;
    protected TextView availMoneyView;
    protected Button okButton;
    protected BankListCache accountQuery;
    protected TransferHandler orderSender;
    /**
     * Checked in onCreate to be 0 or 1; a value of 1 switches the bank list query to tranType "2"
     * and switches the confirm dialog to the outward labels.
     */
    protected int transType;
    /**
     * Made fresh each time initHandlersAndKeyboard runs, so a recreated view gets a new table.
     */
    private String codeTable;
    protected DialogApi dialogHelper = new DialogManager();
    protected KeyboardAttacher keyboard;
    /**
     * Shared by the amount field and both password fields, so every edit in any of them rechecks
     * the OK button at once.
     */
    protected TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateConfirmButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Clears all three inputs, then reapplies the selected bank's password layout and the button
     * state. It runs after the success alert is confirmed (code 3), on onCode(2), and on a
     * NO_RESPONSE error.
     */
    private void resetInput() {
        this.amountEdit.setText("");
        this.moneyPassEdit.setText("");
        this.bankPassEdit.setText("");
        this.updateBankInputs(this.bankSpinner.getSelectedItemPosition());
        this.updateConfirmButton();
    }

    @Override
    public final void onBankListLoaded(ArrayList<BankInfo> banks) {
        // A callback that arrives when there is no context is dropped, because building the
        // adapter needs one.
        if (getContext() == null) {
            return;
        }
        // accounts is set before the button check so that the check sees the new list.
        this.accounts = banks;
        this.updateConfirmButton();
        String[] orderItems = TextFormatter.formatBankAccounts(banks);
        // An empty list still gets one placeholder row so the spinner is not blank; accounts stays
        // empty, so OK stays off and updateBankInputs changes nothing.
        if (orderItems == null || orderItems.length == 0) {
            orderItems = new String[]{this.getString(R.string.noAvailableAccount)};
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(this.getContext(), R.layout.spinner_item, orderItems);
        this.bankSpinner.setAdapter(arrayAdapter);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        arrayAdapter.notifyDataSetChanged();
    }

    public final void showError(ErrorCode errorCode) {
        this.dialogHelper.showError(this.getActivity(), errorCode);
    }

    @Override
    public final void onRawResponse(ErrorCode errorCode) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showError(this.getContext(), errorCode);
        // The progress dialog is closed and the error shown for every code; only NO_RESPONSE also
        // clears the form, and a null code skips the reset.
        if (errorCode == null || errorCode != ErrorCode.NO_RESPONSE) {
            return;
        }
        this.resetInput();
    }

    @Override
    public final void onConfirm(int code) {
        // Code 3 is the code onTransferSuccess gives its alert, so confirming the success message
        // clears the form; the failure alert uses 0 and leaves the input in place.
        switch (code) {
            case 3:
                this.resetInput();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onFailure(String message) {
        this.dialogHelper.showShortToast(this.getActivity(), message);
    }

    @Override
    public final void onOk(int code) {
        switch (code) {
            // Code 1 comes from showConfirmDialog, so this runs after the user confirms. Indexing
            // accounts by spinner position relies on OK being enabled only when accounts is
            // non-empty.
            case 1: {
                LoginAccount loginAccount = AccountSession.getAccount(this.loginType);
                if (loginAccount != null) {
                    BankInfo bankInfo = this.accounts.get(this.bankSpinner.getSelectedItemPosition());
                    PendingTransfer transfer = new PendingTransfer();
                    transfer.bankCode = bankInfo.id;
                    transfer.moneyType = String.valueOf(bankInfo.currency.code);
                    transfer.loginInfo = loginAccount;
                    transfer.amount = this.amountEdit.getText().toString();
                    transfer.fundId = bankInfo.accountNo;
                    transfer.tranType = bankInfo.fundCompany;
                    // A password is taken only from a field that is visible, so
                    // hidden leftovers are never sent.
                    if (this.bankPassLayout.getVisibility() == View.VISIBLE) {
                        transfer.password = this.bankPassEdit.getText().toString();
                    }
                    if (this.moneyPassLayout.getVisibility() == View.VISIBLE) {
                        transfer.fundPwd = this.moneyPassEdit.getText().toString();
                    }
                    // The same table that was given to the password keyboards in
                    // initHandlersAndKeyboard goes out as mbzz.
                    transfer.codeTable = this.codeTable;
                    // The progress dialog carries code 2, the same code onCode answers with
                    // resetInput.
                    this.dialogHelper.showProgressInFragment(this, this.getString(R.string.sendingOrder), 2);
                    // Failures found before sending are reported through orderSender's listener
                    // rather than shown here.
                    if (transfer.loginInfo == null) {
                        orderSender.listener.onTransferFailure("没有登录信息");
                        break;
                    }
                    String error = LoginInfoChecker.checkLoginInfo(transfer.loginInfo.sessionKey);
                    if (error != null && error.length() > 0) {
                        orderSender.listener.onTransferFailure(error);
                        break;
                    }
                    // build the transfer request query
                    StringBuilder stringBuilder = new StringBuilder();
                    // The login type picks the function numbers: common logins use sub-function 21
                    // and credit logins use 530. Any other type reports failure and returns
                    // without sending.
                    switch (transfer.loginInfo.loginType) {
                        case LOGIN_TYPE_COMMON:
                            stringBuilder.append("tc_mfuncno=1400&tc_sfuncno=21");
                            break;
                        case LOGIN_TYPE_CREDIT:
                            stringBuilder.append("tc_mfuncno=1400&tc_sfuncno=530");
                            break;
                        default:
                            orderSender.listener.onTransferFailure("没有登录信息");
                            return;
                    }
                    String accountParams = QueryStrings.setParam(transfer.loginInfo.sessionKey, "fundid", transfer.fundId);
                    stringBuilder.append("&").append(accountParams);
                    stringBuilder.append("&moneytype=").append(transfer.moneyType);
                    // Each password parameter is left out when empty, which is always the case for
                    // a field that was hidden; the other parameters are always sent, in this
                    // order. For a bank needing only a bank password the query reads
                    // ...&moneytype=..&bankcode=..&bankpwd=..&banktrantype=..&tranamt=..&mbzz=..
                    if (transfer.fundPwd != null && transfer.fundPwd.length() > 0) {
                        stringBuilder.append("&fundpwd=").append(transfer.fundPwd);
                    }
                    stringBuilder.append("&bankcode=").append(transfer.bankCode);
                    if (transfer.password != null && transfer.password.length() > 0) {
                        stringBuilder.append("&bankpwd=").append(transfer.password);
                    }
                    stringBuilder.append("&banktrantype=").append(transfer.tranType);
                    stringBuilder.append("&tranamt=").append(transfer.amount);
                    stringBuilder.append("&mbzz=").append(transfer.codeTable);
                    HttpRequest.send("trans", stringBuilder.toString(), orderSender);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void onCancelPressed(int code) {
    }

    @Override
    public final void onTransferSuccess(String message) {
        // The server message is appended to the transOrderedTip text, and code 3 makes confirming
        // this alert reset the form through onConfirm.
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showAlertMessageWithCode(null, this.getString(R.string.transOrderedTip) + message, this, 3);
    }

    @Override
    public final void onTransferFailure(String message) {
        this.dialogHelper.dismissProgress();
        this.dialogHelper.showAlertMessageWithCode(null, message, this, 0);
    }

    @Override
    public final void onCode(int code) {
        switch (code) {
            case 2:
                this.resetInput();
                break;
            default:
                break;
        }
    }

    /**
     * Enabled only when a login exists for loginType, at least one bank account is loaded, the
     * amount parses as a positive float, and each visible password field is non-empty. Amount
     * "100" with a visible but empty bank password disables OK; the same input with the bank
     * password hidden enables it.
     */
    protected final void updateConfirmButton() {
        LoginAccount loginAccount = AccountSession.getAccount(this.loginType);
        boolean enabled = false;
        if (loginAccount != null && this.accounts != null && this.accounts.size() != 0
                && NumberParser.isPositiveFloat(this.amountEdit.getText().toString())) {
            enabled = !(this.bankPassLayout.getVisibility() == View.VISIBLE && this.bankPassEdit.getText().toString().length() == 0)
                    && !(this.moneyPassLayout.getVisibility() == View.VISIBLE && this.moneyPassEdit.getText().toString().length() == 0);
        }
        if (enabled) {
            this.okButton.setEnabled(true);
            return;
        }
        this.okButton.setEnabled(false);
    }

    /**
     * Looks up every view and wires its listeners, and must run before initHandlersAndKeyboard and
     * updateBankInputs, which use these fields. The debounced OK listener opens the confirm dialog
     * instead of sending directly.
     */
    protected void initViews() {
        this.bankSpinner = (Spinner) this.rootView.findViewById(R.id.bankSp);
        this.amountEdit = (EditText) this.rootView.findViewById(R.id.moneyEt);
        this.amountEdit.addTextChangedListener(this.textWatcher);
        this.bankPassLayout = (LinearLayout) this.rootView.findViewById(R.id.bankPassLL);
        this.bankPassEdit = (EditText) this.rootView.findViewById(R.id.bankPassEt);
        this.bankPassEdit.addTextChangedListener(this.textWatcher);
        this.moneyPassLayout = (LinearLayout) this.rootView.findViewById(R.id.moneyPassLL);
        this.moneyPassEdit = (EditText) this.rootView.findViewById(R.id.moneyPassEt);
        this.moneyPassEdit.addTextChangedListener(this.textWatcher);
        this.fundPwdLabel = (TextView) this.rootView.findViewById(R.id.moneyPassLabel);
        this.availMoneyView = (TextView) this.rootView.findViewById(R.id.availMoneyTv);
        this.okButton = (Button) this.rootView.findViewById(R.id.okBut);
        this.okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View view) {
                BankTransferFragment.this.showConfirmDialog();
            }
        });
        // Each spinner selection reshapes the password fields and keyboard chain for that bank.
        this.bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                BankTransferFragment.this.updateBankInputs(position);
            }

            @Override
            public final void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * position indexes accounts directly. With no accounts or a null entry nothing changes, so the
     * earlier visibility states remain.
     */
    protected void updateBankInputs(int position) {
        if (this.accounts != null && this.accounts.size() != 0) {
            BankInfo bankInfo = this.accounts.get(position);
            if (bankInfo != null) {
                if (bankInfo.bankPwdRequired) {
                    this.bankPassLayout.setVisibility(View.VISIBLE);
                } else {
                    this.bankPassLayout.setVisibility(View.GONE);
                }
                // fundPwdRequired "1" or "3" shows the field as the fund password and "2" as the
                // trade password; any other value, null included, hides it.
                if (bankInfo.fundPwdRequired != null && (bankInfo.fundPwdRequired.equals("1") || bankInfo.fundPwdRequired.equals("3"))) {
                    this.moneyPassLayout.setVisibility(View.VISIBLE);
                    this.fundPwdLabel.setText(getString(R.string.fundPwd));
                    this.moneyPassEdit.setHint(getString(R.string.inputFundPwdTip));
                } else if (bankInfo.fundPwdRequired != null && bankInfo.fundPwdRequired.equals("2")) {
                    this.moneyPassLayout.setVisibility(View.VISIBLE);
                    this.moneyPassEdit.setHint(getString(R.string.inputTradePwdTip));
                    this.fundPwdLabel.setText(getString(R.string.tradePwd));
                } else {
                    this.moneyPassLayout.setVisibility(View.GONE);
                }
                // Uses the same three codes as above, so needsMoneyPass is true exactly when
                // moneyPassLayout was just made visible.
                boolean needsMoneyPass = bankInfo.fundPwdRequired != null
                        && (bankInfo.fundPwdRequired.equals("1") || bankInfo.fundPwdRequired.equals("2") || bankInfo.fundPwdRequired.equals("3"));
                // chain the soft keyboards through the visible inputs
                EditText afterAmount;
                // The order is amount, then money password, then bank password, skipping hidden
                // fields. With both passwords required, amount leads to money, money (after
                // amount) leads to bank, and bank (after money) ends the chain. With only the bank
                // password required, amount leads to bank and bank follows amount.
                if (needsMoneyPass) {
                    afterAmount = this.moneyPassEdit;
                } else if (bankInfo.bankPwdRequired) {
                    afterAmount = this.bankPassEdit;
                } else {
                    afterAmount = null;
                }
                // With no password at all, the amount keyboard keeps the chain set up in
                // initHandlersAndKeyboard.
                if (afterAmount != null) {
                    this.keyboard.attach(getActivity(), this.amountEdit, KeyboardType.KEYBOARD_TYPE_PRICE, null, afterAmount, true);
                }
                if (needsMoneyPass) {
                    EditText afterMoneyPass = bankInfo.bankPwdRequired ? this.bankPassEdit : null;
                    this.keyboard.attach(getActivity(), this.moneyPassEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, this.amountEdit, afterMoneyPass,
                            false);
                }
                if (bankInfo.bankPwdRequired) {
                    EditText beforeBankPass = needsMoneyPass ? this.moneyPassEdit : this.amountEdit;
                    this.keyboard.attach(getActivity(), this.bankPassEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, beforeBankPass, null, false);
                }
                // The visible fields just changed, so the OK rule is checked again.
                this.updateConfirmButton();
            }
        }
    }

    /**
     * Creates the bank list cache handle, a transfer handler that reports back to this fragment,
     * and the keyboard. The amount keyboard starts with no neighbours until a bank is selected.
     * Both password fields get masking and the same key hint derived from codeTable.
     */
    protected void initHandlersAndKeyboard() {
        this.accountQuery = BankListCache.getInstance();
        this.orderSender = new TransferHandler(this);
        this.keyboard = new KeyboardAttacher(getActivity());
        this.keyboard.attach(getActivity(), this.amountEdit, KeyboardType.KEYBOARD_TYPE_PRICE, null, null, true);
        this.bankPassEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());
        this.moneyPassEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());
        this.codeTable = CodeTableUtil.generateSeedTable();
        String keyTable = CodeTableUtil.genCodeTable(this.codeTable);
        this.keyboard.setHint(keyTable, this.bankPassEdit);
        this.keyboard.setHint(keyTable, this.moneyPassEdit);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // initViews must come first because initHandlersAndKeyboard attaches keyboards to the
        // views it finds; the final check sets OK to match the current data.
        this.initViews();
        this.initHandlersAndKeyboard();
        this.updateConfirmButton();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.moneytrans_yz_fragment, viewGroup, false);
        return this.rootView;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing transType argument yields -1 and throws, and any value other than 0 or 1 also
        // throws. With no arguments bundle at all, transType keeps its default 0 and passes.
        if (getArguments() != null) {
            this.transType = getArguments().getInt("transType", -1);
        }
        if (this.transType == -1) {
            throw new NullPointerException("没有传递转账类型参数");
        }
        if (this.transType == 0 || this.transType == 1) return;
        throw new NullPointerException("转账类型参数传递错误");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Relies on onViewCreated having created keyboard; releaseKeyboard is the null-checked
        // form.
        this.keyboard.release();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Without a login nothing is fetched. transType 0 asks for bank list type "1" and
        // transType 1 asks for "2".
        LoginAccount loginAccount = AccountSession.getAccount(this.loginType);
        if (loginAccount == null) {
            return;
        }
        String tranType = "1";
        if (this.transType == 1) {
            tranType = "2";
        }
        this.accountQuery.bankListCallback = this;
        BankListCache bankListCache = this.accountQuery;
        String accountId = loginAccount.accountId;
        if (loginAccount == null || loginAccount.loginType == null) return;
        String cacheKey = BankListCache.buildCacheKey(accountId, loginAccount.loginType);
        // A cached list for this account and login type is delivered at once, and the callback is
        // cleared so it fires only once. Otherwise the type is stored in fundCompany and loadBanks
        // runs with the callback still set.
        if (BankListCache.cache.containsKey(cacheKey)) {
            if (bankListCache.bankListCallback == null) return;
            ArrayList<BankInfo> banks = BankListCache.getBanksByTranType(accountId, tranType, loginAccount.loginType);
            bankListCache.bankListCallback.onBankListLoaded(banks);
            bankListCache.bankListCallback = null;
            return;
        }
        bankListCache.fundCompany = tranType;
        bankListCache.loadBanks(accountId, loginAccount);
    }

    public final void releaseKeyboard() {
        if (this.keyboard == null) return;
        this.keyboard.release();
    }

    /**
     * Builds three label/value rows: bank, amount and direction. The bank label gets a trailing
     * full-width space, and the bank value is the formatted text shown in the spinner. transType 1
     * switches the amount label to outTransAmt and the direction to security2bank. Code 1 sends
     * the confirmation to onOk.
     */
    protected final void showConfirmDialog() {
        String bankName = this.bankSpinner.getSelectedItem().toString();
        String[] labels = new String[3];
        String[] values = new String[3];
        labels[0] = this.getString(R.string.bank) + "　";
        values[0] = bankName;
        labels[1] = this.getString(R.string.transAmt);
        if (this.transType == 1) {
            labels[1] = this.getString(R.string.outTransAmt);
        }
        values[1] = this.amountEdit.getText().toString();
        labels[2] = this.getString(R.string.orderDirect);
        values[2] = this.getString(R.string.bank2security);
        if (this.transType == 1) {
            values[2] = this.getContext().getString(R.string.security2bank);
        }
        String title = this.getContext().getString(R.string.transConfirm);
        String confirmText = this.getContext().getString(R.string.confirm);
        this.dialogHelper.showChoice(title, labels, values, confirmText, this, 1);
    }

}
