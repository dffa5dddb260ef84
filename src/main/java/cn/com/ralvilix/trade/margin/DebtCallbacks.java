package cn.com.ralvilix.trade.margin;

/**
 * 负债资产接口
 */
public interface DebtCallbacks {

    /**
     * Implemented by DebtFragment. DebtPresenter calls it when the debt query answers.
     */
    interface DebtListener {
        /**
         * 展示负债资产
         * @param amount 金额
         */
        void onDebtAmount(String amount);
    }
}
