/*
 * A phone-number field and an SMS-code field, with a button that requests a code and then runs a
 * two-minute resend countdown. A click sends a request through RetryRequestSender with
 * CaptchaCallback as the receiver. CaptchaCallback reports into onSuccess, onCaptchaError or
 * onNetworkError, and each of these forwards to the CaptchaListener. Text watchers on both fields
 * enable the button when the phone field has 11 characters and no countdown is running, and they
 * tell the listener about each change. The listener is called without null checks, so
 * setCaptchaListener must run before any input, click or response.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.f.account.CaptchaCallback;
import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.RetryRequestSender;
import com.net.task.ErrorCode;
public class CaptchaView extends LinearLayout implements CaptchaCallback.CaptchaListener {

    /** 短信发送时间 */
    private static long lastSendTime = 0;

    /** 客户侧状态监听 */
    private CaptchaView.CaptchaListener listener;
    /** 客户端发送验证码时调用的参数 */
    public String busiType;
    private Button verifyButton;
    public EditText phoneEdit;
    public EditText captchaEdit;

    /**
     * Both watchers run only while this is true; it is cleared while onPhoneChanged or
     * onCaptchaChanged runs, so text the listener changes from inside those callbacks does not
     * re-enter the watcher bodies.
     */
    private boolean suppressTextWatch = true;
    private CaptchaCallback captchaPresenter;
    /**
     * True from onSuccess until the timer finishes; while it is set, the phone watcher leaves the
     * button alone, so typing cannot re-enable it during a countdown.
     */
    private boolean countingDown = false;

    public CaptchaView(final Context context) {
        this(context, null);
    }

    public CaptchaView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.captcha_view, this);

        verifyButton = (Button) this.findViewById(R.id.verifyBtn);
        verifyButton.setOnClickListener(verifyClickListener);

        phoneEdit = (EditText) this.findViewById(R.id.phone);
        phoneEdit.addTextChangedListener(phoneWatcher);

        captchaEdit = (EditText) this.findViewById(R.id.captchaEdit);
        captchaEdit.addTextChangedListener(captchaWatcher);
        // The callback is created after the views exist and receives this view as its listener.
        captchaPresenter = new CaptchaCallback(this);
    }

    public void setCaptchaListener(final CaptchaListener listener) {
        this.listener = listener;
    }

    private final class ResendTimer extends CountDownTimer {

        public ResendTimer() {
            // Runs for 120000 ms, ticking every 1000 ms.
            super(2 * 60 * 1000, 1000);
        }

        @Override
        public final void onFinish() {
            // When the countdown ends, the button is enabled only if the phone field holds exactly
            // 11 characters, and its label goes back to the request text.
            lastSendTime = 0;
            countingDown = false;
            /* 倒计时结束后，把Button的文本恢复成原来的文字 */
            if (verifyButton != null) {
                verifyButton.setEnabled(phoneEdit.length() == 11);
                verifyButton.setText("获取验证码");
            }
        }

        @Override
        public final void onTick(final long millisUntilFinished) {
            if (verifyButton != null) {
                verifyButton.setEnabled(false);
                // Shows the whole seconds left, truncated, so 119999 ms is shown as "119s后重新获得".
                verifyButton.setText((millisUntilFinished / 1000) + "s后重新获得");
            }
        }
    }

    /**
     * Both error callbacks pass CaptchaCallback's report to the listener unchanged.
     */
    @Override
    public final void onCaptchaError(final String error) {
        listener.onCustomerError(error);
    }

    @Override
    public final void onNetworkError(final ErrorCode error) {
        listener.onCustomerNetError(error);
    }

    public String getCaptcha() {
        return captchaEdit.getText().toString();
    }

    public EditText getCaptchaEdit() {
        return captchaEdit;
    }

    public EditText getPhoneEdit() {
        return phoneEdit;
    }

    public String getPhoneNum() {
        return phoneEdit.getText().toString();
    }

    @Override
    public final void onSuccess() {
        listener.onCaptchaSent();
        // Each successful send starts a new timer, and countingDown keeps the phone watcher from
        // enabling the button until that timer finishes.
        countingDown = true;
        final ResendTimer timer = new ResendTimer();
        timer.start();
    }

    public void setPhoneNum(final String phone) {
        phoneEdit.setText(phone);
    }

    /** 验证码按钮点击 */
    DebouncedClickListener verifyClickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(final View v) {
            // The listener hears every click, even when the request below is skipped.
            listener.onVerifyClick();
            final CaptchaCallback callback = captchaPresenter;
            final String phoneNumber = phoneEdit.getText().toString();
            final String busiType = CaptchaView.this.busiType;
            // A request goes out only for an 11-character phone number and a non-empty busiType,
            // which the caller must assign through the public field; the query string carries the
            // business type, LoginManager's utid and the phone number.
            if (phoneNumber != null && phoneNumber.length() == 11 && busiType != null && busiType.length() != 0) {
                RetryRequestSender.send("captcha", "tc_mfuncno=1300"
                        + "&tc_sfuncno=2&busitype=" + busiType + "&utid="
                        + LoginManager.getUtid() + "&phone_num=" + phoneNumber, callback);
            }
            // Focus moves to the code field whether or not a request was sent.
            captchaEdit.requestFocus();
        }
    };

    public interface CaptchaListener {
        void onCustomerError(String error);

        void onCustomerNetError(ErrorCode error);

        void onCaptchaSent();

        /** 按钮点击监听 */
        void onVerifyClick();

        /** 输入框文字有变化监听 */
        void onPhoneChanged();

        /** 输入框文字有变化监听 */
        void onCaptchaChanged();

        //实时判断输入框状态
        void onInputInvalid();
    }

    //电话号码输入监听
    TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            if (suppressTextWatch) {
                // With exactly 11 characters, the button is enabled unless a countdown is running,
                // and onInputInvalid fires only when the code also has 6 characters. For any other
                // length, e.g. 10 digits, the button is disabled outside a countdown and
                // onInputInvalid fires every time.
                if (phoneEdit.length() == 11) {//电话号码够11位
                    if (!countingDown) {
                        verifyButton.setEnabled(true);
                    }
                    if (captchaEdit.length() == 6) {//验证码够6位
                        listener.onInputInvalid();
                    }
                } else {
                    if (!countingDown) {
                        verifyButton.setEnabled(false);
                    }
                    listener.onInputInvalid();
                }
                suppressTextWatch = false;
                phoneEdit.getText().toString();
                listener.onPhoneChanged();
                suppressTextWatch = true;
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    };

    //验证码输入监听
    TextWatcher captchaWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            if (suppressTextWatch) {
                if (captchaEdit.length() > 0) {
                    phoneEdit.length();
                }
                // Every code edit fires onInputInvalid and then onCaptchaChanged, whatever the
                // length of either field.
                listener.onInputInvalid();
                suppressTextWatch = false;
                captchaEdit.getText().toString();
                listener.onCaptchaChanged();
                suppressTextWatch = true;
            }
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    };

}
