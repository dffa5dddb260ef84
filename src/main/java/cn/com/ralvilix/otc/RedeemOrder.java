/*
 * Sends an OTC redemption and turns its one-table reply into an order number. send first runs
 * LoginInfoChecker on the session key and reports any non-empty message through onError without
 * sending. Otherwise it posts function 1700/16 with the product, account, issuer, agent and amount
 * fields, tagged "otc_redeem". onResponse reacts only to that tag and only when a callback is set.
 */
package cn.com.ralvilix.otc;

import android.util.Log;

import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

public final class RedeemOrder implements ResponseListener {

    public interface RedeemCallback {

        void onOrderNumber(String number);

        void onError(String error);

        void onRaw(ErrorCode error);
    }

    public RedeemCallback callback;

    public RedeemOrder(RedeemCallback callback) {
        this.callback = callback;
    }

    /**
     * Sends the redemption (1700/16, the one free number between position detail 15 and records 17) after the
     * login check; returns whether it was sent. A failed check goes to onError.
     */
    public final boolean send(String amount, String prdCode, String prdAcct, String issueOrgNo, String agtNo, String sessionKey) {
        String check = LoginInfoChecker.checkLoginInfo(sessionKey);
        // A null or empty result from the checker means the login info passed.
        if (check != null && check.length() > 0) {
            if (callback != null) callback.onError(check);
            return false;
        }
        // The tag is a fixed string rather than one built by a request guard, so onResponse
        // matches it by plain equality.
        OtcRequests.sendLegacyUncached("otc_redeem", "tc_mfuncno=1700&tc_sfuncno=16&oprusercode=wwyh&" + sessionKey + "&prdcode=" + prdCode
                + "&prdacct=" + prdAcct + "&issueorgno=" + issueOrgNo + "&agtno=" + agtNo + "&orderamt=" + amount, this);
        return true;
    }

    @Override
    public final void onResponse(String funcNo, byte[] rawResult, ErrorCode error) {
        if (callback == null) return;
        if (!funcNo.equals("otc_redeem")) return;

        // A transport error goes out unchanged through onRaw, not as text.
        if (error != null) {
            callback.onRaw(error);
            return;
        }

        RecordTable rt;
        try {
            rt = new RecordTable(rawResult);
        } catch (Exception e) {
            callback.onError("结果解析错误");
            Log.w(funcNo, e.toString());
            return;
        }

        // An error table reports its header; otherwise the order number is read from the ordersno
        // field.
        if (rt.isError()) {
            callback.onError(rt.getHeader());
        } else {
            callback.onOrderNumber(rt.getString("ordersno"));
        }
    }
}
