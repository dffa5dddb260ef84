/*
 * Sits between the form fragment, the BatchOrder model and the HTTP stock query. The fragment
 * calls queryStock, checkCode, sendOrder and onConfirmed. Replies from the model and the query
 * arrive on this class's callback methods and are forwarded to the view. outSecuid and inStkCode
 * are held between calls and must be set by the view through setOutSecuid and setInStkCode before
 * checkCode, onConfirmed or sendOrder use them. Each request first reads the session for the
 * configured login type and checks its key.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.BatchOrder;
import cn.com.ralvilix.trade.order.QueryCallback;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade.order.StockQueryCallback;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class LofTransPresenter implements StockOrderBase.OrderListener, QueryCallback,
                                               LofCallbacks.OrderListener {

    private BatchOrder model;
    private LofCallbacks.DataListener view;
    private StockQueryCallback queryListener;
    private String outSecuid;
    private String inStkCode;
    private LoginType config;

    public LofTransPresenter(LofCallbacks.DataListener view, BatchOrder model, LoginType config) {
        this.view = view;
        this.model = model;
        // One StockQueryCallback built around this presenter serves every stock lookup.
        queryListener = new StockQueryCallback(this);
        this.config = config;
        // Registers this presenter for the model's callbacks.
        model.setListener(this);
    }

    @Override
    public void onMaxAmountRaw(ErrorCode packet) {
        // Raw error packets go to view.onQueryError, which shows them and re-arms the focused
        // field.
        view.onQueryError(packet);
    }

    @Override
    public void onRawResponse(ErrorCode packet) {
        view.onQueryError(packet);
    }

    @Override
    public boolean queryStock(String stockCode, String secuid) {
        // Returns true only when a request was sent. No account, a login error or a code that is
        // not 6 characters each give false, and the fragment then keeps its field armed for the
        // next keystroke.
        boolean result = false;
        LoginAccount loginInfo = AccountSession.getAccount(config);
        if (loginInfo != null) {
            String errStr = LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
            if (errStr != null && errStr.length() > 0) {
                view.showError(errStr);
                result = false;
            } else if (stockCode == null || stockCode.length() != 6) {
                view.resetForm();
                result = false;
            } else {
                StockQueryCallback listener = queryListener;
                String session = loginInfo.sessionKey;
                StringBuilder sb = new StringBuilder();
                sb.append("tc_mfuncno=1400&tc_sfuncno=1512");
                // The session key is appended directly after an ampersand, with no parameter name.
                sb.append("&").append(session);
                sb.append("&stkcode=").append(stockCode);
                // secuid is added only when given, as onResume does for a selected position.
                if (secuid != null && secuid.length() > 0) {
                    sb.append("&secuid=").append(secuid);
                }
                String query = sb.toString();
                // The reply is handled by queryListener.
                HttpRequest.sendRequest("QueryStock", query, listener);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onOrderError(String errorMsg) {
        view.showMessage(errorMsg);
    }

    @Override
    public void onOrderSuccess(String orderId) {
        view.showSubmitted(orderId);
    }

    @Override
    public void onError(String errorMsg) {
        view.showError(errorMsg);
    }

    @Override
    public void onQueryError(String errorMsg) {
        view.showError(errorMsg);
    }

    @Override
    public void sendOrder(String realTrdQty) {
        LoginAccount loginInfo = AccountSession.getAccount(config);
        if (loginInfo != null) {
            String errStr = LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
            if (errStr != null && errStr.length() > 0) {
                view.showMessage(errStr);
            } else {
                // outSecuid comes from the last out-code lookup. With no account, nothing is sent
                // and no message is shown.
                model.submitOrder(realTrdQty, outSecuid, null, loginInfo.sessionKey);
            }
        }
    }

    @Override
    public void onRefreshRequested() {
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public int getCodeLength() {
        // The fragment uses this for its input caps and submit check. queryStock and checkCode
        // test the same 6 separately, so all three must change together.
        return 6;
    }

    @Override
    public void setOutSecuid(String outSecuid) {
        this.outSecuid = outSecuid;
    }

    @Override
    public void setInStkCode(String inStkCode) {
        this.inStkCode = inStkCode;
    }

    @Override
    public boolean checkCode(String codeOut, String marketOut, String secuidOut) {
        boolean result = false;
        LoginAccount loginInfo = AccountSession.getAccount(config);
        if (loginInfo != null) {
            String errStr = LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
            if (errStr != null && errStr.length() > 0) {
                view.showMessage(errStr);
                result = false;
            } else if (codeOut == null || codeOut.length() != 6) {
                view.resetForm();
                result = false;
            } else if (inStkCode == null || inStkCode.length() != 6) {
                view.resetForm();
                result = false;
            } else {
                // The in code is written straight to the model field before the out code is set
                // and the max amount is queried.
                model.stockCodeIn = inStkCode;
                model.setStockCode(codeOut);
                model.queryMaxAmount(secuidOut, loginInfo.sessionKey);
                result = true;
            }
        }
        return result;
    }

    @Override
    public void onQueryResult(EnumMap<ResponseField, String> result) {
        // Max-amount replies go to onCalcResult, while stock lookups arriving at onResult go to
        // onStockInfoResult.
        view.onCalcResult(result);
    }

    @Override
    public void onResult(EnumMap<ResponseField, String> result) {
        view.onStockInfoResult(result);
    }

    @Override
    public void onConfirmed() {
        // Passes the stored secuid as the first row of the confirm dialog.
        view.showConfirmDialog(outSecuid);
    }

    @Override
    public void onOrderRaw(ErrorCode packet) {
        view.onOrderStatus(packet);
    }

    @Override
    public void onStockCodeRetry(String stkCode, String market) {

    }
}
