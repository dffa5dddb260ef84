package cn.com.ralvilix.f.l.quotecache;

/**
 * fingerprintUnlockEnabled has no initializer, so like the others it starts false.
 */
public class TradePreferences {
    public int profitColorMode = 0;
    public int orderColorMode = 0;
    public PriceType primaryPriceType = PriceType.ZJCJ;
    public PriceType secondaryPriceType = PriceType.ZJCJ;
    public boolean fingerprintUnlockEnabled;
    public boolean accountProtectEnabled = false;
}
