/*
 * Contract between the ETF subscription screen and its presenter, extending the generic order
 * contract with fund query, risk-check, market and submit steps. The view shows query results,
 * tips and errors, and the presenter queries, stores the market settings and submits.
 */
package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade2.ResponseField;
import cn.com.ralvilix.trade.order.EtfMarketInfo;
import cn.com.ralvilix.trade.order.EtfMarketType;
import cn.com.ralvilix.trade.OrderContract;

import com.net.task.ErrorCode;

import java.util.EnumMap;

public interface SubscribeContract {
    interface SubscribeView extends OrderContract.View {
        void onFundQueryResult(EnumMap<ResponseField, String> data);
        void checkRiskThenSubmit(LoginAccount account, RiskCheckCallback callback);
        void showError(ErrorCode code);
        void showRiskTip(String tip);
        String getPresenterTag();
    }

    interface SubscribePresenter extends OrderContract.Presenter {
        /**
         * Returns whether a query was actually sent.
         */
        boolean queryFund(String orgCode);
        void setMarketType(EtfMarketType marketType);
        void setMarketInfo(EtfMarketInfo etfMarketInfo);
        void submitOrder(String orgAmount);
        void loadRiskTip();
    }
}
