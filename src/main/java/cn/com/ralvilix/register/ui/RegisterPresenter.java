/*
 * Connects the RegisterManager model to a RegisterView: the model is created with this presenter
 * as its listener, the fragment sets phone before each request, and results come back here. Status
 * 0 is success, 1 shows a network-error dialog, and 2 shows the server's message; any other status
 * shows no dialog. Every status is then passed on to the view.
 */
package cn.com.ralvilix.register.ui;

import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.f.account.RegisterManager;
import cn.com.ralvilix.register.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

/**
 * 注册界面逻辑实现，与model通信
 *
 */
public final class RegisterPresenter implements RegisterManager.RegisterListener{
    RegisterView view;  // 与view交互的回调接口
    RegisterManager model;

    /**
     * Written by the fragment's click handlers before each request and read when a result arrives.
     */
    String phone; //保存输入的手机号，成功返回后用

    /**
     * 构造
     */
    public RegisterPresenter(RegisterView view) {
        this.view = view;
        model = new RegisterManager(this);
    }

    @Override
    public final void onRegisterResult(int status,String date,String errmesg) {
        switch (status){
            case 0:
                // On success the number goes into PhoneNumHolder and is stored under phoneNumber.
                // The date argument goes into phoneNumCache and is stored under registDate.
                PhoneNumHolder.phoneNum = phone;
                LocalStorage.saveString(PrefKeys.phoneNumber, PhoneNumHolder.phoneNum);

                PhoneNumHolder.phoneNumCache = date;
                LocalStorage.saveString(PrefKeys.registDate, PhoneNumHolder.phoneNumCache);
                break;
            case 1:
                view.showDialog(view.getStringRes(R.string.net_work_error), null);
                break;
            case 2:
                view.showDialog(errmesg,null);
                break;
        }
        // Forwarded for every status so the fragment can close its progress dialog; only 0
        // finishes the activity.
        view.onRegisterResult(status);
    }

    @Override
    public final void onVerifyCodeResult(int result,String errmesg) {
        switch (result) {
            case 0:
                // The title is the sent-code text followed by the phone number, for example
                // "…13800000000", with the check-code text as the message.
                view.showDialog(view.getStringRes(R.string.send_verify_code)+ phone, view.getStringRes(R.string.check_verify_code));
                break;
            case 1:
                view.showDialog(view.getStringRes(R.string.net_work_error),null);
                break;
            case 2:
                view.showDialog(errmesg,null);
                break;
        }

        // Forwarded for every result; the fragment starts the countdown only on 0.
        view.onVerifyCodeSent(result);
    }

}
