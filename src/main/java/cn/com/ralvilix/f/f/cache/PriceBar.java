/*
 * A value holder for one price level: rate, volume, turnover, direction, trade count and flag.
 * equals and hashCode use the same six fields, so equal bars hash alike in hash-based collections.
 */
package cn.com.ralvilix.f.f.cache;

/** 最近价格表 **/
public final class PriceBar {

    public float rate;
    public long volume;
    public long turnover;
    public int direct;
    // 笔数
    public int tradeCount;
    public int flag;

    @Override
    public final boolean equals(Object obj) {
        boolean eq = false;
        if (obj != null) {
            // An exact class match is required; PriceBar is final, so this is the same as an
            // instanceof check.
            if (obj.getClass() == this.getClass()) {
                PriceBar bar = (PriceBar) obj;
                if (this.direct == bar.direct
                        && this.tradeCount == bar.tradeCount
                        && this.rate == bar.rate
                        && this.volume == bar.volume
                        && this.turnover == bar.turnover
                        && this.flag == bar.flag) {
                    eq = true;
                }
            }
        }
        return eq;
    }

    @Override
    public final int hashCode() {
        // Maps -0.0f to 0.0f, because equals treats them as equal through == but floatToIntBits
        // gives them different bits.
        int h = Float.floatToIntBits(this.rate == 0.0f ? 0.0f : this.rate);
        // Folds the high 32 bits into the low 32 bits, as Long.hashCode does.
        h = 31 * h + (int) (this.volume ^ (this.volume >>> 32));
        h = 31 * h + (int) (this.turnover ^ (this.turnover >>> 32));
        h = 31 * h + this.direct;
        h = 31 * h + this.tradeCount;
        h = 31 * h + this.flag;
        return h;
    }
}
