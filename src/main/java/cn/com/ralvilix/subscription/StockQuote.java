/*
 * Holds one quote row for a new issue, with prices kept as text and change percentages as
 * DecimalValue.
 */
package cn.com.ralvilix.subscription;

import cn.com.ralvilix.core.util.DecimalValue;

import java.io.Serializable;

public final class StockQuote implements Serializable {
    public String code; // 证券代码
    public String name; // 证券简称
    public String issuePrice; // 发行价格
    public String market; // 市场
    public String lastPrice; // 最新价
    public DecimalValue cumChangePct; // 累计涨跌幅
    public DecimalValue changePct; // 涨跌幅
    public String statusText; // 状态说明
    /**
     * Package-private, so only this package, such as QuoteHandler, sets it; other code reads it
     * through isListed.
     */
    String listedFlag; // 上市标志, "1" 表示已上市
    public String subscribeDate; // 申购日期
    public String exchangeId; // 产品所在交易所
    public String subscribeCode; // 申购代码
    public String classId; // 产品类别
    public boolean isListed() {
        return this.listedFlag != null && this.listedFlag.equals("1");
    }
}
