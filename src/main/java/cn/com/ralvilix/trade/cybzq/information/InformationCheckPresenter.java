/*
 * Sends the four requests behind the check screen and forwards their results to an
 * InformationCheckView. Each request method first passes the account's session key to
 * LoginInfoChecker.checkLoginInfo. A non-empty result is not sent; instead an error task on the
 * shared CybzqStatusHandler is posted 500 ms later. Otherwise the method builds a plain query
 * string from fixed function numbers, the key and an optional account or serial field, and sends
 * it through HttpRequest with that same handler. Each Callback method forwards to exactly one view
 * method.
 */
package cn.com.ralvilix.trade.cybzq.information;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.trade2.RecordInfo;
import cn.com.ralvilix.f.l.agreement.CybzqStatusHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class InformationCheckPresenter
        implements CybzqStatusHandler.Callback {
    private InformationCheckView view;

    /**
     * One handler serves all four requests, so every reply and every delayed error reaches the
     * same Callback methods.
     */
    CybzqStatusHandler queryTask;

    public InformationCheckPresenter(InformationCheckView v) {
        queryTask = new CybzqStatusHandler(this);

        view = v;
    }

    @Override
    public void onInfo(Notice notice, String name, String mobileNo) {
        view.submitInformation(notice, name, mobileNo);
    }

    @Override
    public void onStatusList(ArrayList<RecordInfo> infos, String tip) {
        view.showInfoList(infos, tip);
    }

    @Override
    public void onStatusError(String error) {
        view.showQueryError(error);
    }

    @Override
    public void onConditionError(String error) {
        view.showCheckError(error);
    }

    @Override
    public void onZdStatusError(String error) {
        view.showLoadError(error);
    }

    @Override
    public void onSerialNo(String serialNo) {
        view.showQsStatusPrompt(serialNo);
    }

    @Override
    public void onInfoError(String error) {
        view.showStatusError(error);
    }

    @Override
    public void onSignFlag(String status, String error) {
        view.onZdStatusResult(status, error);
    }

    @Override
    public void onNotSigned() {
        view.showZdError();
    }

    @Override
    public void onNoSerial() {
        view.showSerialNoError();
    }

    @Override
    public void onStatusNetError(ErrorCode errorCode) {
        view.showRetryableError(errorCode);
    }

    @Override
    public void onConditionNetError(ErrorCode errorCode) {
        view.showFailureDialog(errorCode);
    }

    @Override
    public void onZdNetError(ErrorCode errorCode) {
        view.showDialogError(errorCode);
    }

    @Override
    public void onInfoNetError(ErrorCode errorCode) {
        view.showToastError(errorCode);
    }

    public void requestStatusQuery(LoginAccount account) {
        // A null account gives an empty key, which checkLoginInfo then judges.
        String accountKey = account != null ? account.sessionKey : "";

        // A login problem is reported asynchronously instead of sending the request
        String loginInfoRet = LoginInfoChecker.checkLoginInfo(accountKey);
        if (loginInfoRet != null && loginInfoRet.length() > 0) {
            // The no-argument Handler binds to the calling thread's Looper, so these methods must
            // run on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new cn.com.ralvilix.f.l.agreement.StatusErrorTask(queryTask, loginInfoRet), 500);
            return;
        }

        // The key is appended as it is; with key K the string is
        // "tc_mfuncno=1400&tc_sfuncno=3016&K".
        String requestParam = "tc_mfuncno=1400&tc_sfuncno=3016&" + accountKey;
        HttpRequest.sendRequestPlain("cybzqstatusquery", requestParam, queryTask);
    }

    public void requestConditionQuery(LoginAccount account, String trdAcct) {
        String accountKey = account != null ? account.sessionKey : "";

        String loginInfoRet = LoginInfoChecker.checkLoginInfo(accountKey);
        if (loginInfoRet != null && loginInfoRet.length() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new cn.com.ralvilix.f.l.agreement.ConditionErrorTask(queryTask, loginInfoRet), 500);
            return;
        }

        String requestParam1 = "tc_mfuncno=1400&tc_sfuncno=3014&";
        StringBuilder sb = new StringBuilder();
        sb.append(requestParam1);
        sb.append(accountKey);
        sb.append("&");
        // With key K and account A1 this gives
        // "tc_mfuncno=1400&tc_sfuncno=3014&K&trdacct1=A1&stkbd1=00"; an empty account leaves the
        // string ending in "&".
        String secuidStr = trdAcct != null && trdAcct.length() > 0 ? "trdacct1=" + trdAcct + "&stkbd1=00" : "";
        sb.append(secuidStr);

        String requestParam = sb.toString();
        HttpRequest.sendRequestPlain("cybzqconditionquery", requestParam, queryTask);
    }

    public void requestInformation(LoginAccount account, String trdAcct) {
        String accountKey = account != null ? account.sessionKey : "";

        String loginInfoRet = LoginInfoChecker.checkLoginInfo(accountKey);
        if (loginInfoRet != null && loginInfoRet.length() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new cn.com.ralvilix.f.l.agreement.ZdStatusErrorTask(queryTask, loginInfoRet), 500);
            return;
        }

        String requestParam1 = "tc_mfuncno=1400&tc_sfuncno=3015&";
        StringBuilder sb = new StringBuilder();
        sb.append(requestParam1);
        sb.append(accountKey);
        // Here the account is sent as "trdacct" with no stkbd1; with key K and account A1 this
        // gives "tc_mfuncno=1400&tc_sfuncno=3015&K&trdacct=A1".
        String secuidStr = trdAcct != null && trdAcct.length() > 0 ? "&trdacct=" + trdAcct : "";
        sb.append(secuidStr);

        String requestParam = sb.toString();
        HttpRequest.sendRequestPlain("cybzqzdstatusquery", requestParam, queryTask);
    }

    public void queryInformation(LoginAccount account, String serialNo) {
        String accountKey = (account != null) ? account.sessionKey : "";

        String loginInfoRet = LoginInfoChecker.checkLoginInfo(accountKey);
        if (loginInfoRet != null && loginInfoRet.length() > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new cn.com.ralvilix.f.l.agreement.InfoErrorTask(queryTask, loginInfoRet), 500);
            return;
        }

        String requestParam1 = "tc_mfuncno=1400&tc_sfuncno=3017&";
        StringBuilder sb = new StringBuilder();
        sb.append(requestParam1);
        sb.append(accountKey);
        sb.append("&");
        // With serial 9 the tail is "&serial_no=9"; an empty serial leaves the string ending in
        // "&".
        String serialNoStr = serialNo != null && serialNo.length() > 0 ? "serial_no=" + serialNo : "";
        sb.append(serialNoStr);

        String requestParam = sb.toString();
        HttpRequest.sendRequestPlain("cybzqinformationquery", requestParam, queryTask);
    }
}
