package cn.com.ralvilix.hq.detail.hq;

/**
 * 股票的图表类型
 */
public enum ChartPeriod {

    /**
     * 分时
     */
    Minutes("分时"),
    /**
     * 5日
     */
    Minutes5("5日"),
    /**
     * 日 k
     */
    KLineDay("日K"),
    /**
     * 周k
     */
    KLineWeek("周K"),
    /**
     * 月k
     */
    KLineMonth("月K"),
    /**
     * 分钟 K
     */
    KLineMinutes("分钟K"),
    /**
     * 净值
     */
    NetAssetValue("净值"),
    /**
     * 收益
     */
    Yield("收益");

    /**
     * Display label from the constructor, e.g. "日K" for KLineDay. Tab order in the fragments comes
     * from their own arrays, not from this declaration order.
     */
    String mName;

    ChartPeriod(String name) {
        this.mName = name;
    }
}
