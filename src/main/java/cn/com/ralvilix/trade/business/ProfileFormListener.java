/*
 * Callbacks that a host implements to learn which business entry the user chose, from holder and
 * contact details to passwords and risk testing, and when the business main screen is shown.
 */
package cn.com.ralvilix.trade.business;

public interface ProfileFormListener {
    void onMainHolderClick();
    void onSecondBoardClick();
    void onContactInfoClick();
    void onOpenStClick();
    void onReservedInfoClick();
    void onMoneyClick();
    void onFreezeClick();
    void onESignEngagementClick();
    void onOpenAccountProtocolClick();
    void onEContractClick();
    void onRiskTestClick();
    void onModifyTradePassword();
    void onModifyFundPassword();
    void onBusinessMainShown();
}
