/*
 * Parameters of one K-line query; only indicator, period and adjust form the KLineCache key. The
 * defaults ask for 60 daily bars with volume averages and no adjustment.
 */
package cn.com.ralvilix.f.f.cache;

/**
 * K线请求的参数
 **/
public final class KLineRequest {

    /** 指标 **/
    public IndicatorType indicator = IndicatorType.VMA;
    /** 周期 **/
    public KLinePeriod period = KLinePeriod.DAY;
    /** 复权 **/
    public AdjustMode adjust = AdjustMode.NOFQ;
    /** 个数 **/
    public int count = 60;
    /** 方向 **/
    public int direct = 1;

    public int pageStart;
    public int limit;
    public int cursor;
    public int startDate;
    public int endDate;
}
