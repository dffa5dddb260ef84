package cn.com.ralvilix.trade.business;

/**
 * Callbacks for the profile menu, one for each entry; each fires when that entry is chosen.
 */
public interface ProfileFormListener {
    void onModifyContactSelected();
    void onModifyReservedSelected();
    void onFundAccAgrSelected();
    void onOpenStockSelected();
    void onRiskTestSelected();
    void onModifyPasswordSelected();
    void onIdUpdateSelected();
    void onSuitabilitySelected();
    void onGemSelected();
    void onDelistingSelected();
    void onHkConnectSelected();
    void onESignSelected();
    void onBankSelected();
    void onAgreementSelected();
}
