/*
 * Serializable holder for one stock's code, name, remark, error text and flag.
 */
package cn.com.ralvilix.trade.order3;

import java.io.Serializable;

public final class StockInfo implements Serializable {
    public String remark;

    public String stockCode;
    public String stockName;
    public String errorInfo;
    public boolean flag;
}
