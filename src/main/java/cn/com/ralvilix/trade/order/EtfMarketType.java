/*
 * Same-market or cross-market ETF choice: desc is the text that toString returns, and value is the
 * iscrossmarket parameter CrossMarketEtfOrder sends.
 */
package cn.com.ralvilix.trade.order;

public enum EtfMarketType{
    SAMEMARKET("同市场ETF基金", "0"),
    DIFFMARKET("跨市场ETF基金", "1");

    public final String desc;
    public final String value;

    @Override
    public final String toString(){
        return desc;
    }

    EtfMarketType(String desc, String value){
        this.desc = desc;
        this.value = value;
    }
}
