/*
 * Enumerates the detail-screen content kinds. Each constant passes a display title, a short label
 * and the NewsType used to fetch its list, in that order, to the constructor.
 */
package cn.com.ralvilix.hq.detail;

import cn.com.ralvilix.f.f.cache.NewsType;

public enum InfoType {
    NEWS("新闻正文", "新闻", NewsType.GGXWLIST),
    INDEX_NEWS("新闻正文", "市场要闻", NewsType.ZSXWLIST),
    HK_NEWS("新闻正文", "新闻", NewsType.HKXW),
    ZQ_NEWS("新闻正文", "新闻", NewsType.ZQXW),

    SB_NEWS("新闻正文", "新闻", NewsType.SBXW),
    QHGZ_NEWS("新闻正文", "新闻", NewsType.QHGZXW),
    QHNCP_NEWS("新闻正文", "新闻", NewsType.QHNCPXW),
    QHJS_NEWS("新闻正文", "新闻", NewsType.QHJSXW),
    QHNYHG_NEWS("新闻正文", "新闻", NewsType.QHNYHGXW),

    ANNOUNCEMENT("公告正文", "公告", NewsType.GSGGLIST),

    JJ_GG("公告正文", "公告", NewsType.JJGG),
    ZQ_GG("公告正文", "公告", NewsType.ZQGG),

    RESEARCH("研报正文", "研报", NewsType.GSYBLIST),
    TRANSACTION_DETAIL("成交明细", "成交明细", null),

    NAV_HISTORY("历史净值", "历史净值", null),
    HISTORY_YIELD("历史收益", "历史收益", null),
    STOCK_RELATION("关联", "关联", null),
    CWZB("财务指标", "", null);

    public String title;
    public String shortName;
    /**
     * Null for TRANSACTION_DETAIL, NAV_HISTORY, HISTORY_YIELD, STOCK_RELATION and CWZB, which have
     * no news list type, so readers must check it first.
     */
    public NewsType dataType;

    InfoType(String title, String shortName, NewsType dataType) {
        this.title = title;
        this.shortName = shortName;
        this.dataType = dataType;
    }
}
