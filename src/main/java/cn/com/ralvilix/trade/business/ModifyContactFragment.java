/*
 * Lets the user view and change the customer's contact details (post code, address and phone),
 * confirmed by an SMS captcha. When the view is created, it queries the current details through
 * CustomerInfoHandler. That query fills the fields and keeps the id type and number for the later
 * change request. Every edit of the text, phone or captcha re-runs updateConfirmState, which gates
 * the confirm button. Clicking confirm shows a summary choice dialog, and onOk sends
 * modifyContact. The progress dialog opened before each request is dismissed by the matching
 * handler or captcha callback.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.agreement.CustomerInfoHandler;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.CaptchaView;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

public final class ModifyContactFragment extends TradeBaseFragment implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, CustomerInfoHandler.Callback, CaptchaView.CaptchaListener {
    /**
     * Created in onCreate, so it is null until then.
     */
    protected DialogApi dialogHelper;

    /**
     * Recreated on every onCreateView, releasing the previous one, and released in onDestroy.
     */
    private KeyboardAttacher softKeyboard;

    private TextView custIdText;
    private TextView custNameText;
    private TextView tipText;
    private Button confirmButton;
    private CaptchaView captchaView;
    private TextView postCodeText;
    private TextView addressText;
    /**
     * Always 1, so the success alert's confirmation reaches onConfirm and calls onContactModified.
     * Error alerts use 0, which onConfirm ignores.
     */
    private final int requestCode = 1;
    /**
     * idType and idNo come only from the query result and are sent back unchanged with the change;
     * they stay null if the query has not answered.
     */
    private String idType;
    private String idNo;
    private ModifyContactListener listener;
    private CustomerInfoHandler presenter;

    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            // The login is checked again at click time, since it may be gone after the view was
            // created.
            final LoginAccount account = AccountSession.getAccount(loginType);
            if (account==null){
                dialogHelper.showToast(getContext(), getString(R.string.noTradeEntityTip), null );
                return;
            }
            //提示
            final Context context = getContext();
            // subtitles and contents are paired by index, so both arrays must keep the same order:
            // customer id, post code, address, phone.
            final String[] subtitles = {context.getString(R.string.custId), context.getString(R.string.zipcode), context.getString(R.string.address), context.getString(R.string.phone)};
            final String[] contents = {account.accountId, postCodeText.getText().toString(), addressText.getText().toString(), captchaView.getPhoneNum()};
            // The user's confirmation arrives in onOk.
            dialogHelper.showChoice(context.getString(R.string.confirmInfo), subtitles, contents, null, ModifyContactFragment.this, requestCode);
        }
    };

    public interface ModifyContactListener {
        void onModifyStart();
        void onContactModified();
    }

    @Override
    public final void onOk(int requestCode) {
        // The account is read once more before sending, because the dialog may stay open for a
        // while.
        final LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            dialogHelper.showToast(getContext(), getString(R.string.noTradeEntityTip), null);
            return;
        }

        // Dismissed by onModifySuccess, onCustomerError or onCustomerNetError.
        dialogHelper.showProgressInActivity(getActivity(), null);
        presenter.modifyContact(account.accountId, postCodeText.getText().toString(), addressText.getText().toString(), captchaView.getPhoneNum(), idType, idNo, captchaView.getCaptcha(), account.sessionKey);
    }
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Fires on each keystroke in the post code and address fields, so the button and tip
            // follow the input live.
            updateConfirmState();
        }
        @Override
        public final void afterTextChanged(Editable s) {
        }
    };

    private void updateConfirmState() {
        final String postid = postCodeText.getText().toString();

        // The button is switched off first, and only the final branch turns it back on, so any
        // failed check leaves it disabled. For example, the post code "10001" has 5 characters, so
        // the user is asked for a post code and the button stays off.
        confirmButton.setEnabled(false);
        if (postid.length() != 6)
            tipText.setText("请输入邮政编码");
        else if (addressText.getText().length() == 0)
            tipText.setText("请输入通讯地址");
        else {
            String phoneNum = captchaView.getPhoneNum();
            // An empty phone leaves the tip unchanged and the button disabled.
            if (phoneNum.length() != 0) {
                if (!LoginInfoChecker.isPhoneNumber(phoneNum))
                    tipText.setText(getString(R.string.invalidPhoneTip));
                else if (captchaView.getCaptcha().length() == 0)
                    tipText.setText(null);
                else {
                    confirmButton.setEnabled(true);
                    tipText.setText(null);
                }
            }
        }
    }

    @Override
    public final void onCustomerError(String msg) {
        dialogHelper.dismissProgress();
        // Request code 0 makes onConfirm ignore this alert, so an error never calls
        // onContactModified.
        dialogHelper.showAlertMessageWithCode(null, msg, this, 0);
    }

    @Override
    public final void onCustomerInfo(String custid, String custname, String postid, String address, String phone, String idtype, String idno) {
        // Kept for onOk, which has to send them with the change.
        idType = idtype;
        idNo = idno;
        custIdText.setText(TextFormatter.maskString(custid));
        custNameText.setText(custname);
        // setText on the post code and address also fires textWatcher, so the button state is
        // re-evaluated for the loaded values.
        postCodeText.setText(postid);
        addressText.setText(address);
        captchaView.setPhoneNum(phone);
        // Closes the progress dialog opened in onViewCreated.
        dialogHelper.dismissProgress();
    }

    @Override
    public final void onConfirm(int requestCode) {
        if (requestCode == 1) {
           if (listener != null)
                listener.onContactModified();
        }
    }

    @Override
    public final void onCancelPressed(int requestCode){ }

    @Override
    public final void onCustomerNetError(com.net.task.ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showError(getContext(), error);
    }

    @Override
    public final void onModifySuccess() {
        dialogHelper.dismissProgress();
        if (requestCode == 1) {
            dialogHelper.showAlertMessageWithCode(null, "联系信息修改已提交。", this, requestCode);
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (ModifyContactListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ModifyContactListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are created here, before onCreateView and onViewCreated use them.
        presenter = new CustomerInfoHandler(this);
        dialogHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.modify_contact_fragment, container, false);

        // If the view is recreated, the old attacher is released before a new one replaces it.
        if (softKeyboard != null)
            softKeyboard.release();
        softKeyboard = new KeyboardAttacher(getActivity());

        custIdText = rootView.findViewById(R.id.custID);
        custNameText = rootView.findViewById(R.id.custName);

        postCodeText = rootView.findViewById(R.id.postCode);
        addressText = rootView.findViewById(R.id.address);
        tipText = rootView.findViewById(R.id.tip);

        postCodeText.addTextChangedListener(textWatcher);
        addressText.addTextChangedListener(textWatcher);

        // The address rejects the characters SpecialCharFilter blocks and is cut at 200
        // characters.
        addressText.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(200)});

        confirmButton = rootView.findViewById(R.id.confirm);
        confirmButton.setOnClickListener(clickListener);
        confirmButton.setEnabled(false);

        captchaView = rootView.findViewById(R.id.captcha);
        captchaView.setCaptchaListener(this);
        // The SMS code's business type for a contact change (registration sends 1). The number is
        // this build's choice.
        captchaView.busiType = "2";

        // Post code, phone and captcha each get a pure-number keyboard. The EditText arguments
        // next to each attached field name its neighbours, in the order post code, address, phone,
        // captcha.
        softKeyboard.attach(getActivity(), (EditText) postCodeText, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, (EditText) addressText, true);
        addressText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter key events on the address are reported as handled, so they get no default
                // editor action; any other action falls through.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                    return true;
                else
                    return false;
            }
        });

        softKeyboard.attach(getActivity(), captchaView.getPhoneEdit(), KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, (EditText) addressText, captchaView.getCaptchaEdit(), true);
        softKeyboard.attach(getActivity(), captchaView.getCaptchaEdit(), KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, captchaView.getPhoneEdit(), null, true);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (softKeyboard != null)
            softKeyboard.release();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told that the screen started even when no login is found below.
        if (listener != null)
            listener.onModifyStart();
        final LoginAccount account = AccountSession.getAccount(loginType);
        if (account==null){
            dialogHelper.showToast(getContext(), getString(R.string.noTradeEntityTip), null );
            return;
        }
        // Dismissed by onCustomerInfo or one of the error callbacks.
        dialogHelper.showProgressInActivity(getActivity(), null);
        presenter.queryContact(account.accountId, account.sessionKey);
    }

    @Override
    public final void onCaptchaSent() {
        // Closes the progress dialog that onVerifyClick opened.
        dialogHelper.dismissProgress();
    }
    @Override
    public final void onInputInvalid() {
        updateConfirmState();
    }
    @Override
    public final void onPhoneChanged() {
        updateConfirmState();
    }
    @Override
    public final void onCaptchaChanged() {
        updateConfirmState();
    }
    @Override
    public final void onVerifyClick() {
        // Stays up until onCaptchaSent or an error callback dismisses it.
        dialogHelper.showProgressInActivity(getActivity(), null);
    }
}
