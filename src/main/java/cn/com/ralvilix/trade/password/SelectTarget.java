/*
 * Two constants, TRADE and FUND, naming the two possible targets.
 */
package cn.com.ralvilix.trade.password;

public enum  SelectTarget {
    TRADE,FUND
}
