package cn.com.ralvilix.orderquery;

// 查询委托状态中的一项
public final class OrderStatusItem {
    public String status; // 状态
    /**
     * This comes from the reply's "~status" field.
     */
    public String statusDesc; // 描述信息
    public String secuId; // 证券账号
    public String market; //	市场
    public String businessName; //	业务摘要
}
