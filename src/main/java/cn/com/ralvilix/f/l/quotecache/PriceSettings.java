package cn.com.ralvilix.f.l.quotecache;

/**
 * highlightUp has no initializer, so like the others it starts false.
 */
public class PriceSettings {
    public int rowCount = 0;
    public int pageSize = 0;
    public PriceType primaryPriceType = PriceType.ZJCJ;
    public PriceType secondaryPriceType = PriceType.ZJCJ;
    public boolean highlightUp;
    public boolean reverseOrder = false;
}
