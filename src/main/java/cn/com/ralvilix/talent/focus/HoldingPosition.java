/*
 * Plain data holder for one holding row of a portfolio, filled by ZhHoldingParser.parseHoldings.
 */
package cn.com.ralvilix.talent.focus;

public final class HoldingPosition {
    public String zid;
    public String code;
    public String name;
    public String sold;
    public String snowball;
    public String profitRate;
    public String shares;
    public String position;
    public int exchangeId;
    public int classId;
}
