/*
 * Holds the customer point summary that PledgePointQueryHandler fills from two readings of each
 * column.
 */
package cn.com.ralvilix.pledgeloan;

public final class PledgePointSummary {
    public String custName;//客户名称
    public String custNameRaw;
    public String custPointLevel;//客户累计点位等级
    public String custPointLevelRaw;
    public String aggrPoint;//合并累计点位
    public String aggrPointText;
}
