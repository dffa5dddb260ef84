/*
 * Lets the user change the trade password of the session account for the login type given in the
 * arguments. A text watcher checks the three inputs as they are typed and enables the confirm
 * button, and a click sends a modify request through HttpRequest.send using the handler owned by
 * ModifyTradePasswordPresenter. Results come back through ModifyTradePasswordView: errors dismiss
 * the progress and toast, and on success a returned value may replace the account's session key
 * before the host activity finishes.
 */
package cn.com.ralvilix.trade.password;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade.fund.ComUrlHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.trade.R;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.net.task.ErrorCode;

public final class ModifyTradePasswordFragment extends Fragment implements View.OnClickListener, ModifyTradePasswordView {
    private TextView tipText;
    private TextView remarkText;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private View confirmButton;
    private ModifyTradePasswordPresenter presenter;

    private KeyboardAttacher keyboardHelper;

    /**
     * Seed made in onCreateView and sent as mbzz with the request.
     */
    private String mbzzCode;
    /**
     * Derived from mbzzCode and set as a hint on each input.
     */
    private String keyTable;

    /**
     * Read from the fragment arguments; it chooses the session account and the tip key.
     */
    private LoginType loginType;
    protected DialogApi messenger;

    /**
     * Runs on edits in any of the three inputs. It enables confirm only for a non-empty old
     * password and a new password of 6 to 8 characters that the confirm text matches exactly.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            if (oldPassword.length() != 0 && newPassword.length() >= 6 && newPassword.length() <= 8 && newPassword.equals(confirmPassword)) {
                showTip(null);
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
                // The tip shows once the confirm text cannot become the new password. For example,
                // with new "abcdef", confirm "abd" shows it, while "abc" or an empty confirm hides
                // it.
                if (confirmPassword.length() > newPassword.length()) {
                    showTip(getString(R.string.modify_password_wrong));
                } else if (confirmPassword.length() == newPassword.length() && !newPassword.equals(confirmPassword)) {
                    showTip(getString(R.string.modify_password_wrong));
                } else if (confirmPassword.length() == 0) {
                    showTip(null);
                } else {
                    // Only reached with a non-empty confirm text no longer than the new text, so
                    // the substring bounds hold.
                    if (!newPassword.substring(0, confirmPassword.length()).equals(confirmPassword)) {
                        showTip(getString(R.string.modify_password_wrong));
                    } else {
                        showTip(null);
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Null or empty hides the tip.
     */
    private void showTip(String tip) {
        if (tip == null || tip.length() == 0) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tip);
        }
    }

    @Override
    public void showError(String msg) {
        messenger.dismissProgress();
        messenger.showToast(getContext(), msg, null);
    }

    /**
     * Called on success. A non-empty returned value replaces the account's sessionKey, so later
     * requests use it, while null or empty keeps the old key. Progress is dismissed before the
     * activity check; then a toast shows and the host activity finishes.
     */
    @Override
    public void onSessionUpdated(String comUrl) {
        // Without a session account the returned value cannot be stored, and the user is told to
        // log in again.
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            messenger.dismissProgress();
            messenger.showToast(getContext(), "获取登录信息错误，请退出软件后重新登录。", null);
            return;
        }

        if (comUrl != null && comUrl.length() != 0) {
            account.sessionKey = comUrl;
        }

        messenger.dismissProgress();
        if (getActivity() == null) {
            return;
        }
        messenger.showToast(getContext(), "密码修改成功", null);
        getActivity().finish();
    }

    @Override
    public void showException(ErrorCode errorCode) {
        messenger.dismissProgress();
        messenger.showError(getContext(), errorCode);
    }

    /**
     * Only the confirm button has this listener, so every click is a submit attempt. Checks run in
     * order: non-empty old password, new password of 6 to 8 characters, session account, login
     * check, known login type. The first failure stops the request.
     */
    @Override
    public void onClick(View view) {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();

        if (oldPassword.length() == 0) {
            messenger.showToast(getContext(), "请输入原密码", null);
        } else if (newPassword.length() < 6 || newPassword.length() > 8) {
            messenger.showToast(getContext(), "密码需要6-8位数字或字母", null);
        } else {
            LoginAccount account = AccountSession.getAccount(loginType);
            if (account == null) {
                DialogApi messenger = new DialogManager();
                messenger.showToast(getContext(), "获取登录信息错误，请退出软件后重新登录。", null);
                return;
            }
            // This progress is dismissed in showError, showException or onSessionUpdated.
            messenger.showProgressInActivity(getActivity(), "提交中");
            ComUrlHandler tradeRequest = presenter.tradePasswordRequest;
            if (account == null) {
                tradeRequest.callback.onError("交易登录信息错误，请退出后重新登录。");
            } else {
                String checkResult = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                if (checkResult != null && checkResult.length() > 0) {
                    // A login check failure goes through the handler's callback instead of being
                    // sent.
                    tradeRequest.callback.onError(checkResult);
                } else {
                    StringBuilder builder = new StringBuilder();
                    // The function code pair depends on the account's login type. Any other type
                    // reports an error and nothing is sent.
                    switch (account.loginType) {
                        case LOGIN_TYPE_COMMON:
                            builder.append("tc_mfuncno=1400&tc_sfuncno=12");
                            break;
                        case LOGIN_TYPE_CREDIT:
                            builder.append("tc_mfuncno=1400&tc_sfuncno=537");
                            break;
                        default:
                            tradeRequest.callback.onError("交易类型错误");
                            return;
                    }
                    // Order: function code, mbzz seed, session key, new password, old password.
                    builder.append("&mbzz=").append(mbzzCode);
                    builder.append("&").append(account.sessionKey);
                    builder.append("&newpwd=").append(newPassword);
                    builder.append("&oldpwd=").append(oldPassword);
                    HttpRequest.send("modifyPassword", builder.toString(), tradeRequest);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments holding a serializable LoginType under "loginType".
        loginType = (LoginType) getArguments().getSerializable("loginType");
        keyboardHelper = new KeyboardAttacher(getActivity());
        presenter = new ModifyTradePasswordPresenter(this);
        messenger = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_trade_password_fragment, container, false);

        oldPasswordInput = (EditText) view.findViewById(R.id.oldPassword);
        newPasswordInput = (EditText) view.findViewById(R.id.newPassword);
        confirmPasswordInput = (EditText) view.findViewById(R.id.confirmPassword);
        remarkText = (TextView) view.findViewById(R.id.remark);
        tipText = (TextView) view.findViewById(R.id.tip);
        tipText.setVisibility(View.GONE);

        oldPasswordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());
        newPasswordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());
        confirmPasswordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());

        oldPasswordInput.addTextChangedListener(textWatcher);
        newPasswordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        confirmButton = view.findViewById(R.id.confirm);

        confirmButton.setOnClickListener(this);

        // A new seed and code table are made per created view; the same mbzzCode goes into the
        // request.
        mbzzCode = CodeTableUtil.generateSeedTable();
        keyTable = CodeTableUtil.genCodeTable(mbzzCode);
        keyboardHelper.setHint(keyTable, newPasswordInput);
        keyboardHelper.setHint(keyTable, oldPasswordInput);
        keyboardHelper.setHint(keyTable, confirmPasswordInput);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the keyboard helper made in onCreate.
        keyboardHelper.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inputs are chained old, new, confirm, each attached with its neighbours and null at the
        // ends.
        keyboardHelper.attach(getActivity(), oldPasswordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, null, newPasswordInput, false);
        keyboardHelper.attach(getActivity(), newPasswordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, oldPasswordInput, confirmPasswordInput, false);
        keyboardHelper.attach(getActivity(), confirmPasswordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, newPasswordInput, null, false);

        TipInfo tip;
        // A common login uses PTJY_XGMM and any other type uses RZRQ_XGMM. A missing tip leaves
        // the remark as laid out.
        if (loginType == LoginType.LOGIN_TYPE_COMMON)
            tip = TipManager.getTip(TipKey.PTJY_XGMM);
        else
            tip = TipManager.getTip(TipKey.RZRQ_XGMM);

        if (tip != null) {
            remarkText.setText(tip.content);
        }
    }
}
