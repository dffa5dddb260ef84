package cn.com.ralvilix.trade.lof;

import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.trade.OrderContract;

/**
 * Contract between the LOF merge presenter and its view. The merge order amount is given in lots.
 */
public interface MergeContract {

    interface MergePresenter extends OrderContract.Presenter {
        /**
         *
         * @param amount 合并份数
         */
        void submitOrder(String amount);
        void showRiskNotice();
    }

    /**
     * The view is asked for a risk check only when the query flagged one and getInputValue is
     * non-empty. The result comes back through RiskCheckCallback.
     */
    interface MergeView extends OrderContract.View {
        /**
         * 确认前进行基金风险适当性检查。
         * @param accountInfo 登陆信息。
         * @param presenter 风险检查结果回调函数。
         */
        void checkRisk(LoginAccount accountInfo, RiskCheckCallback presenter);

        /**
         * 返回风险检查所用的输入值。
         * @return 输入值。
         */
        String getInputValue();

        /**
         * 设置股票代码及股东代码。
         * @param code 股票代码。
         * @param secuId 股东代码。
         */
        void setStockInfo(String code, String secuId);

        void showError(com.net.task.ErrorCode errorCode);

        void showRiskTip(String content);
    }

}
