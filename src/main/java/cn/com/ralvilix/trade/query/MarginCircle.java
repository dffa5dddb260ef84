/*
 * Maps trade codes to circle drawables; each constant holds its drawable resource id in resId.
 */
package cn.com.ralvilix.trade.query;

import cn.com.ralvilix.jl.R;

/**
 * 融资融券圈子
 */

public enum MarginCircle {
    DBPMR(R.drawable.circle_dbpmr),
    DBPMC(R.drawable.circle_dbpmc),
    RQMC(R.drawable.circle_rqmc),
    RZMR(R.drawable.circle_rzmr),
    Other(R.drawable.circle_other);

    MarginCircle(int resId) {
        this.resId = resId;
    }

    public int resId;

    /**
     * 根据合约种类或者是委托状态获取对应的圈子
     * 用于判断合约种类
     */
    public static MarginCircle fromShortCode(String code) {
        // "0" gives RZMR, "1" gives RQMC and anything else gives Other; a null code throws
        // NullPointerException.
        return code.equals("0") ? RZMR : code.equals("1") ? RQMC : Other;
    }

    /**
     * 根据合约种类或者是委托状态获取对应的圈子
     * 用于判断委托状态
     */
    public static MarginCircle fromFullCode(String code) {
        // Matching is case-sensitive: "a" gives RZMR but "A" gives RQMC, "6" gives DBPMR, "7"
        // gives DBPMC, and anything else gives Other.
        return code.equals("6") ? DBPMR :
                code.equals("7") ? DBPMC :
                        code.equals("a") ? RZMR :
                                code.equals("A") ? RQMC : Other;
    }
}
