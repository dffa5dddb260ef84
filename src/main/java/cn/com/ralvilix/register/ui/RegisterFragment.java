/*
 * Runs the phone-number registration form: the user enters a phone number, requests a verification
 * code, then submits the code to register. Button clicks store the phone number on the presenter
 * and send requests through RetryRequestSender, with the presenter's RegisterManager as callback.
 * The presenter then calls back showDialog, onVerifyCodeSent or onRegisterResult, and each of
 * these ignores calls until the presenter exists. A successful code request stamps the static
 * lastSendTime and starts a 120-second countdown that keeps the code button disabled; a recreated
 * fragment resumes whatever time is left. A successful registration finishes the activity with
 * RESULT_OK.
 */
package cn.com.ralvilix.register.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.RegisterManager;
import cn.com.ralvilix.f.account.RetryRequestSender;
import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.register.R;
import cn.com.ralvilix.launch.SignatureUtil;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

/**
 * 注册fragment，完成界面逻辑
 *
 */
public final class RegisterFragment extends Fragment implements RegisterView{
    /**
     * The static field outlives any single fragment instance in the process. 0 means no countdown
     * is pending; onFinish resets it to 0.
     */
    private static long lastSendTime = 0; //上一次发送验证码时间，用于进入时继续进行倒计时，静态保证一个session维护一个时间值

    private EditText phoneEdit;     // 用于输入手机号控件
    private EditText verifyNumEdit;     // 用于输入验证码控件
    private Button verifyButton;    // 用于获取验证码btn
    private Button registButton;    // 用于注册提交btn

    /**
     * Set by startCountDown and cleared in onFinish. While it is true, the phone watcher leaves
     * verifyButton alone, so typing cannot re-enable it mid-countdown.
     */
    boolean inCountDown = false; //倒计时中，输入手机号不改变获取验证码按钮状态

    private KeyboardAttacher softKeyboard;
    private OnRegisterFraListener registerListener;
    private RegisterPresenter presenter;

    DialogApi dialogHelper;

    /**
     * Created lazily because nothing else creates it; the click handlers and hideLoading all go
     * through this getter.
     */
    private DialogApi getDialogHelper() {
        if(dialogHelper==null) {
            dialogHelper = new DialogManager();
        }
        return dialogHelper;
    }

    private void hideLoading() {
        // Closes the progress dialog that the click handlers open with showProgressInActivity.
        getDialogHelper().dismissProgress();
    }

    private CountDownTimer countDown;

    private void startCountDown(long time) {
        inCountDown = true;
        // The timer is kept in countDown so onDestroy can cancel it.
        countDown = new VerifyCountDown(time).start();   //开始倒计时，期间不可再次获取验证码
    }

    @Override
    public final void showDialog(String title, String message) {
        if(presenter != null){ //界面尚未就绪，无需执行
            getDialogHelper().showToast(getActivity(),title,message);
        }
    }

