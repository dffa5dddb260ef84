/*
 * Presenter for ETF subscription: it sends the fund query itself and drives the stock query and
 * the order through a CrossMarketEtfOrder model, reporting each outcome to the view. State builds
 * up in order: queryFund sets fundCode and resets riskCode, onResult records whether a risk check
 * is needed, onQueryResult stores secuId, and the view supplies the market type and info.
 * onConfirmed then either branches to the risk check or opens the confirm dialog directly.
 * submitOrder copies the stored state into the model before sending.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.CrossMarketEtfOrder;
import cn.com.ralvilix.trade.order.EtfMarketInfo;
import cn.com.ralvilix.trade.order.EtfMarketType;
import cn.com.ralvilix.trade.order.FundQueryCallback;
import cn.com.ralvilix.trade.order.QueryCallback;
import cn.com.ralvilix.trade.order.StockOrderBase;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public final class SubscribePresenterImpl implements StockOrderBase.OrderListener, QueryCallback,
        SubscribeContract.SubscribePresenter, RiskCheckCallback {

    /**
     * Fund and stock codes must be exactly this long. getCodeLength also gives it to the view as the
     * input length.
     */
    private static final int CODE_LEN = 6;
    private SubscribeContract.SubscribeView view;
    private CrossMarketEtfOrder model;
    private FundQueryCallback queryCallback;
    private LoginType accountProvider;

    private String fundCode;
    private String secuId;
    /**
     * Result code from the last matching risk check. It is sent with the order and cleared
     * whenever a new fund code is queried.
     */
    private String riskCode;
    private EtfMarketType marketType = EtfMarketType.SAMEMARKET;
    private EtfMarketInfo orderInfo;
    /**
     * Set from IS_CHECKSDX on each fund query, and cleared when the fund code has the wrong
     * length.
     */
    private boolean needRiskCheck = false;

    public SubscribePresenterImpl(SubscribeContract.SubscribeView aView,
                                  CrossMarketEtfOrder aModel,
                                  LoginType loginType) {
        view = aView;
        model = aModel;
        queryCallback = new FundQueryCallback(this);
        accountProvider = loginType;

        // Makes this presenter receive the model's order and query callbacks.
        model.setListener(this);
    }

    @Override
    public void onOrderRaw(ErrorCode errorCode) {
        view.onOrderStatus(errorCode);
    }

    @Override
    public void onOrderError(String error) {
        view.showMessage(error);
    }

    @Override
    public void onOrderSuccess(String secuid) {
        view.showSubmitted(secuid);
    }

    @Override
    public void onQueryError(String error) {
        view.showError(error);
    }

    @Override
    public void onMaxAmountRaw(ErrorCode errorCode) {
        view.showError(errorCode);
    }

    @Override
    public void onError(String error) {
        view.showError(error);
    }

    @Override
    public void onRawResponse(ErrorCode errorCode) {
        view.showError(errorCode);
    }

    @Override
    public void onStockCodeRetry(String secuid, String code) {
    }

    @Override
    public int getCodeLength() {
        return CODE_LEN;
    }

    @Override
    public void loadRiskTip() {
        TipInfo info = TipManager.getTip(TipKey.COMMON_FUNDRISKTIP);

        if (info != null) {
            view.showRiskTip(info.content);
        }
    }

    @Override
    public void onResult(EnumMap<ResponseField, String> data) {
        // IS_CHECKSDX 为 "1" 时，下单前需先做风险适当性检查
        String tmp = data.get(ResponseField.IS_CHECKSDX);
        // Any other value, null included, turns the check off for this fund.
        needRiskCheck = (tmp != null && tmp.equals("1"));

        view.onFundQueryResult(data);
    }

    @Override
    public void onQueryResult(EnumMap<ResponseField, String> data) {
        // secuId from the stock query becomes the dialog code and is sent with the order.
        secuId = data.get(ResponseField.SECUID);
        view.onCalcResult(data);
    }

    @Override
    public void onConfirmed() {
        final String tag = view.getPresenterTag();

        // With IS_CHECKSDX "1" and tag "gp", the view is asked to run the risk check; with "0",
        // the confirm dialog opens at once.
        if (needRiskCheck && tag.length() > 0) {
            final LoginAccount account = AccountSession.getAccount(accountProvider);
            view.checkRiskThenSubmit(account, this);
        } else {
            view.showConfirmDialog(secuId);
        }
    }

    @Override
    public void onRiskChecked(String info, boolean needCheck, String riskCode) {
        // Only a result for the current fund with needCheck true continues, so a result for an
        // earlier fund code is ignored. In any non-matching case no dialog opens.
        if (info != null && fundCode != null && info.equals(fundCode) && needCheck) {
            this.riskCode = riskCode;
            view.showConfirmDialog(secuId);
        }
    }

    @Override
    public void setMarketType(EtfMarketType marketType) {
        this.marketType = marketType;
    }

    @Override
    public void setMarketInfo(EtfMarketInfo info) {
        this.orderInfo = info;
    }

    @Override
    public boolean queryFund(String orgCode) {
        final LoginAccount account = AccountSession.getAccount(accountProvider);
        // With no account nothing is sent and the state is kept; a login error is shown and also
        // returns false.
        if (account != null) {
            final String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (loginError != null && loginError.length() > 0) {
                view.showError(loginError);
                return false;
            }

            if (orgCode != null && orgCode.length() == CODE_LEN) {
                fundCode = orgCode;
                this.riskCode = null;
                // The session key is inserted as it is, between the fixed function numbers and the
                // fund code.
                HttpRequest.sendRequest("QueryFund",
                        "tc_mfuncno=1400&tc_sfuncno=1530&" + account.sessionKey + "&ofcode=" + orgCode,
                        queryCallback);
                return true; // 只有启动查询，才会返回true
            } else {
                // A code of the wrong length, for example five characters, forgets the previous
                // fund and its risk state.
                needRiskCheck = false;
                fundCode = null;
                this.riskCode = null;
            }
        }
        return false;
    }

    @Override
    public void submitOrder(String orgAmount) {
        final LoginAccount account = AccountSession.getAccount(accountProvider);
        if (account != null) {
            final String loginError = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (loginError != null && loginError.length() > 0) {
                view.showMessage(loginError);
                return;
            }

            // Market info and type are copied into the model just before the call, so the latest
            // spinner choice and view info apply.
            model.marketInfo = orderInfo;
            model.marketType = marketType;
            model.submitOrder(orgAmount, secuId, riskCode, account.sessionKey);
        }
    }

    @Override
    public boolean checkCode(String gpCode, String market, String price) {
        final LoginAccount account = AccountSession.getAccount(accountProvider);
        if (account != null) {
            final String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (error != null && error.length() > 0) {
                view.showError(error);
                return false;
            }
            // market is not used, and price goes to queryMaxAmount as given, which is null from
            // the stock screen. A code of the wrong length resets the view's form instead.
            if (gpCode != null && gpCode.length() == CODE_LEN) {
                model.setStockCode(gpCode);
                model.queryMaxAmount(price, account.sessionKey);
                return true;
            } else {
                view.resetForm();
            }
        }
        return false;
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onReconnected() {

    }
}
