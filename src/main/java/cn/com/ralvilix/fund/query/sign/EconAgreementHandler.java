/*
 * Validates its input, sends the agreement query, and passes every reply's bytes to the inherited
 * handleNoticeBytes of NoticeCallback. Each failed check posts an error to the inherited listener
 * after 500 ms and returns without sending anything. Because of this, validation errors reach the
 * listener asynchronously rather than during the call.
 */
package cn.com.ralvilix.fund.query.sign;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade2.NoticeCallback;

import com.net.task.ErrorCode;

public final class EconAgreementHandler extends NoticeCallback {
    public EconAgreementHandler(Listener listener) {
        super(listener);
    }

    // 查询交易协议
    public final void requestAgreement(final LoginAccount loginAccount, final String ofcode, final int xylx){
         // A null account gives an empty session key, which is still passed to LoginInfoChecker;
         // any non-empty message it returns aborts the request.
         String sessionKey  = loginAccount != null ? loginAccount.sessionKey : "";
         final String message = LoginInfoChecker.checkLoginInfo(sessionKey);
        if(message != null && message.length() > 0){
            // new Handler() binds to the calling thread's Looper, so this method must be called
            // from a thread that has one, such as the main thread.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError(message);
                }
            },500L);
            return;
        }
        // Only agreement types 1 through 4 are accepted; any other value, for example 0 or 5,
        // becomes -1 and is reported as a type error.
        int agreementType = xylx;
        switch (agreementType) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                agreementType = -1;
                break;
        }
        if(agreementType == -1 ){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError("协议类型错误!");
                }
            },500L);
            return;
        }
        if(ofcode == null || ofcode.length() == 0){
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onError("基金代码参数错误");
                }
            },500L);
            return;
        }

        // The session key is spliced in as a raw query fragment between the fixed function numbers
        // and the xylx and ofcode parameters; all values are appended as they are.
        String params = "tc_mfuncno=1400&tc_sfuncno=1299&" +sessionKey +"&xylx="
                + agreementType +"&ofcode=" + ofcode;
        HttpRequest.sendRequestCompat("eConAgrmentQuery",params,this);

    }


    @Override
    public final void onResponse(String reqId, byte[] result, ErrorCode errorCode) {
        // The request id is not examined; every reply to this listener goes through
        // handleNoticeBytes.
        handleNoticeBytes(result,errorCode);
    }
}
