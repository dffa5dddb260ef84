/*
 * Running sums of cost and market value; accumulate adds another ZxgTotals' sums into this one's
 * and reassigns both fields, since BigDecimal is immutable.
 */
package cn.com.ralvilix.hq.zxg;

import java.math.BigDecimal;

/**
 * 累积性质的合计数：成本和市值
 */
public final class ZxgTotals {
    public BigDecimal totalCost = new BigDecimal(0);
    public BigDecimal totalValue = new BigDecimal(0);

    public final void accumulate(ZxgTotals other) {
        totalCost = totalCost.add(other.totalCost);
        totalValue = totalValue.add(other.totalValue);
    }
}
