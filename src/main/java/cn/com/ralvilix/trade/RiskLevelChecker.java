/*
 * Runs a risk level check. checkRiskLevel validates the login session, then either reports an
 * error or sends the request with RiskTipsFetcher as its callback, showing progress only when the
 * request was sent. The reply reaches onRiskTips, onData or onError, and each of these dismisses
 * progress. Only a reply not flagged as risk tells RiskCheckListener to proceed with the stored
 * index.
 */
package cn.com.ralvilix.trade;

import android.app.Activity;

import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.rating.RiskTips;
import cn.com.ralvilix.f.l.rating.RiskTipsFetcher;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

public final class RiskLevelChecker implements RiskTipsFetcher.RiskTipsListener {
    private RiskTipsFetcher riskPresenter;
    int pendingIndex;
    RiskCheckListener listener;
    DialogPresenter dialogHelper;
    RiskTips riskInfo;
    Activity activity;
    LoginType loginType;
    public RiskLevelChecker(Activity activity, DialogPresenter dialogHelper) {
        this.activity = activity;
        this.dialogHelper = dialogHelper;
        riskPresenter = new RiskTipsFetcher(this);
    }

    public final void checkRiskLevel(RiskCheckListener listener, int index, LoginType loginType) {
        this.listener = listener;
        pendingIndex = index;
        this.loginType = loginType;
        LoginAccount account = AccountSession.getAccount(this.loginType);
        RiskTipsFetcher fetcher = riskPresenter;
        // 登录信息校验不通过时直接回调错误，否则发起风险等级查询
        String message = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        boolean requested;
        if (message != null && message.length() > 0) {
            if (fetcher.listener != null) {
                fetcher.listener.onError(message);
            }
            requested = false;
        } else {
            String params = "tc_mfuncno=1400&tc_sfuncno=2164&" + account.sessionKey;
            // The session key is appended to fixed function parameters, and the fetcher receives
            // the reply.
            HttpRequest.send(fetcher.requestRouter.appendReqSn("getRiskLevel"), params, fetcher);
            requested = true;
        }
        // The progress dialog follows only a request that was actually sent.
        if (requested)
            dialogHelper.showProgressWithCode(null, 0);
    }

    @Override
    public final void onData(ErrorCode error) {
        dialogHelper.dismissProgress();
        dialogHelper.showErrorDialog(error);
    }

    @Override
    public final void onRiskTips(RiskTips info) {
        riskInfo = info;
        dialogHelper.dismissProgress();
        // An isRisk of 2 opens a confirm dialog with id 2 and does not call the listener; any
        // other value, null included, passes. Example: checkRiskLevel(l, 3, t) followed by isRisk
        // 1 calls onRiskCheckPassed(3).
        if (info.isRisk != null && info.isRisk.equals("2")) {
            dialogHelper.showConfirmWithTexts(activity.getString(R.string.riskTestTip), info.tips, activity.getString(R.string.test), "退出测评", 2);
        } else {
            listener.onRiskCheckPassed(pendingIndex);
        }
    }

    @Override
    public final void onError(String desc) {
        dialogHelper.dismissProgress();
        dialogHelper.showMessageWithCode(null, desc, 1);
    }


    public interface RiskCheckListener {
        void onRiskCheckPassed(int orderIndex);
    }
}
