/*
 * Holds one customer's subscription quota for a market, as filled by SubscriptionLimitHandler.
 */
package cn.com.ralvilix.subscription;

import java.io.Serializable;

public final class CustomerLimit implements Serializable {
    public String secuid;
    public String customerId; // 客户号
    public String remark;
    public String quota; // 额度
    public String accountMarket;
    public String market; // 市场
}
