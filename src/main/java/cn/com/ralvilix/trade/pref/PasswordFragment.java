/*
 * Asks for the trading password again and unlocks the current login account through UnlockRequest.
 * onCreateView attaches a custom number keyboard to the password field, wires the OK and optional
 * cancel buttons, and shows the masked customer number. onViewCreated then builds a seed table and
 * gives the keyboard a hint derived from it. Pressing OK sends the password, account and that
 * table to requestUnlock. The UnlockCallback methods then either tell the host the password was
 * validated or show the failure as an error dialog or toast. A TextWatcher keeps OK enabled only
 * while the field holds text.
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.UnlockRequest;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.net.task.ErrorCode;
import cn.com.ralvilix.trade.R;

/**
 * 验证密码界面
 */
public final class PasswordFragment extends TradeBaseFragment implements View.OnClickListener, UnlockRequest.UnlockCallback {
    /**
     * Its text is read when OK is pressed and sent as the password.
     */
    EditText passwordEdit;
    private TextView custNoText;
    private KeyboardAttacher softKeyboard;
    private PasswordListener listener;
    private View rootView = null;
    private Button okButton;
    private Button cancelButton;
    /**
     * Created at the end of onCreateView. The OK listener reads this field only when clicked, so
     * assigning it after the listener is set up is enough.
     */
    UnlockRequest passwordPresenter;
    private DialogApi dialogHelper = new DialogManager();

    /**
     * Generated anew in each onViewCreated. The same value feeds both the keyboard hint and every
     * unlock request from that view, so the request matches what the keyboard showed.
     */
    String codeTable;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PasswordListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnTradePrefFirstFraListener");
        }
    }

    @Override
    public final void onUnlockSuccess() {
        if (listener != null) {
            listener.onPasswordValidated();
        }
    }

    @Override
    public final void onUnlockFailed(ErrorCode errorCode) {
        dialogHelper.showError(getActivity(), errorCode);
    }

    @Override
    public final void onUnlockError(String error) {
        dialogHelper.showShortToast(getActivity(), error);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pref_validpass_fragment, container, false);
        custNoText = (TextView) rootView.findViewById(R.id.custno_tv);
        passwordEdit = (EditText) rootView.findViewById(R.id.pass_tv);
        passwordEdit.addTextChangedListener(textWatcher);
        // If onCreateView runs again on the same fragment instance, the keyboard from the previous
        // view is released before a new one is attached.
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        // The custom keyboard is attached here; an earlier one is released here, the last in onDestroy.
        softKeyboard.attach(getActivity(), passwordEdit, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, null, null, false);
        okButton = (Button) rootView.findViewById(R.id.okBtn);
        //确定
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View view) {
                final String password = passwordEdit.getText().toString();
                final LoginAccount account = AccountSession.getAccount(loginType);
                // With no account for this loginType, the click does nothing and shows no message.
                if (account != null) {
                    passwordPresenter.requestUnlock(loginType, password, account, codeTable);
                }
            }
        });
        cancelButton = (Button) rootView.findViewById(R.id.cancelBtn);
        // The layout may have no cancel button, so it is wired only when found.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        custNoText.setText(getSavedCustNo());

        passwordEdit.setTransformationMethod(PasswordMaskTransformation.getInstance());

        passwordPresenter = new UnlockRequest(this);

        return rootView;
    }

    /**
     * Returns the account id masked by TextFormatter. It returns an empty string when there is no
     * account, when the id is null or empty, or when any exception occurs; in that last case the
     * stack trace is printed.
     */
    private String getSavedCustNo() {
        try {
            final LoginAccount account = AccountSession.getAccount(loginType);
            if (account == null) {
                return "";
            } else {
                final String custNo = account.accountId;
                if (custNo == null || custNo.length() == 0) {
                    return "";
                }
                return TextFormatter.maskString(custNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }


    @Override
    public final void onResume() {
        super.onResume();
        listener.onPasswordPageShown();
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The seed table must exist before the hint is made from it, so these two steps keep this
        // order.
        codeTable = CodeTableUtil.generateSeedTable();
        final String hint = CodeTableUtil.genCodeTable(codeTable);

        softKeyboard.setHint(hint, passwordEdit);
    }

    @Override
    public final void onClick(final View view) {
        // Only cancel is handled here; OK has its own debounced listener.
        if (view.equals(cancelButton)) {
            if (listener != null) {
                listener.onPasswordCancelled();
            }
        }
    }

    /**
     * Built when the fragment is constructed and added to the field in onCreateView. Until the
     * first text change, the OK button keeps whatever enabled state the layout gives it.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The state is read from the field rather than from s. For example, clearing the last
            // digit leaves length 0 and disables OK, and typing one digit enables it.
            boolean enabled = passwordEdit.getText().toString().length() != 0;
            if (enabled) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public interface PasswordListener {
        void onPasswordPageShown();

        void onPasswordValidated();

        void onPasswordCancelled();

    }
}
