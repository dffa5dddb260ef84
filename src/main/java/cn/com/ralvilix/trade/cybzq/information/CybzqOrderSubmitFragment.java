/*
 * A form for entering a new contact name and mobile number for an account and sending them as an
 * order. The arguments supply the current name and mobile, the secuid and the serial number. Two
 * text watchers enable the submit button only while both fields pass their checks. Tapping submit
 * saves the fields into linkName and mobileNo and opens a choice dialog tagged CONFIRM_MSG; onOk
 * then calls OrderSubmitPresenter.requestOrder. Results come back through OrderSubmitView, and a
 * message result opens an alert tagged CONFIRM_ALERT whose confirmation calls the host's
 * onSubmitConfirmed.
 */
package cn.com.ralvilix.trade.cybzq.information;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

public final class CybzqOrderSubmitFragment extends TradeBaseFragment
        implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, OrderSubmitView {
    private static final int CONFIRM_MSG = 1;
    private static final int CONFIRM_ALERT = 2;

    private DialogApi dialogs = new DialogManager();

    public interface OrderSubmitListener {
        void onSubmitReady();

        void onSubmitConfirmed();
    }

    private OrderSubmitListener listener;
    private OrderSubmitPresenter presenter;

    /**
     * The current name and mobile from the arguments; the watchers reject new entries equal to
     * them.
     */
    private String mName;
    private String mobile;
    /**
     * trdAcct and serialNo come from the arguments and go unchanged to requestOrder.
     */
    private String trdAcct;
    private String serialNo;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView tipView;
    private Button submitButton;
    /**
     * Attached to phoneEdit in onCreateView, recreated each time the view is created, and released
     * in onDestroy.
     */
    private KeyboardAttacher keyboard;

    /**
     * The values captured when submit was tapped. onOk sends these rather than the live field
     * text, so edits made after the dialog opens are not sent.
     */
    private String linkName = "";
    private String mobileNo = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = (OrderSubmitListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements CybzqInformationSubmitListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getArguments();
        if (bd != null) {
            mName = bd.getString("name");
            mobile = bd.getString("mobile");
            trdAcct = bd.getString("secuid");
            serialNo = bd.getString("serial_no");
        }

        // Created in onCreate, before any views exist; onOk still checks it for null.
        presenter = new OrderSubmitPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout rootView = (LinearLayout) inflater
                .inflate(R.layout.cybzq_information_submit_fragment, container, false);

        submitButton = (Button) rootView.findViewById(R.id.submitBtn);
        // Starts disabled; only the text watchers enable it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                keyboard.hideKeyboard();
                final String name = nameEdit.getText().toString();
                final String phone = phoneEdit.getText().toString();

                String[] labels = {getString(R.string.linkName),
                        getString(R.string.mobileNo)};
                String[] values = {name, phone};

                // Captured here so that onOk can send exactly what the confirm dialog showed.
                linkName = name;
                mobileNo = phone;

                // The dialog lists each label next to its value; OK reaches onOk with CONFIRM_MSG.
                dialogs.showChoice(getString(R.string.confirmInfo),
                        labels, values, null, CybzqOrderSubmitFragment.this, CONFIRM_MSG);
            }
        });

        tipView = (TextView) rootView.findViewById(R.id.tip);
        tipView.setVisibility(View.GONE);
        phoneEdit = (EditText) rootView.findViewById(R.id.phoneNum);
        // Both watchers run the same checks on both fields, because validity depends on each of
        // them. For example, a new name with an empty phone disables the button without a tip,
        // while a phone equal to mobile shows mobileErrorTip.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = phoneEdit.getText().toString();
                String name = nameEdit.getText().toString();

                // The tip is cleared first, so only the message from the first failing check is
                // shown.
                setTip("");

                if (name == null || name.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (name.equals(mName)) {
                    setTip(getString(R.string.nameErrorTip));
                    submitButton.setEnabled(false);
                } else if (phone == null || phone.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (!LoginInfoChecker.isPhoneNumber(phone)) {
                    setTip(getString(R.string.mobileFormatErrorTip));
                    submitButton.setEnabled(false);
                } else if (phone.equals(mobile)) {
                    setTip(getString(R.string.mobileErrorTip));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameEdit = (EditText) rootView.findViewById(R.id.nameText);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = phoneEdit.getText().toString();
                String name = nameEdit.getText().toString();

                setTip("");

                if (name == null || name.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (name.equals(mName)) {
                    setTip(getString(R.string.nameErrorTip));
                    submitButton.setEnabled(false);
                } else if (phone == null || phone.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (!LoginInfoChecker.isPhoneNumber(phone)) {
                    setTip(getString(R.string.mobileFormatErrorTip));
                    submitButton.setEnabled(false);
                } else if (phone.equals(mobile)) {
                    setTip(getString(R.string.mobileErrorTip));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Typed or pasted name text passes through SpecialCharFilter and is cut to 50 characters.
        nameEdit.setFilters(new InputFilter[] {new SpecialCharFilter(), new InputFilter.LengthFilter(50)});

        // When the view is recreated, the previous keyboard is released before a new one is
        // attached.
        if (keyboard != null)
            keyboard.release();
        keyboard = new KeyboardAttacher(getActivity());
        keyboard.attach(getActivity(), phoneEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        keyboard.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
            listener.onSubmitReady();
    }

    /**
     * A null or empty tip hides the view; any other text shows it.
     */
    private void setTip(String tip) {
        if (tip == null || tip.length() == 0) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(tip);
        }
    }

    @Override
    public void showInfoError(String error) {
        dialogs.dismissProgress();
        dialogs.showAlertWithTitle(null, error, null, getActivity(), 0);
    }

    @Override
    public void showConfirmError(String msg) {
        // Returns when no host is attached, because confirming the alert would call the listener.
        if (listener == null)
            return;
        dialogs.dismissProgress();
        // Tagged CONFIRM_ALERT, so confirming it reaches onConfirm and then onSubmitConfirmed.
        dialogs.showAlertMessageWithCode(null,
                msg, this, CONFIRM_ALERT);
    }

    @Override
    public void showRequestError(ErrorCode errorCode) {
        dialogs.dismissProgress();
        dialogs.showError(this.getContext(), errorCode);
    }

    @Override
    public void onConfirm(int res) {
        switch (res) {
            case CONFIRM_ALERT:
                listener.onSubmitConfirmed();
                break;
        }
    }

    @Override
    public void onOk(int res) {
        switch (res) {
            case CONFIRM_MSG:
                LoginAccount account = AccountSession.getAccount(loginType);
                // With no account, or while AccountSession.isLoginFlag() is true, no request is
                // sent and no progress is shown.
                if (account == null || AccountSession.isLoginFlag())
                    break;

                dialogs.showProgressInActivity(getActivity(), null);
                if (presenter != null) {
                    presenter.requestOrder(AccountSession.getAccount(loginType),
                            linkName, mobileNo, trdAcct, serialNo);
                }
                break;
        }
    }

    @Override
    public void onCancelPressed(int handle) {

    }
}
