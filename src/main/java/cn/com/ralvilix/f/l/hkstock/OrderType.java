/*
 * Enumerates order kinds, each pairing a Chinese description, returned by toString, with the
 * bsflag code TradeQuery sends; for example ALB sends 2B.
 */
package cn.com.ralvilix.f.l.hkstock;

public enum OrderType {

    ALB("竞价限价买入", "2B"),
    ALS("竞价限价卖出", "2S"),
    ELB("增强限价买入", "3B"),
    ELS("增强限价卖出", "3S"),
    FSS("零股限价卖出", "4S"),
    ;

    public final String value;
    public final String desc;

    OrderType(String desc, String value) {
        this.desc = desc;
        this.value = value;
    }

    @Override
    public final String toString() {
        return desc;
    }
}
