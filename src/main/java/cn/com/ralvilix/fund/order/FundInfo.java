/*
 * Mutable order form for a fund trade; FundPurchaseHandler.submitOrder reads fundCode, taCode and
 * dividendMethod from it.
 */
package cn.com.ralvilix.fund.order;

public final class FundInfo {
    public String fundCode;
    public String fundAbbr;
    public String fundType;
    public String taCode;
    public String fee;
    public String share;
    public String amount;
    public String startDate;
    public String endDate;
    public String bankAccount;
    public String dividendMethod;
    /**
     * Not read by submitOrder, which stamps its own request time.
     */
    public long orderTime;
}
