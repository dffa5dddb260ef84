package cn.com.ralvilix.f.l.quotecache;

/**
 * Each constant pairs a display name in mName with a short code; TradePreferences defaults both of
 * its price types to ZJCJ.
 */
public enum PriceType {
    /** 最新价 */
    ZJCJ("最新价", ""),
    /** 买一价 */
    BUY1("买一价", "bj1"),
    /** 买二价 */
    BUY2("买二价", "bj2"),
    /** 买三价 */
    BUY3("买三价", "bj3"),
    /** 买四价 */
    BUY4("买四价", "bj4"),
    /** 买五价 */
    BUY5("买五价", "bj5"),
    /** 卖一价 */
    SELL1("卖一价", "sj1"),
    /** 卖二价 */
    SELL2("卖二价", "sj2"),
    /** 卖三价 */
    SELL3("卖三价", "sj3"),
    /** 卖四价 */
    SELL4("卖四价", "sj4"),
    /** 卖五价 */
    SELL5("卖五价", "sj5");

    public String mName;
    public String code;
    PriceType(String name, String code) {
        mName = name;
        this.code = code;
    }
}
