package cn.com.ralvilix.orderquery;

import cn.com.ralvilix.common.paging.KeyValue;

public final class BondBuyInfo{
    public String market; // 市场
    public String secuId; // 证券账户

    public String bondAvailableAmount; // 债券可用金额
    public String productCode; //	产品代码
    public String productName; //	产品名称
    public String buyUnit;// 计量单位
    public String buyUnitDesc;// 计量单位描述
    public String contMaxDays; //购回持仓最大可用天数
    public KeyValue ghDays; //	购回期限
    public KeyValue lastRate; // 最近利率
    public String maxStockQty; // 最大购买数量
    public String fundAvailable; // 可用资金
    /**
     * Stored raw from the reply; isAutoBuy() interprets it.
     */
    String autoBuyFlag;	 // 自动购回标志 1:表示可以自购回
    /**
     * Only the exact string "1" counts as auto buy-back. Null or any other value gives false.
     */
    public boolean isAutoBuy() {
        return (null != autoBuyFlag) && autoBuyFlag.equals("1");
    }
}
