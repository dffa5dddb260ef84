/*
 * Lets the user enter a new cost price for a held fund and submit it as a reset order. The fund's
 * fields arrive as a list under the "data" argument; onViewCreated fills the name and reference
 * cost from them and prefills the price editor. Tapping confirm shows a choice dialog with request
 * code 1, and onOk for that code builds the request from the fund fields and typed price and sends
 * it with resetPresenter. The fragment implements FundOperationCallback, whose onSuccess, onError
 * and onResult handle the outcome; success shows an alert with code 2, and confirming it tells the
 * host through FundResetListener.
 */
package cn.com.ralvilix.trade.fund2;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.fund.order.FundOperationListener;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.PlusMinusEdit;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.ArrayList;
import java.util.Map;

public final class FundResetFragment extends TradeBaseFragment implements TextWatcher, View.OnClickListener,
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener,
        FundOperationListener.FundOperationCallback {

    private DialogApi dialogHelper = new DialogManager();
    private RefreshThrottle netChecker = new RefreshThrottle();

    private TextView fundNameView;
    private TextView costView;
    private PlusMinusEdit priceEdit;
    private View confirmView;

    private KeyboardAttacher keyboard;
    private FundResetListener resetListener;
    private LegacyTradeFragment.LegacyResumeListener pageListener;
    private ArrayList<QueryField> fundList;

    private FundOperationListener resetPresenter;

    /**
     * Returns the value stored under key.key, or an empty string when the map or key is null or
     * the key is absent; a present field with a null value still yields null.
     */
    private static String findValue(Map<String, QueryField> fieldMap, FieldKey key) {
        if (fieldMap == null || key == null || !fieldMap.containsKey(key.key)) {
            return "";
        }
        return fieldMap.get(key.key).fieldValue;
    }

    @Override
    public void onOk(int code) {
        // Code 1 is the request code that onClick opens the confirm choice dialog with.
        if (code == 1) {
            Map<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(fundList);
            LoginAccount acct = AccountSession.getAccount(loginType);
            String taAcc = findValue(fieldMap, FieldKey.TA_ACC);
            String taCode = findValue(fieldMap, FieldKey.TACODE);
            String ofCode = findValue(fieldMap, FieldKey.OF_CODE);
            String price = priceEdit.getText().toString();
            // 会话无效时把错误交给回调，不发请求
            String sessionError = LoginInfoChecker.checkLoginInfo(acct == null ? "" : acct.sessionKey);
            boolean execute;
            // Either a null or an empty result from checkLoginInfo counts as a valid session.
            if (sessionError != null && sessionError.length() > 0) {
                if (resetPresenter.callback != null) {
                    resetPresenter.callback.onError(sessionError);
                }
                execute = false;
            } else {
                // The typed price is appended last as currentcost. For example, entering 1.2345
                // ends the string with "&currentcost=1.2345".
                String params = "tc_mfuncno=1400&tc_sfuncno=1637&" + acct.sessionKey;
                params = params + "&taac=" + taAcc;
                params = params + "&tacode=" + taCode;
                params = params + "&ofcode=" + ofCode;
                HttpRequest.sendRequestCompat("fund_share_reset", params + "&currentcost=" + price, resetPresenter);
                execute = true;
            }
            // Progress shows only when a request went out; onSuccess, onError and onResult each
            // dismiss it.
            if (execute) {
                dialogHelper.showProgressInActivity(getActivity(), null);
            }
        }
    }

    @Override
    public void onCancelPressed(int reqcode) {

    }

    @Override
    public void onConfirm(int reqcode) {
        // Code 2 is the success alert shown in onSuccess, so only confirming that alert reports
        // the reset to the host.
        if (reqcode == 2 && resetListener != null) {
            resetListener.onResetSuccess();
        }
    }

    //　下单失败
    @Override
    public void onError(String errMsg) {
        dialogHelper.dismissProgress();
        // The throttle decides whether this error is shown; the progress dialog is dismissed
        // either way.
        if (netChecker.allowRefresh()) {
            dialogHelper.showToast(getContext(), errMsg, null);
        }
    }

    //　下单成功
    @Override
    public void onSuccess() {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(getString(R.string.messageTip), "调整成本价委托已提交。", this, 2);
    }

    //　下单失败
    @Override
    public void onResult(ErrorCode code) {
        dialogHelper.dismissProgress();
        if (netChecker.allowRefresh()) {
            dialogHelper.showError(getContext(), code);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement both FundResetListener and LegacyResumeListener;
            // either failed cast aborts attaching with a ClassCastException naming the context.
            resetListener = (FundResetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FundShareRestListener");
        }
        try {
            pageListener = (LegacyTradeFragment.LegacyResumeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragmentListener");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onClick(View view) {
        // Field values are looked up again on each tap, so the dialog shows the currently typed
        // price; a missing field appears as an empty string.
        if (view.equals(confirmView)) {
            String[] infoKeys = {getString(R.string.fundCode), getString(R.string.fundName),
                    "新成本价", getString(R.string.orderDirect)};
            Map<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(fundList);
            String[] infoVals = {findValue(fieldMap, FieldKey.OF_CODE), findValue(fieldMap, FieldKey.OF_NAME),
                    priceEdit.getText().toString(), "调整成本价"};
            dialogHelper.showChoice(getString(R.string.orderConfirm), infoKeys,
                    infoVals, null, this, 1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_fund_share_reset_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmView = view.findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);
        costView = view.findViewById(R.id.cost);
        fundNameView = view.findViewById(R.id.fundName);
        priceEdit = view.findViewById(R.id.price);
        priceEdit.setStepByPrecision(4);
        // Releases a keyboard left from an earlier view before replacing it, since this method
        // runs each time the view is recreated while the fragment may persist.
        if (keyboard != null) {
            keyboard.release();
        }
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), priceEdit.getInputEdit(), KeyboardType.KEYBOARD_TYPE_PRICE, null, null, true);
        // From here on, every change to the input text runs onTextChanged, which enables or
        // disables the confirm button.
        priceEdit.getInputEdit().addTextChangedListener(this);

        // With no fund list, the name and cost views and the price editor are left unfilled.
        if (fundList != null) {
            Map<String, QueryField> fieldMap = FieldMapUtil.toFieldMap(fundList);
            QueryField currentcost = fieldMap.get(FieldKey.CURRENTCOST.key);
            if (currentcost != null) {
                costView.setText("参考成本 " + currentcost.fieldValue);
                // The current cost both labels the reference line and prefills the editor, so the
                // user edits from the existing value.
                priceEdit.setText(currentcost.fieldValue);
            }
            QueryField ofNameField = fieldMap.get(FieldKey.OF_NAME.key);
            QueryField ofCodeField = fieldMap.get(FieldKey.OF_CODE.key);
            if (ofNameField != null) {
                String name = ofNameField.fieldValue;
                // The code is appended after the name only when a name exists; a code alone is not
                // shown.
                if (ofCodeField != null) {
                    name += " " + ofCodeField.fieldValue;
                }
                fundNameView.setText(name);
            }
        }
        // Notifies the host once the view is ready; pageListener comes from onAttach.
        pageListener.onResumeTrade();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (keyboard != null) {
            keyboard.release();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must be non-null here; a missing "data" entry leaves fundList null, which
        // onViewCreated skips over.
        fundList = (ArrayList<QueryField>) getArguments().getSerializable("data");
        resetPresenter = new FundOperationListener(this);
    }


    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Confirm is enabled only for a parseable, non-negative number: "" or "abc" disables it,
        // "-1" disables it, and "0" or "1.2345" enables it.
        String value = priceEdit.getText().toString();
        if (value.length() == 0) {
            confirmView.setEnabled(false);
        } else {
            try {
                float v = Float.parseFloat(value);
                if (v < 0) {
                    confirmView.setEnabled(false);
                } else {
                    confirmView.setEnabled(true);
                }
            } catch (NumberFormatException e) {
                confirmView.setEnabled(false);
            }
        }
    }

    public interface FundResetListener {
        void onResetSuccess();
    }

}
