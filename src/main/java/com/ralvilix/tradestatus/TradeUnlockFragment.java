/*
 * Unlocks a trading session with either the trade password or a fingerprint. The password field
 * uses a custom number keyboard whose hint comes from a code table built from a fresh seed in
 * onViewCreated. The unlock button sends the password and that seed through the presenter. A
 * successful fingerprint check instead builds the unlock request from the session account's key
 * and sends it through the presenter's dispatcher. Each attempt shows a progress dialog, which
 * onResult, onError or onComplete dismisses before handing off to the base class.
 */
package com.ralvilix.tradestatus;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.net.task.ErrorCode;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.input.CodeTableUtil;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.account.query.UnlockRequest;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.FingerprintDialog;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.textinput.PasswordMaskTransformation;
import cn.com.ralvilix.jl.R;

public final class TradeUnlockFragment extends BaseAccountFragment
    implements View.OnClickListener, ConfirmDialog.ConfirmListener,
    FingerprintDialog.FingerprintListener {

    private EditText passwordInput;
    private KeyboardAttacher softKeyboard;
    private Button unlockButton;
    private TextView custNoText;
    private TextWatcher passwordWatcher;
    private Button cancelButton;
    /**
     * One controller is shared by all attempts, so the progress shown in onClick or onSuccess is
     * the same one dismissed later.
     */
    private DialogApi dialogController = new DialogManager();
    /**
     * Seed from generateSeedTable, set in onViewCreated. The same seed drives the keyboard hint
     * and is sent with the password.
     */
    private String codeTableKey;
    /**
     * Kept for the hardware and enrollment checks in onViewCreated.
     */
    private FingerprintManagerCompat fingerprintManager;
    private TextView exitTradeView;
    private TextView fingerUnlockView;
    /**
     * May be absent from the layout, so every use is null-checked.
     */
    private View landscapeDialogView;

    public TradeUnlockFragment(){
        // Built in the constructor so it exists before onCreateView attaches it to the password
        // field.
        passwordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the unlock button on each edit.
                updateUnlockButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    /**
     * Enables the unlock button only for a non-empty password. For example, "" disables it and "1"
     * enables it. Also called once at view creation, so an empty field starts disabled.
     */
    private void updateUnlockButton(){
        boolean enabled;
        // password
        String password = passwordInput.getText().toString();
        enabled = password.length() != 0;

        if(enabled){
            unlockButton.setEnabled(true);
        } else {
            unlockButton.setEnabled(false);
        }
    }

    @Override
    public void onResult(ErrorCode errorCode) {
        // The progress dialog is dismissed before the base class handles the result.
        dialogController.dismissProgress();
        super.onResult(errorCode);
    }

    @Override
    public void onOk(int id) {
    	// Id 1 is the exit-trade confirm opened from onClick. Pressing OK there asks the listener
    	// to refresh.
    	switch (id) {
		case 1:
			if(listener != null) {
				listener.onRefresh();
			}
			break;
		default:
			break;
		}
    }

    /**
     * No action is taken on cancel for any dialog id.
     */
    @Override
    public void onCancelPressed(int id) {
    }

    @Override
    public void onError(String error) {
    	dialogController.dismissProgress();
    	super.onError(error);
    }

	@Override
	public void onSuccess() {
        // Fingerprint success path. Progress is shown, then an unlock request is sent with no
        // password, using the account's session key instead.
        dialogController.showProgressInActivity(getActivity(), null);
        MessageRelay unlockPresenter = this.presenter;
        LoginAccount account = AccountSession.getAccount(unlockPresenter.session);
        // If the session's login type has no account, only the progress dialog is hidden.
        if (account != null) {
            // A non-empty message from the check aborts the unlock and goes through the
            // presenter's unlock error path.
            String checkError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (checkError != null && checkError.length() > 0) {
                unlockPresenter.onUnlockError(checkError);
            } else {
                UnlockRequest request = unlockPresenter.dispatcher;
                LoginType loginType = unlockPresenter.session;
                String accountParams = account.sessionKey;
                StringBuilder builder = new StringBuilder();
                // The login type picks the function numbers; common and credit differ only in the
                // sub-function. Any other type reports an error to the request's callback and
                // sends nothing.
                switch (loginType) {
                    case LOGIN_TYPE_COMMON:
                        builder.append("tc_mfuncno=1400&tc_sfuncno=1007");
                        break;
                    case LOGIN_TYPE_CREDIT:
                        builder.append("tc_mfuncno=1400&tc_sfuncno=545");
                        break;
                    default:
                        if (request.callback != null) {
                            request.callback.onUnlockError("交易类型错误.");
                        }
                        return;
                }
                // For a common login the query becomes
                // "tc_mfuncno=1400&tc_sfuncno=1007&<sessionKey>&reqallsecuid=1&unlock_type=0".
                builder.append("&").append(accountParams).append("&reqallsecuid=1");
                builder.append("&unlock_type=0");
                // Incrementing the sequence gives each send a distinct request name, for example
                // "unlock1" and then "unlock2".
                request.requestSeq++;
                HttpRequest.sendRequest("unlock" + request.requestSeq, builder.toString(), request);
                // The request records the login type used for this send.
                request.loginType = loginType;
            }
        } else {
            dialogController.dismissProgress();
        }
	}

	@Override
	public void onFailure() {
        // When the fingerprint check fails, the landscape dialog area hidden in onViewCreated is
        // shown again.
        if (landscapeDialogView != null) {
            landscapeDialogView.setVisibility(View.VISIBLE);
        }
	}

	@Override
	public void onClick(View v) {
		if(v == unlockButton){
			// Password path: the progress dialog comes first, then the presenter sends the
			// password with the seed.
			dialogController.showProgressInActivity(getActivity(), null);

			String password = passwordInput.getText().toString();
			presenter.sendRequest(password, codeTableKey);
			// sendRequest sends nothing when the session holds no account for this type.
			if (AccountSession.getAccount(presenter.session) == null)
				dialogController.dismissProgress();
		}else if (v == cancelButton) {
			if(listener != null){
				// The cancel button asks the listener to clear its data.
				listener.onDataCleared();
			}
		}else if (v == exitTradeView){
            // Confirm id 1 routes an OK press to onOk's refresh branch.
            dialogController.showConfirm(null, "您是否要退出交易?", null, null, this, 1);
        } else if (v == fingerUnlockView) {
            FingerprintManagerCompat fm = FingerprintManagerCompat.from(getContext());
            // With no enrolled fingerprints, the user is told to enable fingerprints in system
            // settings. If fingerprints are enrolled but the app's fingerprint setting is off, an
            // alert asks the user to enable it in trade settings. Otherwise the fingerprint dialog
            // opens with this fragment as listener.
            if (!fm.hasEnrolledFingerprints()) {
                DialogManager progress = new DialogManager();
                progress.showAlertMessage("使用提示",
                    "请先在系统设置-指纹中开启", this);
            } else {
                if (SettingsHolder.getTradePreferences().fingerprintUnlockEnabled) {
                    FingerprintDialog.show("通过验证指纹解锁易达", this);
                } else {
                    DialogManager progress = new DialogManager();
                    progress.showAlertMessage("未开启易达指纹解锁",
                        "请先在易达交易参数设置-指纹解锁中开启", this);
                }
            }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tradestatus_commonunlock_fragment, container, false);

        custNoText = (TextView) view.findViewById(R.id.custno_tv);

		passwordInput = (EditText) view.findViewById(R.id.pass_tv);
        passwordInput.addTextChangedListener(passwordWatcher);

        // Attaches the custom number keyboard to the password field. onDestroy releases it, and
        // onPause hides it in landscape.
        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), passwordInput, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, null, null, false);

        unlockButton = (Button) view.findViewById(R.id.unlock_btn);
        unlockButton.setOnClickListener(this);

        // Landscape shows a full sentence around the masked account id, while portrait shows only
        // the masked id.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            custNoText.setText(getString(R.string.custId) + getMaskedAccountId() + "的交易密码");
        } else {
            custNoText.setText(getMaskedAccountId());
        }
        // Masks the characters as they are typed.
        passwordInput.setTransformationMethod(PasswordMaskTransformation.getInstance());

        exitTradeView = (TextView) view.findViewById(R.id.exitTrade);
        if (exitTradeView != null) {
            exitTradeView.setOnClickListener(this);
        }

        // Its click listener is attached in onViewCreated, and only when fingerprint hardware
        // exists.
        fingerUnlockView = (TextView) view.findViewById(R.id.fingerUnlock);
        
        landscapeDialogView = view.findViewById(R.id.landscapeDialog);
        
        cancelButton = (Button)view.findViewById(R.id.cancelBtn);
        if(cancelButton != null){
        	cancelButton.setOnClickListener(this);
        }

        // Sets the initial disabled state for the empty field.
        updateUnlockButton();

		return view;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Relies on onCreateView having created the keyboard.
        softKeyboard.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on pause only in landscape.
        if (this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
            softKeyboard.hideKeyboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fingerprintManager = FingerprintManagerCompat.from(getContext());
        // A fresh seed is made on each view creation. Its code table name becomes the password
        // field's hint, and the seed goes with the password on unlock.
        this.codeTableKey = CodeTableUtil.generateSeedTable();
        String tableName = CodeTableUtil.genCodeTable(codeTableKey);
        softKeyboard.setHint(tableName, passwordInput);//设置hint

        // The fingerprint entry is hidden when there is no hardware; otherwise it is shown and
        // made clickable.
        if (fingerUnlockView != null) {
            // 若设备不支持指纹，直接隐藏指纹解锁
            if (!fingerprintManager.isHardwareDetected()) {
                fingerUnlockView.setVisibility(View.GONE);
            } else {
                fingerUnlockView.setVisibility(View.VISIBLE);
                fingerUnlockView.setOnClickListener(this);
            }
        }
        // The fingerprint dialog opens automatically only when fingerprints are enrolled and the
        // app setting is on. The landscape dialog area is then hidden until onFailure shows it
        // again.
        if (!fingerprintManager.hasEnrolledFingerprints()
            || !SettingsHolder.getTradePreferences().fingerprintUnlockEnabled) {
            return; // 指纹认证不可用
        }
        FingerprintDialog.show("通过验证指纹解锁易达", this);
        if (landscapeDialogView != null) {
            landscapeDialogView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
	public void onComplete() {
        // The progress dialog is dismissed before the base class completes.
        dialogController.dismissProgress();
        super.onComplete();
	}

}
