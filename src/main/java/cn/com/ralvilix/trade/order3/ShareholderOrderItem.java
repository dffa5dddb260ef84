/*
 * A serializable row for one batch order; BatchOrderRequest reads secuid, stockCode, qty, price
 * and market from it.
 */
package cn.com.ralvilix.trade.order3;

import java.io.Serializable;

public final class ShareholderOrderItem implements Serializable {
    public String stockCode, stockName;
    public String qty, price;
    public String market, secuid, accountId, remark;
}
