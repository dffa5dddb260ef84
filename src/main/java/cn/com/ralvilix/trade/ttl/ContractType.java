/*
 * Enumerates contract kinds, each paired with a string code, except ExistContracts, whose code is
 * null.
 */
package cn.com.ralvilix.trade.ttl;

public enum ContractType {
    PreRedeemContracts("1"),
    StopContracts("2"),
    REPURCHASE("3"),
    CancelContracts("4"),
    ExistContracts(null);

 String code;
    ContractType(String code) {
        this.code=code;
    }
}
