/*
 * Loads the debt records for one login and DebtType and reports them to a DebtView. loadData
 * checks the account and the session, then sends one plain request through DebtDetailQuery. The
 * query calls back with records, a query error or a network error, and each callback clears
 * loading so the next loadData can send again.
 */
package cn.com.ralvilix.trade.margin.assets;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.contract.DebtDetailQuery;
import cn.com.ralvilix.f.l.request.FieldKey;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class DebtPresenter implements DebtDetailQuery.Listener {
    private LoginType loginInfo;
    private DebtType debtType;
    private DebtView view;
    private DebtDetailQuery httpCallback;

    private boolean loading = false;
    private boolean loaded = false;

    public DebtPresenter(LoginType loginInfo, DebtType debtType, DebtView view) {
        this.loginInfo = loginInfo;
        this.debtType = debtType;
        this.view = view;
        httpCallback = new DebtDetailQuery(this);
    }

    @Override
    public final void onQueryError(String errMsg) {
        view.showMessage(errMsg);
        loading = false;
    }

    @Override
    public final void onNetError(ErrorCode errorCode) {
        view.showEmpty();
        loading = false;
    }

    @Override
    public final void onRecords(List<EnumMap<FieldKey, Object>> list) {
        view.showDebtList(list);
        loading = false;
        loaded = true;
    }

    // 返回无法发起请求时的错误信息，否则返回null
    public final String loadData() {
        // While a request is in flight the call returns null and sends nothing, so the caller sees
        // neither an error nor a second request.
        String errMsg = null;
        if (!loading) {
            LoginAccount loginAccount = AccountSession.getAccount(loginInfo);
            // A missing account returns a fixed message asking the user to quit and log in again;
            // a non-empty message from the checker is returned as it is.
            if (loginAccount == null) {
                errMsg = "获取登录信息错误，请退出软件后重新登录。";
            } else {
                String checkMsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
                if (checkMsg != null && checkMsg.length() > 0) {
                    errMsg = checkMsg;
                } else {
                    // Set before sending so that a second call is refused; it stays set until a
                    // callback runs.
                    loading = true;
                    DebtDetailQuery debtDetailQuery = httpCallback;
                    String sessionKey = loginAccount.sessionKey;
                    // Joins the fixed function fields, the session key as given, creditdirect from
                    // DebtType.code and a fixed count; for RQ the text carries "&creditdirect=1".
                    StringBuilder stringBuilder =
                            new StringBuilder("tc_mfuncno=1400&tc_sfuncno=512&");
                    stringBuilder.append(sessionKey);
                    stringBuilder.append("&creditdirect=");
                    stringBuilder.append(debtType.code);
                    stringBuilder.append("&count=999");
                    HttpRequest.sendRequestPlain(
                            "debt", stringBuilder.toString(), debtDetailQuery);
                }
            }
        }
        return errMsg;
    }

    public interface DebtView {
        void showDebtList(List<EnumMap<FieldKey, Object>> list);
        void showMessage(String msg);
        void showEmpty();
    }
}
