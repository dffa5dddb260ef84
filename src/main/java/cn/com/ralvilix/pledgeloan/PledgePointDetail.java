package cn.com.ralvilix.pledgeloan;

/**
 * One row of a custjfxq-detail table, with every value kept as a string.
 */
public final class PledgePointDetail {
    public String childType;//交易类别
    public String calDate;//发生点位时间
    public String occurDate;//发生日期
    public String point;//发生点位
    public String contNo;//交易合同编号
}