    @Override
    public final void onRegisterResult(int result){
        if(presenter != null){ //界面尚未就绪，无需执行
            hideLoading();
            // 0 means success: the presenter has already saved the phone number, so the activity
            // closes with RESULT_OK. Any other result keeps the user on the form after the
            // presenter's dialog.
            if (result == 0) {
                if(getActivity()!=null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public final void onVerifyCodeSent(int result) {
        if(presenter != null) { //界面尚未就绪，无需执行
            if (result == 0) {
                // The time is recorded only on success, so re-entering the screen resumes the
                // countdown. The loading dialog is hidden for every result.
                lastSendTime = System.currentTimeMillis();
                startCountDown(120000);   //开始倒计时，120秒内不可再次获取验证码
            }

            hideLoading();
        }
    }

    @Override
    public final String getStringRes(int result) {
        // Returns null when the fragment is detached and has no context.
        if(getContext()!=null) {
            return getContext().getString(result);
        } else {
            return null;
        }
    }

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            registerListener = (OnRegisterFraListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnRegisterFraListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.regist_fragment, container, false);

        this.verifyButton = (Button) view.findViewById(R.id.verifyBtn);
        this.verifyButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                getDialogHelper().showProgressInActivity(getActivity(), getStringRes(R.string.get_verifying));
                String phoneNum = phoneEdit.getText().toString();
                // The presenter keeps this number for its success dialog and for saving after
                // registration.
                presenter.phone = phoneNum;
                RegisterManager model = presenter.model;
                // The code is requested only for exactly 11 characters; the phone watcher enables
                // this button only at that length anyway.
                if (phoneNum != null && phoneNum.length() == 11) {
                    RetryRequestSender.send("GetVerifyCode",
                            "tc_mfuncno=1300&tc_sfuncno=2&busitype=1&utid=" + LoginManager.getUtid()
                            + "&phone_num=" + phoneNum, model);
                } else {
                }
                // Focus moves to the code field whatever the length check decided.
                verifyNumEdit.requestFocus();
            }
        });

        this.registButton = (Button) view.findViewById(R.id.registBtn);
        this.registButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View view) {
                getDialogHelper().showProgressInActivity(getActivity(), getStringRes(R.string.registing));
                // The app signature hash is stored on the model before the request is built.
                String signature = SignatureUtil.getSignatureHash(getActivity());
                String phoneNum = phoneEdit.getText().toString();
                String verifyCode = verifyNumEdit.getText().toString();
                presenter.phone = phoneNum;
                RegisterManager model = presenter.model;
                model.signature = signature;
                // Registration is sent only when the number passes isPhoneNumber and the code is
                // non-empty; an invalid number closes the progress dialog here.
                if (phoneNum != null && LoginInfoChecker.isPhoneNumber(phoneNum)) {
                    if (verifyCode != null && verifyCode.length() != 0) {
                        // A stored checksum is read from local storage and sent as utidchecksum
                        // with the device and version details.
                        String checksum = LocalStorage.loadString(PrefKeys.utIdChecksum);
                        String params = "tc_mfuncno=1300&tc_sfuncno=3&utid=" + LoginManager.getUtid() + "&phone_num="
                                + phoneNum + "&captcha=" + verifyCode + "&soft_name=20&device_name=" + DeviceInfo.brand
                                + "&os=" + DeviceInfo.model + "&os_version=" + DeviceInfo.osVersion
                                + "&soft_name=20&soft_version=" + AppConfig.softVersion
                                + DeviceInfo.getIdParams() + "&utidchecksum=" + checksum + "&reqversion=1.0";
                        RetryRequestSender.send("Register", params, model);
                        // The same parameter string is also kept on the model as baseParams.
                        model.baseParams = params;
                    } else {
                    }
                } else {
                    hideLoading();
                }
            }
        });

        this.phoneEdit = (EditText) view.findViewById(R.id.phoneNum);
        this.phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing the 11th digit with code "1234" already entered enables both
                // buttons. Deleting back to 10 digits disables register, and disables verify too
                // unless a countdown is running.
                if (phoneEdit.length() == 11) {
                    if(!inCountDown) {
                        verifyButton.setEnabled(true);
                    }
                    if (verifyNumEdit.length() > 0) {
                        registButton.setEnabled(true);
                    }
                } else {
                    if(!inCountDown) {
                        verifyButton.setEnabled(false);
                    }
                    registButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.verifyNumEdit = (EditText) view.findViewById(R.id.verifyNum);
        this.verifyNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Register is enabled only when both fields are filled and the phone has 11
                // characters, matching the phone watcher's rule.
                if (verifyNumEdit.length() > 0 && phoneEdit.length() == 11) {
                    registButton.setEnabled(true);
                } else {
                    registButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both fields get a pure-number soft keyboard, each attached with the other field as a
        // neighbour. The keyboard is released in onDestroy.
        softKeyboard = new KeyboardAttacher(getActivity());
        softKeyboard.attach(getActivity(), phoneEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, verifyNumEdit, true);
        softKeyboard.attach(getActivity(), verifyNumEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, phoneEdit, null, true);

        // Example: a code sent 45,000 ms ago restarts the countdown at 75,000 ms. If 120,000 ms or
        // more have passed, or the elapsed time is not positive, no countdown starts.
        if (lastSendTime != 0) {
            long timeInMs = System.currentTimeMillis() - lastSendTime;
            if (timeInMs > 0 && timeInMs < 120000) {
                startCountDown(120000 - timeInMs);
            }
        }

        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (countDown != null) {
            // Cancelling stops the ticks from writing to the button after destruction. Cancel does
            // not call onFinish, so lastSendTime survives for the next instance.
            countDown.cancel();
        }
        softKeyboard.release();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The presenter is created only once the views exist; until then the RegisterView
        // callbacks above do nothing. The host is then told the form is ready.
        presenter = new RegisterPresenter(this);

        if (registerListener != null) {
            registerListener.onRegisterReady();
        }
    }

    /**
     * Ticks every 1000 ms; a countdown of n ms first shows about n/1000 seconds.
     */
    private final class VerifyCountDown extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         */
        public VerifyCountDown(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            // Clearing lastSendTime stops a later instance from resuming a countdown that has
            // ended. The button is re-enabled only if the phone field holds 11 characters.
            lastSendTime = 0;
            inCountDown = false;
            if (verifyButton != null) {
                verifyButton.setEnabled(phoneEdit.length() == 11);
                verifyButton.setText(getStringRes(R.string.get_verify_code));
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (verifyButton != null) {
                verifyButton.setEnabled(false);
                // Example: 75,000 ms left shows "75" followed by the reget suffix. The button is
                // disabled again on every tick.
                verifyButton.setText((millisUntilFinished / 1000) + getStringRes(R.string.reget_verify_code));
            }
        }
    }

    public interface OnRegisterFraListener {
        void onRegisterReady();
    }

}
