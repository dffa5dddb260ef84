/*
 * Fetches the credit account's debt record and passes it, or any failure or login prompt, to a
 * DebtQueryView. onStart looks up the logged-in account for the given login type. It then either
 * reports a login tip after a short delay or sends the query through a CreditAssetsQuery, which
 * calls back into onRecords, onNetError or onQueryError. requestDebtQuery works apart from that
 * flow and only looks up local tip text for two keys.
 */
package cn.com.ralvilix.trade;

import android.os.Handler;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.f.l.contract.CreditAssetsQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.LegacyQueryCallback;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

/**
 * 查询信用账户的负债信息，并把结果和提示交给界面显示
 */

public final class DebtQueryPresenter implements LegacyQueryCallback {

    private LoginType loginType; /// 登录的账户类型

    public interface DebtQueryView {
        void onLoginRequired(String message);
        void showNetworkError(ErrorCode error);
        void onDebtDataLoaded(EnumMap<FieldKey, Object> record);

        void showDebtWarning(String title, String message);
        void showDebtNotice(String title, String message);
    }

    DebtQueryView listener;

    private CreditAssetsQuery debtCallback;

    public DebtQueryPresenter(DebtQueryView view, LoginType loginType) {
        listener = view;
        // The query wrapper reports back to this presenter, which forwards each result to
        // listener.
        debtCallback = new CreditAssetsQuery(this);
        this.loginType = loginType;

    }

    /**
     * Only the two debt tip keys produce output, one as a warning and one as a notice; any other
     * key, a missing tip or a null listener does nothing.
     */
    public void requestDebtQuery(TipKey key) {
        final TipInfo tipInfo = TipManager.getTip(key);
        if (listener != null && tipInfo != null) {
            if (key.equals(TipKey.RZRQ_SSWCDBBL)) {
                listener.showDebtWarning(tipInfo.title, tipInfo.content);
            } else  if (key.equals(TipKey.RZRQ_WCDBBL)) {
                listener.showDebtNotice(tipInfo.title, tipInfo.content);
            }
        }
    }

    @Override
    public void onNetError(ErrorCode error) {
        if (listener != null) {
            listener.showNetworkError(error);
        }
    }

    @Override
    public void onQueryError(final String message) {
        if (listener != null) {
            listener.onLoginRequired(message);
        }
    }


    public void onStart() {
        LoginAccount loginAccount = AccountSession.getAccount(loginType);
        // Without an account for this login type nothing happens.
        if (loginAccount != null) {
            final String sessionKey = loginAccount.sessionKey;
            final String tip = LoginInfoChecker.checkLoginInfo(sessionKey);

            // A non-empty tip replaces the query and is delivered 500 ms later. new Handler()
            // binds to the calling thread's Looper, so this must run on a thread that has one,
            // such as the main thread.
            if (tip != null && tip.length() > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginRequired(tip);
                    }
                }, 500);
            } else {
                // The session key is appended as the rest of the request parameters.
                HttpRequest.sendRequestPlain("debt", "tc_mfuncno=1400&tc_sfuncno=506&" + sessionKey, debtCallback);
            }
        }
    }

    @Override
    public void onRecords(List<EnumMap<FieldKey, Object>> records) {
        if (listener != null) {
            // Only the first record is used; an empty list is passed on as null.
            if (records.size() == 0) {
                listener.onDebtDataLoaded(null);
            } else {
                listener.onDebtDataLoaded(records.get(0));
            }
        }
    }
}
