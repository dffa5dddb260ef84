package cn.com.ralvilix.f.l.agreement;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.NoticeCallback;

import com.net.task.ErrorCode;

public final class StRiskTipQuery extends NoticeCallback {
    public StRiskTipQuery(NoticeCallback.Listener paramListener) {
        super(paramListener);
    }

    /**
     * market and righttype are inserted verbatim; securight is always 4.
     */
    public final void queryRiskTip(LoginAccount paramLoginAccount, String market, String righttype) {
        String str1;
        if (paramLoginAccount == null) {
            str1 = "";
        } else {
            str1 = paramLoginAccount.sessionKey;
        }
        final String checkMsg = LoginInfoChecker.checkLoginInfo(str1);
        if ((checkMsg != null) && (checkMsg.length() > 0)) {
            // The Handler binds to the calling thread's Looper. The error is posted 500 ms later,
            // so it reaches the listener after this method returns.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError(checkMsg);
                }
            }, 500L);
        } else {
            // With session key "k=v", market "1" and righttype "2", the query is
            // "tc_mfuncno=1400&tc_sfuncno=210&k=v&market=1&righttype=2&securight=4".
            String str2 = "tc_mfuncno=1400&tc_sfuncno=210&" + str1 + "&market=" + market + "&righttype=" + righttype + "&securight=4";
            HttpRequest.sendRequestPlain("queryStRiskTip", str2, this);
        }
    }

    @Override
    public final void onResponse(String paramString, byte[] paramArrayOfByte, ErrorCode paramErrorCode) {
        handleNoticeBytes(paramArrayOfByte, paramErrorCode);
    }
}
