/*
 * Chooses which query TradeContentFragment.onRetry runs; the value arrives as the "type" argument.
 */
package cn.com.ralvilix.trade;

// 用于创建可信息页面时的指定类型
public enum InfoPageType {
    XYY_BUSIINTRO, XYY_RULE,
    TTL_BUSIINFO, TTL_COUNTER,
    JZL_BUSIINFO;
}
