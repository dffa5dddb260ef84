package cn.com.ralvilix.trade.margin;

import com.net.task.ErrorCode;

/**
 * 直接还款结果回调
 */
public interface RepayResultCallbacks {

    /**
     * 直接还款结果
     */
    interface RepayResultListener {
        /**
         * 应答失败，回调错误
         * @param errorCode 错误对象
         */
        void onResponseError(ErrorCode errorCode);

        /**
         * 应答失败
         * @param errorCode 错误对象
         */
        void onFailure(ErrorCode errorCode);

        /**
         * 金额
         *
         * @param fundAvailable 可用资金
         * @param debt 负债金额
         */
        void onAmountLoaded(String fundAvailable, String debt);

        /**
         * 确认还款回调
         * @param custId 客户号
         */
        void onConfirmRepay(String custId);

        /**
         * 委托金额
         * @param amount 实际还款金额
         */
        void onEntrustedAmount(String amount);

        /**
         * 弹框展示消息
         * @param msg 消息文字
         */
        void onShowMessage(String msg);

        /**
         * 弹框展示应答状态
         * @param status 应答状态
         */
        void onShowStatus(String status);
    }
}
