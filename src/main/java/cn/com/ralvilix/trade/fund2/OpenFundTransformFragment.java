/*
 * Fund conversion form: the user picks an out fund in the inherited fundCodeInput and an in fund
 * in fundInCodeEdit, enters a lot count and submits. onFundInfo receives the out fund's name,
 * taCode, NAV, available lots and remark, then moves focus to the in-code field. Typing there
 * while codeWatching is on, or picking a record through onFundCodeSelected, calls queryFundNav.
 * The FundCallback methods onDataLoaded, onDataFailure and onDataError then handle the in-fund
 * lookup's outcome. Focus changes switch the in field between editing the bare six-character code
 * and showing "name code". submitOrder opens a confirmation listing both funds and the lot count.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.order.FundConversionOrder;
import cn.com.ralvilix.fund.order.FundInfo;
import cn.com.ralvilix.fund.order.FundDetailInfo;
import cn.com.ralvilix.fund.order.FundOrderRecord;
import cn.com.ralvilix.fund.order.FundResponseHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.widget.RiskSdxLayout;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public final class OpenFundTransformFragment extends BaseOpenFundFragment implements FundCallback {
    private TextView tipTextView;
    private TextView fundHintLabel;
    private EditText fundInCodeEdit;
    private TextView inNavLabel;
    private TextView inTipsView;
    private TextView inLinkButton;
    private RiskSdxLayout riskSdxLayout;
    private FundDataPresenter dataPresenter;
    /**
     * inFundCode is the bare code that was typed or selected; inFundName is set only after a
     * lookup returns and is cleared by each new query. The "name code" display needs both.
     */
    private String inFundCode, inFundName;
    /**
     * True only while fundInCodeEdit has focus. This keeps display-only setText calls, for example
     * the blur that writes "name code", from starting another lookup.
     */
    private boolean codeWatching;
    private TextWatcher codeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (codeWatching) {
                inFundCode = fundInCodeEdit.getText().toString();
                inTipsView.setText("");
                inTipsView.setVisibility(View.GONE);
                riskSdxLayout.clearRisk();
                // onFundInfo hides tipsText while an out-fund remark is shown in inTipsView;
                // clearing inTipsView here brings tipsText back when it has content.
                if (tipsText.getText().length() > 0) {
                    tipsText.setVisibility(View.VISIBLE);
                }
                // Runs on every edit, but queryFundNav sends a request only once exactly six
                // characters are present.
                queryFundNav(inFundCode);
            }
        }
    };

    /**
     * Resets the NAV label and inFundName before anything else, so a code of the wrong length
     * leaves no stale name behind. A request goes out only for a logged-in account whose session
     * key passes LoginInfoChecker; a checker message goes to dataPresenter's callback instead.
     */
    private void queryFundNav(String fundCode) {
        inNavLabel.setText(getString(R.string.openfund_fundNav));
        inFundName = null;
        // A code such as "00001" (five characters) only resets the label and name; no request and
        // no progress indicator follow.
        if (fundCode != null && fundCode.length() == 6) {
            LoginAccount account = AccountSession.getAccount(dataPresenter.request);
            boolean requested;
            if (account == null) {
                requested = false;
            } else {
                String checkError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                if (checkError != null && checkError.length() > 0) {
                    dataPresenter.target.onDataError(checkError);
                    requested = false;
                } else {
                    // The session key is appended as its own query-string segment, and count=1
                    // asks about the single code in ofcodes.
                    HttpRequest.sendRequest("fundtransquery",
                            "tc_mfuncno=1400&tc_sfuncno=1641&" + account.sessionKey + "&count=1&ofcodes=" + fundCode,
                            dataPresenter.dataModel);
                    requested = true;
                }
            }
            if (requested) {
                // close any open dialogs before showing the loading indicator
                for (android.support.v4.app.Fragment o : getFragmentManager().getFragments()) {
                    if (o instanceof android.support.v4.app.DialogFragment) {
                        ((android.support.v4.app.DialogFragment) o).dismiss();
                    }
                }
                // The submit button is refreshed here while inFundName is null again, before the
                // loading indicator appears.
                updateSubmitButton();
                progressHelper.showProgressInActivity(getActivity(), null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-runs the inherited presenter, so returning to the screen refreshes the
        // out-fund side.
        presenter.refresh();
    }

    @Override
    protected String getAccountCode() {
        return "3";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.openfund_transform_fragment;
    }

    @Override
    protected void bindViews(View mainView) {
        tipTextView = (TextView) mainView.findViewById(R.id.tipText);
        // Stays hidden until showRiskTip receives a non-empty remark.
        tipTextView.setVisibility(View.GONE);
        fundHintLabel = (TextView) mainView.findViewById(R.id.fundHintL);
        fundInCodeEdit = (EditText) mainView.findViewById(R.id.fundInCode);
        fundInCodeEdit.addTextChangedListener(codeWatcher);
        // This fragment is the focus listener, so onFocusChange below controls the length filter,
        // the watcher and the "name code" display.
        fundInCodeEdit.setOnFocusChangeListener(this);
        inNavLabel = (TextView) mainView.findViewById(R.id.inNavHintL);
        inNavLabel.setText(getString(R.string.openfund_fundNav));
        inTipsView = (TextView) mainView.findViewById(R.id.inTips);
        inTipsView.setVisibility(View.GONE);
        inLinkButton = (TextView) mainView.findViewById(R.id.inLinkBtn);
        inLinkButton.setOnClickListener(clickListener);
        riskSdxLayout = (RiskSdxLayout) mainView.findViewById(R.id.riskSdxLL);
        riskSdxLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initKeyboard() {
        keyboard = new KeyboardAttacher(getActivity());
        // Chains the three fields in order (out code, in code, amount); each attach names its
        // neighbours, and the first and last pass null on their open ends.
        keyboard.attach(getActivity(), fundCodeInput, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null, fundInCodeEdit, true);
        keyboard.attach(getActivity(), fundInCodeEdit, KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, fundCodeInput, orderAmountEdit.getInputEdit(), true);
        keyboard.attach(getActivity(), orderAmountEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, fundInCodeEdit, null, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate and reused by every queryFundNav call.
        dataPresenter = new FundDataPresenter(this, loginType);
    }

    @Override
    protected void handleClick(View v) {
        super.handleClick(v);
        // The in-fund list depends on the out fund. Without a six-character out code it shows
        // alert 5; otherwise it asks the dialog listener for ROLLINLIST using taCode.
        if (v == inLinkButton) {
            if (fundCode == null || fundCode.length() != 6) {
                progressHelper.showAlertMessageWithCode(null, getString(R.string.openfund_transInAlert), this, 5);
            } else {
                linkListener.onDialogConfirm(FundListType.ROLLINLIST, taCode);
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        if (v == fundInCodeEdit) {
            if (hasFocus) {
                // Focusing the in field before a valid out code exists shows alert 5, whose
                // confirmation in onConfirm moves focus back to the out-code field. The early
                // return leaves codeWatching off.
                if (fundCode == null || fundCode.length() != 6) {
                    progressHelper.showAlertMessageWithCode(null, getString(R.string.openfund_transInAlert), this, 5);
                    return;
                }
                // The watcher is switched off first, so replacing the "name code" text with the
                // bare code does not trigger another lookup.
                if (inFundCode != null) {
                    codeWatching = false;
                    fundInCodeEdit.setText(inFundCode);
                }
                // The six-character limit applies only while editing. It is removed on blur
                // because an InputFilter also limits setText, which would cut the longer "name
                // code" text.
                fundInCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                codeWatching = true;
            } else {
                codeWatching = false;
                fundInCodeEdit.setFilters(new InputFilter[0]);
                if (inFundCode != null && inFundName != null) {
                    fundInCodeEdit.setText(inFundName + " " + inFundCode);
                }
            }
        }
    }

    @Override
    protected void onLinkClicked() {
        linkListener.onDialogCancel();
    }

    @Override
    public void onDataLoaded(FundDetailInfo fundInfo) {
        progressHelper.dismissProgress();
        // The name is stored even when focus is still in the field; the blur branch of
        // onFocusChange then shows "name code".
        inFundName = fundInfo.name;
        if (!fundInCodeEdit.hasFocus() && inFundCode != null && inFundName != null) {
            fundInCodeEdit.setText(inFundName + " " + inFundCode);
        }
        if (fundInfo.nav != null && fundInfo.nav.length() > 0) {
            inNavLabel.setText(getString(R.string.openfund_fundNav) + " " + fundInfo.nav);
        }
        riskSdxLayout.bindRiskInfo(fundInfo);
        // Moving focus to the amount field blurs the in-code field, which turns the watcher off
        // and triggers its "name code" display.
        orderAmountEdit.requestFocus();
        // Whether the later order needs a risk check follows the returned fund's isSdxChecked
        // flag.
        needRiskCheck = fundInfo.isSdxChecked();
    }

    @Override
    public void onDataFailure(com.net.task.ErrorCode error) {
        progressHelper.dismissProgress();
        progressHelper.showError(getContext(), error);
        // Resets the NAV label so a failed lookup leaves no value from an earlier fund on screen.
        inNavLabel.setText(getString(R.string.openfund_fundNav));
    }

    @Override
    public void onDataError(String error) {
        progressHelper.dismissProgress();
        progressHelper.showAlertMessageWithCode(null, error, this, 0);
        inNavLabel.setText(getString(R.string.openfund_fundNav));
    }

    @Override
    public void showRiskTip(String remark) {
        if (remark != null && remark.length() > 0 && tipTextView != null) {
            tipTextView.setVisibility(View.VISIBLE);
            tipTextView.setText(remark);
        }
    }

    @Override
    protected boolean isAmountValid() {
        // An order also needs a six-character in code, besides whatever the base class checks.
        return super.isAmountValid() && inFundCode != null && inFundCode.length() == 6;
    }

    @Override
    public void submitOrder() {
        Context context = getContext();
        String transOutCode = context.getString(R.string.transOutCode);
        String transOutName = context.getString(R.string.transOutName);
        String transInCode = context.getString(R.string.transInCode);
        String transInName = context.getString(R.string.transInName);
        String transLot = context.getString(R.string.transLot);
        String[] keys = new String[]{transOutCode, transOutName, transInCode, transInName, transLot};
        // The values line up with the keys by position; inFundName is null if the in-fund lookup
        // has not succeeded.
        String[] values = new String[]{fundCode, fundName, inFundCode, inFundName, orderAmountEdit.getText().toString()};
        String title = context.getString(R.string.confirmTrans);
        String button = context.getString(R.string.transCommit);
        // Dialog id 1 identifies this confirmation when the choice dialog reports back.
        progressHelper.showChoice(title, keys, values, button, this, 1);
    }

    @Override
    protected FundResponseHandler createRequester() {
        return new FundConversionOrder();
    }

    @Override
    public FundInfo buildOrderInfo() {
        FundInfo params = new FundInfo();
        params.fundCode = fundCode;
        params.endDate = inFundCode;
        params.taCode = taCode;
        params.bankAccount = orderAmountEdit.getText().toString();
        return params;
    }

    @Override
    public void showToast(String toast) {
        progressHelper.dismissProgress();
        // Alert id 2 tells onConfirm this message follows a submitted conversion.
        progressHelper.showAlertMessageWithCode(null, getString(R.string.transCommitTip) + toast + "。", this, 2);
    }

    @Override
    public void resetForm() {
        // After the base reset, also clears the in-fund state; setText(null) only queries again if
        // the field still has focus, and an empty code merely resets the label.
        super.resetForm();
        riskSdxLayout.clearRisk();
        inFundCode = null;
        inFundName = null;
        inNavLabel.setText(getString(R.string.openfund_fundNav));
        fundInCodeEdit.setText(null);
    }

    @Override
    public void refreshView() {
        // Resets the available-lots label to its bare text, without a figure.
        fundHintLabel.setText(getString(R.string.openfund_outLotAvl));
    }

    @Override
    public void onConfirm(int dlgId) {
        super.onConfirm(dlgId);
        // Id 5 is the out-fund-required alert from handleClick and onFocusChange, so confirming it
        // sends the user back to the out-code field.
        if (dlgId == 5) {
            fundCodeInput.requestFocus();
        }
    }

    @Override
    public void onFundInfo(FundDetailInfo fundData) {
        progressHelper.dismissProgress();
        // These fields describe the out fund; taCode is later sent as the in-fund list's key and
        // in buildOrderInfo.
        fundName = fundData.name;
        taCode = fundData.taCode;
        if (!fundCodeInput.hasFocus() && fundCode != null && fundName != null) {
            fundCodeInput.setText(fundName + " " + fundCode);
        }
        if (fundData.nav != null && fundData.nav.length() > 0) {
            navHintText.setText(getString(R.string.openfund_fundNav) + " " + fundData.nav);
        }
        if (fundData.available != null && fundData.available.length() > 0) {
            fundHintLabel.setText(getString(R.string.openfund_outLotAvl) + " " + fundData.available);
        }
        String remark = fundData.remark;
        if (remark != null && remark.length() > 0) {
            inTipsView.setText(remark);
            inTipsView.setVisibility(View.VISIBLE);
            // The out fund's remark takes over the tips area, so the generic tipsText is hidden
            // while it is shown.
            if (tipsText.getText().length() > 0) {
                tipsText.setVisibility(View.GONE);
            }
        } else {
            inTipsView.setText("");
            inTipsView.setVisibility(View.GONE);
        }
        // Focusing the in field runs the out-code check in onFocusChange, which now passes when
        // fundCode has six characters.
        fundInCodeEdit.requestFocus();
    }

    @Override
    public void onFundCodeSelected(FundOrderRecord record) {
        // Sets the code directly and queries it; the field text is written later by onDataLoaded
        // or on blur, once the name is known.
        inFundCode = record.code;
        queryFundNav(inFundCode);
    }

    @Override
    protected String getFundCode() {
        // Returns the in-fund code, not the out-fund code, to the base class.
        return inFundCode;
    }
}
