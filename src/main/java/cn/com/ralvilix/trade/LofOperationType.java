/*
 * Enumerates nine operation kinds, and needsFundAccount returns true for five of them.
 */
package cn.com.ralvilix.trade;

public enum LofOperationType {
    LOFSUBSCRIBE, LOFPURCHASE, LOFREDEEM, LOFSPLIT, LOFMERGE, LOFTRANS, ETFCASH, ETFSTOCK, LOFETFSH;

    public final boolean needsFundAccount() {
        switch (this) {
            case LOFSUBSCRIBE:
            case LOFPURCHASE:
            case LOFREDEEM:
            case LOFETFSH:
            case LOFTRANS:
                return true;
            // LOFSPLIT, LOFMERGE, ETFCASH and ETFSTOCK fall here and return false.
            default:
                return false;
        }
    }
}
