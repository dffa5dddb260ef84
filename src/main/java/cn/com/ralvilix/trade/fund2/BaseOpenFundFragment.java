/*
 * Drives an open-fund order form: a six-character fund code starts a detail query, the returned
 * detail fills in the name, net value hint and tips, and a positive amount enables the order
 * button. A click either asks the host for a risk suitability check, whose matching result
 * supplies a verification code, or goes straight to the subclass's submitOrder. A confirm with
 * request code 1 in onOk sends the order. OpenFundController sits between the requester and this
 * fragment and passes each of its results back through the callback methods here. Fund code, name,
 * TA code, verification code and the risk flag are shared state, and resetForm clears all of them
 * except the code whenever the code changes.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.order.FundBrief;
import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundOrderRecord;
import cn.com.ralvilix.fund.order.FundResponseHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.CodeListener;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;
import cn.com.ralvilix.widget.PlusMinusEdit;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base screen for entering a fund code and an amount and placing an open-fund order. Subclasses
 * supply the layout, requester, order building and submission. The host context must implement
 * both OpenFundDialogListener and RiskSuitabilityChecker.
 */
abstract public class BaseOpenFundFragment extends LegacyTradeFragment implements View.OnFocusChangeListener,
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, CodeListener, FundQueryCallback, FundCodeListener, OpenFundCallback, RiskCheckListener {
    /**
     * Created in initKeyboard during onCreateView and released in onDestroy.
     */
    protected KeyboardAttacher keyboard;
    /**
     * Debounces clicks on the link and order buttons before handing them to handleClick.
     */
    protected DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View view) {
            handleClick(view);
        }
    };
    /**
     * Gates the fund code watcher. It is true only while the code field has focus, so text this
     * class writes for display is not read back as a fund code.
     */
    private boolean textWatchEnabled;
    protected EditText fundCodeInput;
    protected PlusMinusEdit orderAmountEdit;
    private Button orderButton;

    private TextView linkButton;
    protected OpenFundDialogListener linkListener;
    protected DialogApi progressHelper;
    protected OpenFundController presenter;
    protected FundDetailInfo fundInfo;
    protected String taCode;
    /**
     * Raw code last typed, selected or prefilled. The input field may instead show "name code"
     * while it is unfocused.
     */
    protected String fundCode;
    protected String fundName;
    /**
     * Verification code from a passed risk check, sent with the order in onOk and cleared by
     * resetForm.
     */
    protected String verifyCode;
    protected RiskSuitabilityChecker riskChecker;
    /**
     * Taken from the fund detail. When true, checkRiskThenSubmit asks the host for a suitability
     * check first.
     */
    protected boolean needRiskCheck = false;
    protected TextView tipsText;
    protected TextView navHintText;
    //默认前项数据
    private ArrayList<QueryField> defaultData;

    private TextWatcher fundCodeWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable s) {
            // Only while enabled does an edit become the new fund code, so typing the sixth digit
            // of 000001 queries that fund.
            if (textWatchEnabled) {
                fundCode = fundCodeInput.getText().toString();
                onFundCodeChanged(fundCode);
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    public final void onCancelPressed(int requestCode) {
    }

    @Override
    public void onAttach(Context context) {
        // Both interfaces must be implemented by the host, and a failed cast is rethrown with a
        // message naming them.
        super.onAttach(context);
        try {
            linkListener = (OpenFundDialogListener) context;
            riskChecker = (RiskSuitabilityChecker) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OpenFundLinkListener, OpenFundRiskSuitablyCheckListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller registers itself as the requester's callback, so query and order results
        // reach this fragment through it.
        presenter = new OpenFundController(this, createRequester(), loginType);
        progressHelper = new DialogManager();
        if (null != getArguments()) {
            //默认前项数据
            defaultData = (ArrayList<QueryField>) getArguments().getSerializable("defaultdata");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(this.getLayoutRes(), container, false);
        fundCodeInput = (EditText) view.findViewById(R.id.fundCode);
        fundCodeInput.addTextChangedListener(fundCodeWatcher);
        fundCodeInput.setOnFocusChangeListener(this);

        orderAmountEdit = (PlusMinusEdit) view.findViewById(R.id.orderAmount);
        orderAmountEdit.setPlusMinusVisible(false);
        orderAmountEdit.getInputEdit().addTextChangedListener(amountWatcher);

        navHintText = (TextView) view.findViewById(R.id.navHintL);
        navHintText.setText(getString(R.string.openfund_fundNav));

        linkButton = (TextView) view.findViewById(R.id.linkBtn);
        linkButton.setOnClickListener(this.clickListener);

        tipsText = (TextView) view.findViewById(R.id.tips);
        // Stays hidden until a fund detail with a non-empty remark arrives.
        tipsText.setVisibility(View.GONE);

        orderButton = (Button) view.findViewById(R.id.order);
        orderButton.setOnClickListener(this.clickListener);

        // Subclass views are bound before the keyboard is attached and before refreshView runs, so
        // refreshView may use them.
        bindViews(view);
        initKeyboard();
        refreshView();
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        keyboard.release();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == fundCodeInput) {
            if (hasFocus) {
                if (fundCode != null) {
                    // The watcher is off while the raw code replaces the "name code" display, so
                    // this write starts no new query.
                    textWatchEnabled = false;
                    fundCodeInput.setText(fundCode);
                }
                // Typing is limited to six characters, the length that triggers a query.
                fundCodeInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                textWatchEnabled = true;
            } else {
                textWatchEnabled = false;
                // The filter is dropped first so that a display such as "name 000001" is not cut
                // to six characters.
                fundCodeInput.setFilters(new InputFilter[0]);
                if (fundCode != null && fundName != null) {
                    fundCodeInput.setText(fundName + " " + fundCode);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefill from the previous page happens only while logged in and only once. The list is
        // cleared after a 6-character code is taken. A code of any other length leaves it in
        // place, to be tried again on the next resume.
        if (isLoggedIn()) {
            // Recomputes the button for the state kept while the screen was paused.
            updateSubmitButton();
            //判断前页数据 处理界面数据
            if (null != defaultData && defaultData.size() > 0) {
                Map<String, QueryField> defaultDataMap = FieldMapUtil.toFieldMap(defaultData);
                QueryField fundCodeField = defaultDataMap.get(FieldKey.OF_CODE.key);
                if (fundCodeField != null) {
                    String fundCode = fundCodeField.fieldValue;
                    if (fundCode != null && fundCode.length() == 6) {
                        this.fundCode = fundCode;
                        defaultData = null;  //处理数据一次就清空
                        onFundCodeChanged(fundCode);
                    }
                }
            }
        }
    }

    protected abstract void bindViews(View view);

    @Override
    public final void onOk(int requestCode) {
        boolean sent = false;
        if (requestCode == 1) {
            FundInfo orderInfo = this.buildOrderInfo();
            LoginAccount account = AccountSession.getAccount(presenter.loginType);
            // With no account, nothing is sent and no progress is shown.
            if (account != null) {
                // 登录信息无效时提示错误，不下单
                String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                // Invalid login info is shown as a confirm message, and the order is not sent.
                if (error != null && error.length() > 0) {
                    presenter.listener.showConfirmMessage(error);
                } else {
                    presenter.requester.submitOrder(account.sessionKey, verifyCode, orderInfo);
                    sent = true;
                }
            }
            if (sent) {
                // Request code 4 is the one onCode answers by clearing the form.
                progressHelper.showProgressInFragment(this, getString(R.string.sendingOrder), 4);
            }
        }
    }

    @Override
    public void onConfirm(int requestCode) {
        // Only request code 2 clears the form. The message from showConfirmMessage uses 0, so the
        // input stays as it was.
        if (requestCode == 2) {
            clearInput();
        }
    }

    @Override
    public final void onError(ErrorCode errorCode) {
        progressHelper.dismissProgress();
        progressHelper.showError(getContext(), errorCode);
        // Only a missing response clears the form. Other errors keep the entered code and amount.
        if (errorCode == ErrorCode.NO_RESPONSE) {
            clearInput();
        }
    }

    @Override
    public final void onNavError(ErrorCode errorCode) {
        progressHelper.dismissProgress();
        progressHelper.showError(getContext(), errorCode);
        // Drops any stale net value from the hint after a failed detail query.
        navHintText.setText(getString(R.string.openfund_fundNav));
        refreshView();
    }

    @Override
    public final void showConfirmMessage(String message) {
        progressHelper.dismissProgress();
        // Code 0 makes onConfirm ignore the acknowledgement.
        progressHelper.showAlertMessageWithCode(null, message, this, 0);
    }

    @Override
    public final void showErrorMessage(String message) {
        progressHelper.dismissProgress();
        progressHelper.showShortToast(getContext(), message);
        navHintText.setText(getString(R.string.openfund_fundNav));
        refreshView();
    }

    @Override
    public void onFundInfo(FundDetailInfo fundInfo) {
        progressHelper.dismissProgress();
        this.fundInfo = fundInfo;
        this.fundName = fundInfo.name;
        this.taCode = fundInfo.taCode;
        // While the code field has focus it keeps the raw code for editing. Otherwise it shows,
        // for example, "name 000001".
        if (!fundCodeInput.hasFocus() && fundCode != null && fundName != null) {
            fundCodeInput.setText(fundName + " " + fundCode);
        }
        if (fundInfo.nav != null && fundInfo.nav.length() > 0) {
            navHintText.setText(getString(R.string.openfund_fundNav) + " " + fundInfo.nav);
        }

        String tip = fundInfo.remark;
        if (tip != null && tip.length() > 0) {
            tipsText.setText(tip);
            tipsText.setVisibility(View.VISIBLE);
        } else {
            tipsText.setText(null);
            tipsText.setVisibility(View.GONE);
        }

        // Moving focus to the amount also makes the code field switch to its "name code" display
        // through onFocusChange.
        orderAmountEdit.requestFocus();

        //基金风险信息
        needRiskCheck = fundInfo.isSdxChecked();
    }

    @Override
    public final void onFundDataLoaded(FundBrief fundInfo) {
        // Only the code is taken here. Name and TA code come from the detail query that
        // onFundCodeChanged starts.
        this.fundCode = fundInfo.code;
        onFundCodeChanged(fundCode);
    }

    @Override
    public void onFundCodeSelected(FundOrderRecord selected) {
        this.fundCode = selected.code;
        onFundCodeChanged(fundCode);
    }

    @Override
    public final void onRiskCheckResult(String corpId, String taCode,
                                        boolean isRiskChecked, String code) {
        //结果须与当前基金代码及TA代码一致
        String accountCode = this.getFundCode();
        // The result is used only when its first argument equals the current fund code and its TA
        // code equals the one from the fund detail. Any null, mismatch or failed check is dropped
        // without a message, and the order is not sent.
        if (corpId != null && accountCode != null && corpId.equals(accountCode)) {
            if (taCode != null && this.taCode != null) {
                if (taCode.equals(this.taCode)) {
                    if (isRiskChecked) {
                        this.verifyCode = code;
                        submitOrder();
                    }
                }
            }
        }
    }

    private void onFundCodeChanged(String fundCode) {
        // Every change first clears the previous fund's detail, amount and verification code, so a
        // shorter code such as "0000" just empties the form without querying.
        resetForm();
        if (fundCode != null && fundCode.length() == 6) {
            boolean querying = false;
            LoginAccount account = AccountSession.getAccount(presenter.loginType);
            if (account != null) {
                // 登录信息无效时提示错误，不查询
                String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                // Invalid login info is reported as a toast through showErrorMessage, and no query
                // is sent.
                if (error != null && error.length() > 0) {
                    presenter.listener.showErrorMessage(error);
                } else {
                    presenter.requester.queryFund(account.sessionKey, fundCode);
                    querying = true;
                }
            }
            if (querying) {
                // Any open dialog fragments are dismissed before the progress indicator is shown.
                for (android.support.v4.app.Fragment item : getFragmentManager().getFragments()) {
                    if (item instanceof android.support.v4.app.DialogFragment) {
                        ((android.support.v4.app.DialogFragment) item).dismiss();
                    }
                }
                updateSubmitButton();
                progressHelper.showProgressInActivity(getActivity(), null);
            }
        }
    }

    protected boolean isAmountValid() {
        // For example "100" or "0.5" is valid, while "", "0", "-1" or non-numeric text is not.
        return OpenFundController.isPositiveFloat(orderAmountEdit.getText().toString());
    }

    @Override
    public void showRiskTip(String riskTip) {
    }

    /**
     * fundCode itself is kept, which is why clearInput sets it to null separately.
     */
    public void resetForm() {
        this.fundName = null;
        this.taCode = null;
        needRiskCheck = false;
        this.verifyCode = null;
        this.fundInfo = null;
        //清理基金代码输入框后状态更新
        navHintText.setText(getString(R.string.openfund_fundNav));
        orderAmountEdit.clear();
        tipsText.setVisibility(View.GONE);
        refreshView();
    }

    protected final void updateSubmitButton() {
        // Needs both a six-character code and an amount above zero. Amount edits, code changes and
        // onResume call this.
        this.orderButton.setEnabled(fundCode != null && fundCode.length() == 6 && isAmountValid());
    }

    final private TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public final void afterTextChanged(Editable editable) {
            updateSubmitButton();
        }

        @Override
        public final void beforeTextChanged(CharSequence charSequence, int start, int count,
                                            int after) {
        }

        @Override
        public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
    };

    protected void handleClick(View v) {
        if (v == linkButton) {
            onLinkClicked();
            return;
        }

        if (v == orderButton) {
            onSubmit();
            return;
        }
    }

    abstract protected void onLinkClicked();

    abstract protected FundResponseHandler createRequester();

    abstract protected String getAccountCode();

    /**
     * 布局文件
     */
    abstract protected int getLayoutRes();

    abstract public void submitOrder();

    abstract public FundInfo buildOrderInfo();

    /**
     * 界面刷新
     */
    abstract public void refreshView();

    /**
     * check 风险提示
     */
    protected void onSubmit() {
        // keyboard is null only before initKeyboard has run.
        if (keyboard != null) {
            keyboard.hideKeyboard();
        }
        checkRiskThenSubmit();
    }

    /**
     * 获取 证券代码
     */
    protected String getFundCode() {
        return fundCode;
    }

    protected final void checkRiskThenSubmit() {
        String accountCode = getAccountCode();
        // A risk check is requested only when the fund needs one and the subclass supplies a
        // non-empty account code. Otherwise the order goes straight to submitOrder.
        if (needRiskCheck && null != accountCode && accountCode.length() > 0) {
            // The host answers through onRiskCheckResult with this fragment as listener.
            riskChecker.checkRiskSuitability(AccountSession.getAccount(loginType), accountCode, getFundCode(), taCode, this);
        } else {
            submitOrder();
        }
    }

    protected void initKeyboard() {
        // When the view is created again, the earlier keyboard is released before a new one is
        // attached.
        if (keyboard != null) {
            keyboard.release();
        }
        keyboard = new KeyboardAttacher(getActivity());
        // The code field gets a numeric code keyboard and the amount field a price keyboard, and
        // each attach call names the other field.
        keyboard.attach(getActivity(), this.fundCodeInput, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, orderAmountEdit.getInputEdit(),true);
        keyboard.attach(getActivity(), orderAmountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, fundCodeInput, null,true);
    }

    protected void clearInput() {
        // The code is cleared here because resetForm leaves fundCode untouched.
        this.fundCode = null;
        resetForm();
        fundCodeInput.setText(null);
        fundCodeInput.requestFocus();
        keyboard.hideKeyboard();
    }

    @Override
    final public void onCode(int requestCode) {
        switch (requestCode) {
            // Code 4 is the request code given to the order progress in onOk.
            case 4: {
                clearInput();
                break;
            }
        }
    }
}
