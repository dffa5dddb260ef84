/*
 * Holds the purchase limits of one product, as filled by JzlBuyLimitHandler from a maxqty table.
 * The values are kept as raw strings or as KeyValue pairs of value and description.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.common.paging.KeyValue;

public final class JzlBuyLimit {
    public KeyValue remainDays;
    public KeyValue lastRate;
    public String bondAvlAmt;
    public String buyUnit;
    public String buyUnitDesc;
    public String fundAvl;
    public String maxStkQty;
    public String market;
    public String secuId;
    public String prodCode;
    public String beginDate;
    public String isBuy;
    public String ghDays;
    public String endDate;
    String autoBuyFlag;
    public String pdctCode;
    public String pdctName;

    public final boolean isAutoBuy() {
        // Only the exact string "1" counts as auto-buy; null or any other value gives false.
        return autoBuyFlag != null && autoBuyFlag.equals("1");
    }


}
