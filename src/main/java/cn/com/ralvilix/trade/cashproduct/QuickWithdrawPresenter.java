/*
 * Drives the quick withdrawal in three server steps. An info query yields the product code and TA
 * account, a fee query for a typed amount yields the order quantity, and the order itself is built
 * from those stored values. Replies arrive through QuickWithdrawHandler's listener methods, which
 * update a small query state and forward the result to the view. Because of that state, the info
 * query runs only once, until a network error resets it or needUpdateRequest asks for a refresh.
 */
package cn.com.ralvilix.trade.cashproduct;

import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.ResultParser;
import cn.com.ralvilix.f.l.cashquery.QuickWithdrawHandler;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class QuickWithdrawPresenter implements QuickWithdrawHandler.QuickWithdrawListener {
    /**
     * Info query states: NEEDQUERY at start or after a network error, QUERYING while the request
     * is out, and UPDATED after a reply from the server. Fee and order replies do not change the
     * state.
     */
    private static final int NEEDQUERY = 0;
    private static final int QUERYING = 1;
    private static final int UPDATED = 2;
    final QuickWithdrawHandler handler;
    final YieldQueryContract.YieldQueryView view;
    int state = NEEDQUERY;
    /**
     * Set by the fragment after certain dialogs. It lets an UPDATED state query again and is
     * cleared when that query is sent.
     */
    boolean refreshPending = false;
    /**
     * Taken from the first info record and null until one arrives; both fee and order requests
     * send it.
     */
    String ofCode;
    String taAccount;
    /**
     * Set from the fee reply, so the order has to follow a fee query. The order sends this value,
     * not the fragment's current text.
     */
    String orderQty;
    final LoginType loginType;

    public QuickWithdrawPresenter(YieldQueryContract.YieldQueryView view,
                           LoginType loginType) {
        this.view = view;
        this.handler = new QuickWithdrawHandler(this);
        this.loginType = loginType;
    }

    @Override
    public void onNetworkError(ErrorCode err) {
        // Going back to NEEDQUERY lets the next info request go out without a refresh mark.
        state = NEEDQUERY;
        view.showException(err);
    }

    @Override
    public void onNotOpened(String msg) {
        state = UPDATED;
        view.showWarning(msg);
    }

    @Override
    public void onQuickWithdrawInfo(List<EnumMap<FieldKey, Object>> records,String title, String content) {
        state = UPDATED;
        view.showOrderList(records, title, content);
        // An empty info reply keeps the previous code and account.
        if (records.size() > 0) {
            EnumMap<FieldKey, Object> map = records.get(0);
            ofCode = ResultParser.getString(map, FieldKey.OF_CODE);
            taAccount = ResultParser.getString(map, FieldKey.TA_ACC);
        }
    }

    @Override
    public void onRiskBlocked(String msg) {
        state = UPDATED;
        view.showInfo(msg);
    }

    @Override
    public void onError(String msg) {
        state = UPDATED;
        view.showMessage(msg);
    }

    @Override
    public void onFeeError(String msg) {
        // Fee replies leave state unchanged, so they never trigger a rerun of the info query.
        view.showError(msg);
    }

    @Override
    public void onOrderSuccess() {
        view.showEmpty();
    }

    @Override
    public void onFeeResult(List<EnumMap<FieldKey, Object>> records) {
        // An empty fee reply reaches the view with nothing, so no table is shown.
        if(records.size() == 0)
        {
            return;
        }
        final EnumMap<FieldKey, Object> record = records.get(0);
        orderQty = ResultParser.getString(record, FieldKey.ORDERQTY);
        final String has_fee = ResultParser.getString(record, FieldKey.HAS_FEE);
        // A HAS_FEE of "1" gives a three-row table: the amount, the fee and the amount after the
        // fee. Any other value gives the amount row only.
        if (has_fee.equals("1")){
            String[] keys = {view.getString(R.string.withdrawAmount),
                    view.getString(R.string.withdrawFee),
                    view.getString(R.string.withdrawRealAmount)};
            String[] values = {orderQty,ResultParser.getString(record, FieldKey.FEE),ResultParser.getString(record, FieldKey.REAL_QTY)};
            view.showTable(keys, values);
        }else{
            String[] keys = {view.getString(R.string.withdrawAmount)};
            String[] values = {orderQty};
            view.showTable(keys, values);
        }
    }

    void needUpdateRequest() {
        refreshPending = true;
    }

    // returns true when the query was sent
    boolean sendQueryQuickWithdrawRequest() {
        // With no account the method returns false without telling the view; a non-empty login
        // check message is shown as an error instead.
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            return false;
        }
        String message = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (message != null && message.length() > 0) {
            view.showError(message);
            return false;
        }
        // && binds tighter than ||, so the query is sent when the state is NEEDQUERY, or when it
        // is UPDATED with a refresh pending; while QUERYING it returns false.
        if (state == NEEDQUERY || state == UPDATED && refreshPending) {
            state = QUERYING;
            refreshPending = false;
            HttpRequest.sendRequest("QuickWithdrawQuery", "tc_mfuncno=1400&tc_sfuncno=298&" + account.sessionKey, handler);
            return true;
        }
        return false;
    }

    // returns true when the fee query was sent
    boolean sendQueryOrderRequest(String amount) {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            return false;
        }
        String message = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (message != null && message.length() > 0) {
            view.showError(message);
            return false;
        }
        HttpRequest.sendRequest("QuickWithdrawQueryFee",
                "tc_mfuncno=1400&tc_sfuncno=308&" + account.sessionKey + "&ofcode=" + ofCode + "&orderqty=" + amount,
                handler);
        return true;
    }

    // returns true when the order was sent
    boolean sendQuickWithdrawOrderRequest() {
        LoginAccount account = AccountSession.getAccount(loginType);
        if (account == null) {
            return false;
        }
        String message = LoginInfoChecker.checkLoginInfo(account.sessionKey);
        if (message != null && message.length() > 0) {
            view.showError(message);
            return false;
        }
        HttpRequest.sendRequest("QuickWithdrawOrder",
                "tc_mfuncno=1400&tc_sfuncno=299&" + account.sessionKey + "&taacc=" + taAccount
                + "&market=0&ofcode=" + ofCode + "&orderqty=" + orderQty, handler);
        return true;
    }
}
