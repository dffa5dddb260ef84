/*
 * Builds the login request from device, app and account data, sends it through RequestSender, and
 * turns LoginManager's callbacks into StartView calls. On success it starts the refresh schedule
 * and, when a report URL is given, runs a crash upload on the thread pool. It then either prompts
 * for an upgrade or lets startup proceed. Server errors become a retry dialog, and network errors
 * go to showError.
 */
package cn.com.ralvilix.launch.guide;

import android.os.AsyncTask;

import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.LoginResult;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.f.account.RequestSender;
import cn.com.ralvilix.account.query.AccountInfo;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.launch.SignatureUtil;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.util.CrashReporter;
import cn.com.ralvilix.widget.AppUpdater;

import com.net.task.ErrorCode;

public final class StartPresenter implements LoginManager.LoginListener {

    public StartPresenter(final StartView v) {
        view = v;
        // The presenter listens to its own LoginManager, so the callbacks below answer
        // requestLogin.
        loginRequester = new LoginManager(this);
    }

    private LoginManager loginRequester;
    private StartView view;

    @Override
    public final void onLoginSuccess(LoginResult loginResult) {

        RefreshScheduler.start(loginResult.serverTime, loginResult.refreshInterval, loginResult.refreshFlag);

        CrashReporter reporter = new CrashReporter(loginResult.stationBugUpload);
        // The upload runs only when the login result supplies a URL.
        if(reporter.url != null) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(reporter);
        }

        boolean shouldUpdate = false;
        String localVer = AppConfig.softVersion;
        String serverVer = loginResult.softVersion;
        // A blank server version, or the literal text "null", means there is no upgrade on offer.
        if (serverVer != null && serverVer.trim().length() != 0
                && !serverVer.trim().equals("null")) {

            if (!serverVer.equals(localVer)) {

                AppUpdater.UpdateSetting setting = AppUpdater.loadSetting();
                // A version the user chose to ignore suppresses the prompt. For example, server
                // "2.1", local "2.0" and saved "2.1" proceeds without prompting.
                if (setting.value == null || !setting.value.equals(serverVer)) {
                    shouldUpdate = true;
                }
            }
        }

        String url = loginResult.url;
        // Even a newer version proceeds without a prompt when no download URL is given.
        if (!shouldUpdate || url == null || url.length() <= 0) {
            view.onStartReady();
        } else {
            view.showUpdate(loginResult);
        }
    }

    @Override
    public final void onLoginError(String message, String errorCode) {
        if (view != null) {
            view.showRetryDialog(message, errorCode);
        }
    }

    public final void requestLogin() {
        // 把设备信息上传到登录平台验证
        String sig = SignatureUtil.getSignatureHash(view.getHostContext());
        //utIdChecksum从本地存储读入
        String uid = LoginManager.getUtid();
        String utIdChecksum = LocalStorage.loadString(PrefKeys.utIdChecksum);

        boolean yk = false;
        String accountId = null;
        StringBuilder params = new StringBuilder();
        params.append("tc_mfuncno=1300&tc_sfuncno=1");
        // The utid pair is sent only when both the id and its stored checksum are non-empty.
        if(uid != null && uid.length() > 0 && utIdChecksum != null && utIdChecksum.length() > 0) {
            params.append("&utid=").append(uid);
            params.append("&utidchecksum=").append(utIdChecksum);
        }
        params.append("&device_name=").append(DeviceInfo.brand);
        params.append("&os=").append(DeviceInfo.model);
        params.append("&os_version=").append(DeviceInfo.osVersion);
        params.append("&soft_name=20");
        params.append("&soft_version=").append(AppConfig.softVersion);
        params.append(DeviceInfo.getIdParams());
        // The value is the comma-joined certificate hashes from SignatureUtil.
        params.append("&sig=" + sig);
        // Sends 0 when debugging is enabled and 1 otherwise.
        params.append("&testflag=").append(AppConfig.debugEnabled ? "0" : "1");

        // yk_flag

        do {
            // The do/while(false) acts as a breakable block. A stored, valid phone number leaves
            // yk false; a missing or invalid one sets it to true.
            String phone = PhoneNumHolder.getPhoneNum();
            if(phone != null && LoginInfoChecker.isPhoneNumber(phone)) {
                break;
            }
            yk = true;
        } while (false);
        params.append("&yk_flag=").append(yk ? 1 : 0);

        // custid

        if(!yk) {
            // custid is added only when a valid phone exists and a stored account is found.
            AccountInfo info = AccountInfoStore.getFirstAccountInfo();
            if (info != null) {
                accountId = info.accountId;
                params.append("&custid=").append(accountId);
            }
        }
        params.append("&reqversion=1.0");
        // The manager keeps its own copy of the exact parameters that were sent.
        loginRequester.baseParams = params.toString();
        RequestSender.send("login", params.toString(), loginRequester);
    }

    @Override
    public final void onLoginNetworkError(ErrorCode errorCode) {
        if(view != null) {
            view.showError(errorCode);
        }
    }
}
