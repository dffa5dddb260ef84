/*
 * Shows a dialog that collects a fund (or trade) password and a bank password for the BankInfo
 * passed in its arguments under "bankInfo". On OK it hands the text of both fields and the current
 * code table key to an OnPasswordConfirmListener. onCreateView shows only the fields that the
 * BankInfo flags ask for. It attaches a number-password KeyboardAttacher keyboard to each shown
 * field and chains the fund field to the bank field as next and previous. Every onResume clears
 * both fields and makes a fresh code table key, so the key sent on OK always matches the hints
 * shown since the last resume. OK stays disabled while any shown field is empty.
 */
package cn.com.ralvilix.trade.moneytrans;

import cn.com.ralvilix.trade.R;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;

public final class BankPasswordDialog extends android.support.v4.app.DialogFragment implements View.OnClickListener {
    /**
     * This field has package access and is not assigned in this class; while it is null, pressing
     * OK only hides the keyboard and dismisses the dialog.
     */
    OnPasswordConfirmListener listener;
    private BankInfo bankInfo;
    private LinearLayout fundPassLayout;
    private EditText fundPassEdit;
    private TextView fundPassLabel;
    private LinearLayout bankPassLayout;
    private EditText bankPassEdit;
    private Button cancelButton, okButton;
    private KeyboardAttacher softKeyboard;
    /**
     * Holds the seed from CodeTableUtil.generateSeedTable, replaced on every onResume; the code
     * table used for the hints is derived from it and it is passed unchanged to the listener.
     */
    private String codeTableKey;

    public interface OnPasswordConfirmListener {
        /**
         * fundPwd or bankPwd is an empty string when its field was hidden, because onResume clears
         * both fields and a hidden field cannot be typed into.
         */
        void onConfirm(String fundPwd, String bankPwd, String codeTableKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            bankInfo = (BankInfo) getArguments().getSerializable("bankInfo");
        }
        // Missing arguments or a missing "bankInfo" entry both end here, so the dialog cannot be
        // created without a BankInfo; onCreateView dereferences bankInfo without checking it.
        if (bankInfo == null) {
            throw new NullPointerException("没有传递银行信息参数");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.moneytrans_bankpwd_dialogfragment, container, false);
        //资金密码
        fundPassLayout = (LinearLayout) view.findViewById(R.id.fundPassLL);
        fundPassEdit = (EditText) view.findViewById(R.id.fundPassEt);
        fundPassEdit.addTextChangedListener(textWatcher);
        fundPassLabel = (TextView) view.findViewById(R.id.fundPassLabel);
        //银行密码
        bankPassLayout = (LinearLayout) view.findViewById(R.id.bankPassLL);
        bankPassEdit = (EditText) view.findViewById(R.id.bankPassEt);
        bankPassEdit.addTextChangedListener(textWatcher);

        //cancel button
        cancelButton = (Button) view.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(this);

        //ok button
        okButton = (Button) view.findViewById(R.id.okBtn);
        okButton.setOnClickListener(this);

        fundPassEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());
        bankPassEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());
        //决定资金密码是否显示
        if (bankInfo.fundPwdRequired != null && (bankInfo.fundPwdRequired.equals("1") || bankInfo.fundPwdRequired.equals("3"))) {
            // A flag of "1" or "3" labels the field as the fund password and "2" labels it as the
            // trade password; null or any other value leaves the fund layout at its inflated
            // visibility.
            fundPassLayout.setVisibility(View.VISIBLE);
            fundPassLabel.setText(getString(R.string.fundPwd));
            fundPassEdit.setHint(getString(R.string.inputFundPwdTip));
        } else if (bankInfo.fundPwdRequired != null && bankInfo.fundPwdRequired.equals("2")) {
            fundPassLayout.setVisibility(View.VISIBLE);
            fundPassLabel.setText(getString(R.string.tradePwd));
            fundPassEdit.setHint(getString(R.string.inputTradePwdTip));
        }
        //银行密码
        if (bankInfo.bankPwdRequired) {
            bankPassLayout.setVisibility(View.VISIBLE);
        }

        softKeyboard = new KeyboardAttacher(getActivity());

        // Flags "1", "2" and "3" show the fund field above and get the number-password keyboard here.
        boolean hasFund = bankInfo.fundPwdRequired != null && (bankInfo.fundPwdRequired.equals("1") || bankInfo.fundPwdRequired.equals("2") || bankInfo.fundPwdRequired.equals("3"));
        if (hasFund) {
            EditText nextEdit = null;
            if (bankInfo.bankPwdRequired) nextEdit = bankPassEdit;
            // Next points to the bank field only when that field is shown, so keyboard navigation
            // never moves into a hidden field; null ends the chain.
            softKeyboard.attach(getActivity(), fundPassEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, null, nextEdit, false);
        }

        if (bankInfo.bankPwdRequired) {
            EditText preEdit = null;
            if (hasFund) preEdit = fundPassEdit;
            // Mirrors the fund attachment: previous points back to the fund field only when it is
            // shown.
            softKeyboard.attach(getActivity(), bankPassEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, preEdit, null, false);
        }
        // Both fields are still empty here, so OK starts disabled whenever at least one field is
        // shown, and enabled when neither is shown.
        updateOkButton();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the custom keyboard so that it does not stay on screen while the dialog is paused.
        softKeyboard.hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        //clear inputs
        bankPassEdit.setText("");
        // Clearing fires the shared textWatcher, so OK returns to disabled after every resume.
        fundPassEdit.setText("");

        //refresh code table and hints
        codeTableKey = CodeTableUtil.generateSeedTable();
        // One table derived from the new key is set as the hint on both fields, so both fields
        // share the layout that the key describes.
        String codeTable = CodeTableUtil.genCodeTable(codeTableKey);
        softKeyboard.setHint(codeTable, bankPassEdit);
        softKeyboard.setHint(codeTable, fundPassEdit);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // Removes the dialog's title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
        // With Gravity.TOP, y is an offset from the top edge, so the dialog sits 200 pixels below
        // the top of the window.
        windowParams.y = 200;
        windowParams.gravity = Gravity.TOP;
        dialog.getWindow().setAttributes(windowParams);
    }

    /**
     * Shared by both password fields, so any keystroke in either one re-evaluates the OK button.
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

    private void updateOkButton() {
        boolean enabled = true;
        // The bank field is checked only when the fund check passes; for example, a shown fund
        // field holding "123" and a shown empty bank field still disable OK.
        if (fundPassLayout.getVisibility() == View.VISIBLE && fundPassEdit.getText().toString().length() == 0) {
            enabled = false;
        } else if (bankPassLayout.getVisibility() == View.VISIBLE && bankPassEdit.getText().toString().length() == 0) {
            enabled = false;
        }

        if (enabled) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is called before dismiss, while the fields still hold the typed text.
        if (v.equals(cancelButton)) {
            softKeyboard.hideKeyboard();
            dismiss();
        } else if (v.equals(okButton)) {
            //通知监听者
            if (listener != null) listener.onConfirm(fundPassEdit.getText().toString(), bankPassEdit.getText().toString(), codeTableKey);
            softKeyboard.hideKeyboard();
            dismiss();
        }
    }
}
