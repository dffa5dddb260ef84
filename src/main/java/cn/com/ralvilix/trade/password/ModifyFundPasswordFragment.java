/*
 * Lets the user change the fund password of one fund account. On resume it queries the account's
 * fund list and selects the first fund, a text watcher checks the old, new and confirm inputs as
 * they are typed, and a confirm click sends a modify request. Requests go out through
 * HttpRequest.send using handlers owned by ModifyFundPasswordPresenter, and results come back
 * through the ModifyFundPasswordView methods, which dismiss the progress dialog and show the
 * outcome. The host activity must implement OnSelectFundListener, which receives the loaded list
 * when the fund button is pressed.
 */
package cn.com.ralvilix.trade.password;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import cn.com.ralvilix.trade.fund.FundAccount;
import cn.com.ralvilix.trade.fund.FundQueryHandler;
import cn.com.ralvilix.trade.fund.ModifyPasswordHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.TextFormatter;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class ModifyFundPasswordFragment extends Fragment implements View.OnClickListener, ModifyFundPasswordView {
    private TextView tipText;
    private TextView fundIdText;
    private TextView remarkText;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    private View fundButton;
    private View confirmButton;

    /**
     * Host activity, cast in onAttach; it receives the fund list when the fund button is clicked
     * after a list has loaded.
     */
    private OnSelectFundListener listener;
    /**
     * Null until a fund query returns. Any non-null list, even an empty one, stops onResume and
     * the fund button from querying again.
     */
    private ArrayList<FundAccount> fundList;
    private ModifyFundPasswordPresenter presenter;

    /**
     * Null until a fund is chosen, either the first fund after a query or through selectFund.
     * Confirm refuses to submit while it is null.
     */
    private String selectedFundId;
    private KeyboardAttacher keyboardHelper;

    /**
     * Seed from CodeTableUtil, created in onCreateView; the same string is sent as mbzz with the
     * modify request.
     */
    private String mbzzCode;
    /**
     * Derived from mbzzCode and set as a hint on each of the three password inputs.
     */
    private String keyTable;

    /**
     * Read from the fragment arguments in onCreate and used to look up the session account and
     * choose the tip key.
     */
    private LoginType loginType;
    protected DialogApi messenger;

    /**
     * Registered on all three inputs, so every edit re-runs the check. The confirm button is
     * enabled only when the old password is non-empty, the new one has 6 to 8 characters and the
     * confirm text equals it.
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
                // The mismatch tip appears once the confirm text can no longer become the new
                // password and stays hidden while it is still a prefix. For example, with new
                // "123456", confirm "124" shows it, "123" hides it and "1234567" shows it.
                if (confirmPassword.length() > newPassword.length()) {
                    showTip(getString(R.string.modify_password_wrong));
                } else if (confirmPassword.length() == newPassword.length() && !newPassword.equals(confirmPassword)) {
                    showTip(getString(R.string.modify_password_wrong));
                } else if (confirmPassword.length() == 0) {
                    showTip(null);
                } else {
                    // Reached only with a non-empty confirm text no longer than the new text, so
                    // the substring bounds always hold.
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
     * Null or empty hides the tip view instead of showing blank text.
     */
    private void showTip(String tip) {
        if (tip == null || tip.length() == 0) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(tip);
        }
    }

    /**
     * Returns silently without a session account, leaving fundList null so a later resume or fund
     * click tries again.
     */
    private void queryFundAccount() {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            return;
        }
        messenger.showProgressInActivity(getActivity(), "获取资金账号。");
        final FundQueryHandler fundQuery = presenter.queryFundRequest;
        final String checkResult = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        // A failed login check is posted 500 ms later on this thread's Handler and reported
        // through the query handler's callback, which was constructed with the presenter. No
        // request is sent.
        if (checkResult != null && checkResult.length() > 0) {
            // report the failed login check shortly afterwards
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fundQuery.callback.onError(checkResult);
                }
            }, 500L);
        } else {
            StringBuilder builder = new StringBuilder();
            // The function code pair depends on the account's own login type. Any other type
            // reports an error and sends nothing.
            switch (account.loginType) {
                case LOGIN_TYPE_COMMON:
                    builder.append("tc_mfuncno=1400&tc_sfuncno=2");
                    break;
                case LOGIN_TYPE_CREDIT:
                    builder.append("tc_mfuncno=1400&tc_sfuncno=551");
                    break;
                default:
                    fundQuery.callback.onError("交易类型错误！");
                    return;
            }
            // The session key string follows as its own parameter segment.
            builder.append("&").append(account.sessionKey);
            HttpRequest.send("queryFund", builder.toString(), fundQuery);
        }
    }

    @Override
    public void showError(String msg) {
        messenger.dismissProgress();
        messenger.showToast(getContext(), msg, null);
    }

    @Override
    public void showFundList(ArrayList<FundAccount> fundAccounts) {
        // Returns when the fragment is no longer attached to a context.
        if (getContext() == null) {
            return;
        }
        messenger.dismissProgress();

        fundList = fundAccounts;
        // Auto-selects only when no fund has been chosen yet, so an earlier choice survives a
        // later query.
        if (fundList != null && fundList.size() != 0 && selectedFundId == null) {
            selectFund(fundList.get(0).fundId);
        }
    }

    @Override
    public void showException(ErrorCode errorCode) {
        messenger.dismissProgress();
        messenger.showError(getContext(), errorCode);
    }

    public void selectFund(String fundCode) {
        selectedFundId = fundCode;
        // The label shows the masked form, while the unmasked id stays in selectedFundId for the
        // request.
        fundIdText.setText(TextFormatter.maskString(selectedFundId));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host context must implement OnSelectFundListener; otherwise attaching fails with
            // a ClassCastException naming the context.
            listener = (OnSelectFundListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSelectFundListener");
        }
    }

    @Override
    public void onClick(View view) {
        // Confirm checks, in order, a selected fund, a non-empty old password, a new password of 6
        // to 8 characters and a session account. It toasts the first failure; the confirm text is
        // not re-read here.
        if (view == confirmButton) {
            if (selectedFundId == null) {
                messenger.showToast(getContext(), "获取资金账号错误。", null);
                return;
            }

            String oldPassword = oldPasswordInput.getText().toString();
            String newPassword = newPasswordInput.getText().toString();

            if (oldPassword.length() == 0) {
                messenger.showToast(getContext(), "请输入原密码", null);
            } else if (newPassword.length() < 6 || newPassword.length() > 8) {
                messenger.showToast(getContext(), "密码需要6-8位数字或字母", null);
            } else {
                LoginAccount account = AccountSession.getAccount(loginType);
                if (account == null) {
                    messenger.showToast(getContext(), "获取登录信息错误，请退出软件后重新登录。", null);
                    return;
                }
                // This progress is dismissed in showError, showException or onPasswordModified.
                messenger.showProgressInActivity(getActivity(), null);
                ModifyPasswordHandler modifyRequest = presenter.modifyPasswordRequest;
                if (account == null) {
                    modifyRequest.callback.onError("交易登录信息错误，请退出后重新登录。");
                } else {
                    String checkResult = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                    if (checkResult != null && checkResult.length() > 0) {
                        modifyRequest.callback.onError(checkResult);
                    } else {
                        String function;
                        switch (account.loginType) {
                            case LOGIN_TYPE_COMMON:
                                function = "tc_mfuncno=1400&tc_sfuncno=13";
                                break;
                            case LOGIN_TYPE_CREDIT:
                                function = "tc_mfuncno=1400&tc_sfuncno=538";
                                break;
                            default:
                                modifyRequest.callback.onError("交易类型错误");
                                return;
                        }
                        // Parameters go in this order: function code, mbzz seed, fund id, session
                        // key, new fund password, old fund password.
                        String params = function + "&mbzz=" + mbzzCode
                                + "&fundid=" + selectedFundId
                                + "&" + account.sessionKey
                                + "&newfundpwd=" + newPassword
                                + "&oldfundpwd=" + oldPassword;
                        HttpRequest.send("modifyPassword", params, modifyRequest);
                    }
                }
            }
        } else if (view == fundButton) {
            if (fundList == null) {
                queryFundAccount();
            } else {
                listener.onFundSelected(fundList, selectedFundId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with arguments holding a serializable LoginType under
        // "loginType".
        loginType = (LoginType) getArguments().getSerializable("loginType");
        keyboardHelper = new KeyboardAttacher(getActivity());
        // The presenter owns the request handlers and calls back into this fragment through
        // ModifyFundPasswordView.
        presenter = new ModifyFundPasswordPresenter(this);
        messenger = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.modify_fund_password_fragment, container, false);

        fundIdText = (TextView) view.findViewById(R.id.fundId);
        oldPasswordInput = (EditText) view.findViewById(R.id.oldPassword);
        newPasswordInput = (EditText) view.findViewById(R.id.newPassword);
        confirmPasswordInput = (EditText) view.findViewById(R.id.confirmPassword);
        remarkText = (TextView) view.findViewById(R.id.remark);
        tipText = (TextView) view.findViewById(R.id.tip);
        // The mismatch tip starts hidden until the watcher shows it.
        tipText.setVisibility(View.GONE);

        oldPasswordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());
        newPasswordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());
        confirmPasswordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());

        oldPasswordInput.addTextChangedListener(textWatcher);
        newPasswordInput.addTextChangedListener(textWatcher);
        confirmPasswordInput.addTextChangedListener(textWatcher);

        fundButton = view.findViewById(R.id.fund);
        confirmButton = view.findViewById(R.id.confirm);

        confirmButton.setOnClickListener(this);
        fundButton.setOnClickListener(this);

        // A new seed and code table are made each time the view is created; the same mbzzCode
        // later goes into the request.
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
        // Releases the keyboard helper created in onCreate.
        keyboardHelper.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queries on every resume until a list has arrived.
        if (fundList == null) {
            queryFundAccount();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each input is attached with its neighbours in the order old, new, confirm, with null at
        // the two ends.
        keyboardHelper.attach(getActivity(), oldPasswordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, null, newPasswordInput, false);
        keyboardHelper.attach(getActivity(), newPasswordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, oldPasswordInput, confirmPasswordInput, false);
        keyboardHelper.attach(getActivity(), confirmPasswordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, newPasswordInput, null, false);

        TipInfo tip;
        // A common login uses the PTJY_XGMM tip and every other login type uses RZRQ_XGMM. With no
        // tip, the remark keeps its layout text.
        if (loginType == LoginType.LOGIN_TYPE_COMMON)
            tip = TipManager.getTip(TipKey.PTJY_XGMM);
        else
            tip = TipManager.getTip(TipKey.RZRQ_XGMM);

        if (tip != null) {
            remarkText.setText(tip.content);
        }
    }

    @Override
    public void onPasswordModified() {
        // Progress is dismissed even when the fragment is detached. Otherwise a toast is shown and
        // the host activity finishes.
        messenger.dismissProgress();
        if (getActivity() == null) {
            return;
        }
        messenger.showToast(getContext(), "密码修改成功。", null);
        getActivity().finish();
    }
}
