/*
 * Lists news categories, each with a display label and a request code; HotNewsFetcher builds its
 * request key from code plus "list". DKB has a null code.
 */
package cn.com.ralvilix.common.news;

public enum NewsCategory {

    SY("首页", "scrdsy"),
    YW("要闻", "scrdyw"),
    DP("大盘", "scrddp"),
    HY("行业", "scrdhy"),
    GG("个股", "scrdgg"),
    XG("新股", "scrdxg"),
    SB("三板", "scrdsb"),
    HK("港股", "scrdhk"),
    ZQ("债券", "scrdzq"),
    DKB("多空宝", null),
    QH("期货", "scrdqh"),
    WH("外汇", "scrdwh"),
    HJ("黄金", "scrdhj"),
    GJ("国际", "scrdgj"),
    LRYEWGG("两融业务公告", "rzrqywgg");


    /**
     * This field is separate from the enum's name() method, which returns the constant identifier
     * such as "YW".
     */
    public String name;
    public String code;

    private NewsCategory(String name, String code) {
        this.name = name;
        this.code = code;
    }

}
