package cn.com.ralvilix.trade.query;

import cn.com.ralvilix.trade.TradeResources;

/**
 * 融资融券圈子
 */

public enum MarginCircle {
    DBPMR(TradeResources.DrawableRes.circle_dbpmr),
    DBPMC(TradeResources.DrawableRes.circle_dbpmc),
    RQMC(TradeResources.DrawableRes.circle_rqmc),
    RZMR(TradeResources.DrawableRes.circle_rzmr),
    Other(TradeResources.DrawableRes.circle_other);

    MarginCircle(int resId) {
        this.resId = resId;
    }

    /**
     * Drawable resource for this circle.
     */
    public int resId;

    /**
     * 根据合约种类或者是委托状态获取对应的圈子
     * 用于判断合约种类
     */
    public static MarginCircle fromShortCode(String code) {
        // A null code throws NullPointerException. Matching is exact, and any other code maps to
        // Other.
        return code.equals("0") ? RZMR : code.equals("1") ? RQMC : Other;
    }

    /**
     * 根据合约种类或者是委托状态获取对应的圈子
     * 用于判断委托状态
     */
    public static MarginCircle fromFullCode(String code) {
        // Lower-case "a" and upper-case "A" map to different circles, so case matters.
        return code.equals("6") ? DBPMR :
                code.equals("7") ? DBPMC :
                        code.equals("a") ? RZMR :
                                code.equals("A") ? RQMC : Other;
    }
}
