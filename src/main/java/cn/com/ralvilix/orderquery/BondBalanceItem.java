package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.common.paging.KeyValue;

// 持仓数据中的一项
public final class BondBalanceItem {
    public String productCode; //	产品代码
    public String productName; //	产品名称

    /**
     * Holds both the display text and the raw value of gh_days.
     */
    public KeyValue ghDays;// 购回期限
    public KeyValue lastRate; //	最近利率
    public String bondAvailableAmount; //	债券可用金额
    public String bondBalanceDesc; // 持仓描述
}
