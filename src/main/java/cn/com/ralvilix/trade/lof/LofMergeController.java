/*
 * Acts as presenter for the merge screen: it checks the login session, sends code queries and
 * orders through the StockOrderBase model, and relays model results to the MergeView. State from
 * the last query, namely the fund code, shareholder id, whether a risk check is needed and the
 * risk result, is kept here and reused on confirm and submit. The expected order is checkCode,
 * then onQueryResult from the model, then onConfirmed, which either opens the confirm dialog or
 * asks the view for a risk check whose passing result, via onRiskChecked, opens it; submitOrder
 * then sends the stored values.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.trade2.ResponseField;

import java.util.EnumMap;

public final class LofMergeController implements StockOrderBase.OrderListener,
        RiskCheckCallback, MergeContract.MergePresenter {

    private MergeContract.MergeView view;
    private StockOrderBase model;
    private LoginType accountInfo;
    /**
     * Set from IS_CHECKSDX in each query response and cleared when the code is invalid; decides
     * whether onConfirmed runs a risk check first.
     */
    private boolean riskCheckRequired = false;
    /**
     * Result of the last passing risk check, sent with the order; null until a check passes and
     * reset when the code is invalid.
     */
    private String riskResult;
    /**
     * Code accepted by the last checkCode; onRiskChecked ignores results for any other code.
     */
    private String fundCode;
    private String secuId;//股东代码。
    public LofMergeController(MergeContract.MergeView view, StockOrderBase model, LoginType accountInfo) {
        this.view = view;
        this.model = model;
        this.accountInfo = accountInfo;
        // The model reports query and order results back through this listener.
        this.model.setListener(this);
    }

    @Override
    public final void onOrderRaw(com.net.task.ErrorCode errorCode) {
        view.onOrderStatus(errorCode);
    }

    @Override
    public final void onMaxAmountRaw(com.net.task.ErrorCode errorCode) {
        view.showError(errorCode);
    }

    @Override
    public final void onOrderError(String errorInfo) {
        view.showMessage(errorInfo);
    }

    @Override
    public final void onOrderSuccess(String orderNo) {
        view.showSubmitted(orderNo);
    }

    @Override
    public final void onQueryError(String errMsg) {
        view.showError(errMsg);
    }

    @Override
    public final void onRiskChecked(String fundCode, boolean checkResult, String riskResult) {
        // A result is used only if it is for the current fund and passed; a late result for an
        // earlier code, or a failed check, leaves the dialog closed.
        if(fundCode!=null&&this.fundCode!=null&&fundCode.equals(this.fundCode)&&checkResult){
            this.riskResult = riskResult;
            view.showConfirmDialog(secuId);
        }
    }

    @Override
    public final void submitOrder(String memo) {

        // With no account for this login type, nothing is sent and no message is shown.
        LoginAccount loginAccount = AccountSession.getAccount(this.accountInfo);
        if (loginAccount != null) {
            // A non-empty message from the session check is shown instead of sending the order.
            String errMsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (errMsg != null && errMsg.length() > 0) {
                view.showMessage(errMsg);
            } else {
                // The memo argument is the amount text from the view; the shareholder id and risk
                // result come from the last query and check.
                model.submitOrder(memo, secuId, riskResult,loginAccount.sessionKey);
            }
        }
    }

    @Override
    public final boolean checkCode(String stockCode, String stockName, String inputCode) {
        boolean restStatus = false;

        LoginAccount loginAccount = AccountSession.getAccount(this.accountInfo);
        if (loginAccount != null) {
            String errMsg = LoginInfoChecker.checkLoginInfo(loginAccount.sessionKey);
            if (errMsg != null && errMsg.length() > 0) {
                view.showMessage(errMsg);
            } else {
                // Only a six-character code triggers a query, matching getCodeLength; anything
                // else resets the form and the stored query state, e.g. "16" clears everything and
                // returns false.
                if(stockCode!=null&&stockCode.length()==6) {
                    fundCode = stockCode;
                    model.setStockCode(stockCode);
                    model.queryMaxAmount(inputCode,loginAccount.sessionKey);

                    restStatus = true;
                }else{
                    view.resetForm();
                    riskCheckRequired = false;
                    fundCode = null;
                    riskResult = null;
                }
            }
        }
        return restStatus;
    }

    @Override
    public final void onQueryResult(EnumMap<ResponseField, String> responseMap) {
        String riskFlag = responseMap.get(ResponseField.IS_CHECKSDX);
        // Only the exact string "1" turns the risk check on; a missing flag turns it off.
        riskCheckRequired = riskFlag != null && riskFlag.equals("1");

        // Replaced on every response, so a response without SECUID clears it.
        secuId = responseMap.get(ResponseField.SECUID);
        view.onCalcResult(responseMap);
    }

    @Override
    public final void onStockCodeRetry(String code, String secuId) {
        view.setStockInfo(code, secuId);
    }

    @Override
    public final int getCodeLength() {
        return 6;
    }

    @Override
    public final void onConfirmed() {
        String data = view.getInputValue();
        // The risk check runs only when required and the view's input value is non-empty;
        // otherwise the confirm dialog opens directly with the stored shareholder id.
        if (riskCheckRequired && data != null && data.length() > 0) {
            LoginAccount loginAccount = AccountSession.getAccount(this.accountInfo);
            view.checkRisk(loginAccount, this);
        } else {
            view.showConfirmDialog(secuId);
        }
    }

    @Override
    public final void onRefreshRequested() {

    }

    @Override
    public final void onReconnected() {

    }

    @Override
    public final void showRiskNotice() {
        TipInfo tipInfo = TipManager.getTip(TipKey.COMMON_FUNDRISKTIP);
        if(tipInfo!=null){
            view.showRiskTip(tipInfo.content);
        }
    }
}
