/*
 * Collects a new contact name and mobile number for the chosen account and submits them. The
 * arguments bring the existing name and mobile plus the secuid and market. Both text watchers run
 * the same checks, and Submit is enabled only when both fields pass. Submit opens a choice dialog
 * with id 1; its onOk sends the request through GemConfirmPresenter. A server message then appears
 * in an alert with id 2, whose confirm calls listener.onConfirmed on the host, which must
 * implement ConfirmGemTransferListener.
 */
package cn.com.ralvilix.trade.gemtransfer;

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

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.textinput.SpecialCharFilter;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.net.task.ErrorCode;

public final class GemConfirmFragment extends TradeBaseFragment
        implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, GemConfirmView {
    private Button submitButton;
    private EditText nameText;
    private EditText phoneText;
    private TextView tipLabel;
    /**
     * Created in onCreateView and released in onDestroy.
     */
    private KeyboardAttacher softKeyboard;
    /**
     * 联系人姓名
     */
    private String linkman = "";
    /**
     * 手机号
     */
    private String mobileNo = "";
    /**
     * The existing name from the arguments; an entered name equal to it is rejected.
     */
    private String mName;
    /**
     * The existing mobile from the arguments; an entered number equal to it is rejected.
     */
    private String mobile;
    /**
     * 用户选中的创业版证券帐号
     */
    private String secuid;
    /**
     * 用户选中的创业版市场
     */
    private String market;
    private ConfirmGemTransferListener listener;
    private GemConfirmPresenter presenter;

    private DialogApi uiHelper = new DialogManager();

    /**
     * @param message 显示在EdiText下方的错误信息
     */
    private void showTip(String message) {
        // An empty or null message hides the tip label; any other text shows it.
        if (message == null || message.length() == 0) {
            tipLabel.setVisibility(View.GONE);
        } else {
            tipLabel.setVisibility(View.VISIBLE);
            tipLabel.setText(message);
        }
    }

    @Override
    public void showFailure(ErrorCode statusCode) {
        uiHelper.dismissProgress();
        uiHelper.showError(getContext(), statusCode);
    }

    @Override
    public void onConfirm(int messageId) {
        // Only id 2, from the alert opened by showMessage, reaches the host.
        switch (messageId) {
            case 2:
                listener.onConfirmed();
        }
    }

    @Override
    public void onCancelPressed(int messageId) {
    }

    @Override
    public void onOk(int itemId) {
        // Only id 1, from the submit choice dialog, is handled. It sends linkman and mobileNo as
        // captured at click time, not the current field text.
        switch (itemId) {
            case 1:
                LoginAccount session = AccountSession.getAccount(loginType);
                if (session == null) {
                    return;
                }
                // The request is skipped when isLoginFlag returns true or no presenter exists.
                if (AccountSession.isLoginFlag() || presenter == null) {
                    break;
                }
                boolean sent = presenter.execute(session, linkman, mobileNo, secuid, market);
                if (sent) {
                    uiHelper.showProgressInActivity(getActivity(), null);
                }
                break;
        }
    }

    @Override
    public void showErrorDialog(String message) {
        uiHelper.dismissProgress();
        uiHelper.showAlertWithTitle(null, message, null, getActivity(), 0);
    }

    @Override
    public void showMessage(String message) {
        // The alert is shown only while a host is attached, because confirming it calls the
        // listener.
        if (listener != null) {
            uiHelper.dismissProgress();
            uiHelper.showAlertMessageWithCode(null, message, this, 2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ConfirmGemTransferListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements ConfirmGemTransferListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys name, mobile, secuid and market feed both the checks and the request; missing
        // arguments leave them null.
        Bundle arg = getArguments();
        if (arg != null) {
            mName = arg.getString("name");
            mobile = arg.getString("mobile");
            secuid = arg.getString("secuid");
            market = arg.getString("market");
        }
        presenter = new GemConfirmPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LinearLayout rootLayout = (LinearLayout) inflater.inflate(
                R.layout.cybzq_information_submit_fragment, container, false);

        submitButton = (Button) rootLayout.findViewById(R.id.submitBtn);
        // Stays disabled until a text watcher finds both fields valid.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                // Captures the field values into linkman and mobileNo, so onOk submits what the
                // dialog showed even if the fields change while the dialog is open.
                softKeyboard.hideKeyboard();
                String name = nameText.getText().toString();
                String mobile = phoneText.getText().toString();

                String message = getString(R.string.confirmMessage);

                String[] key = {getString(R.string.linkName),
                        getString(R.string.mobileNo)};
                String[] value = new String[]{name, mobile};

                linkman = name;
                mobileNo = mobile;

                uiHelper.showChoice(message, key, value, null, GemConfirmFragment.this, 1);
            }
        });

        tipLabel = (TextView) rootLayout.findViewById(R.id.tip);
        tipLabel.setVisibility(View.GONE);
        /*
         * 用户输入的手机号码
         */
        phoneText = (EditText) rootLayout.findViewById(R.id.phoneNum);
        // This watcher reads nameText when it runs, so it works even though nameText is assigned
        // further down.
        phoneText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The checks run in order and stop at the first failure. For example, a name equal
                // to mName shows nameErrorTip whatever the phone holds. With a valid new name: an
                // empty phone disables Submit without a tip, a bad format shows
                // mobileFormatErrorTip, a number equal to the existing mobile shows
                // mobileErrorTip, and any other number enables Submit.
                String mobileStr = phoneText.getText().toString();
                String name = nameText.getText().toString();
                showTip("");
                if (name == null || name.length() == 0) {
                    submitButton.setEnabled(false);
                    return;
                }
                if (name.equals(mName)) {
                    showTip(getString(R.string.nameErrorTip));
                    submitButton.setEnabled(false);
                    return;
                }
                if (mobileStr == null || mobileStr.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (!LoginInfoChecker.isPhoneNumber(mobileStr)) {
                    showTip(getString(R.string.mobileFormatErrorTip));
                    submitButton.setEnabled(false);
                } else if (mobileStr.equals(mobile)) {
                    showTip(getString(R.string.mobileErrorTip));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nameText = (EditText) rootLayout.findViewById(R.id.nameText);
        // Runs the same checks as the phone watcher, so editing either field re-checks both.
        nameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mobileStr = phoneText.getText().toString();
                String name = nameText.getText().toString();
                showTip("");
                if (name == null || name.length() == 0) {
                    submitButton.setEnabled(false);
                    return;
                }
                if (name.equals(mName)) {
                    showTip(getString(R.string.nameErrorTip));
                    submitButton.setEnabled(false);
                    return;
                }
                if (mobileStr == null || mobileStr.length() == 0) {
                    submitButton.setEnabled(false);
                } else if (!LoginInfoChecker.isPhoneNumber(mobileStr)) {
                    showTip(getString(R.string.mobileFormatErrorTip));
                    submitButton.setEnabled(false);
                } else if (mobileStr.equals(mobile)) {
                    showTip(getString(R.string.mobileErrorTip));
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs the special-character filter first, then limits the name to 50 characters.
        nameText.setFilters(new InputFilter[]{new SpecialCharFilter(), new InputFilter.LengthFilter(50)});

        // 设置键盘
        if (softKeyboard != null) {
            softKeyboard.release();
        }
        softKeyboard = new KeyboardAttacher(getActivity());
        // Attaches the pure-number soft keyboard to the phone field.
        softKeyboard.attach(getActivity(), phoneText, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null)
            listener.onViewReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        softKeyboard.release();
    }

    public interface ConfirmGemTransferListener {
        void onConfirmed();

        void onViewReady();
    }
}
