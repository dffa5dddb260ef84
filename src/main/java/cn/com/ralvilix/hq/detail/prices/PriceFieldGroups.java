/*
 * Fixed, ordered lists of StockField keys, each defining the rows of a price grid; array order is
 * display order in PriceDetailAdapter. Some groups hold the same keys in the same order but are
 * separate array objects. PriceDetailAdapter stores an array without copying, so writing to an
 * element would change every grid built from it.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.quote.StockField;

import static cn.com.ralvilix.quote.StockField.*;

/**
 * StockField groups for the price detail views.
 */
public final class PriceFieldGroups {

    protected static final StockField[] tradeBasicFields = {
        ZGCJ, ZDCJ, CJSL, HSL
    };

    /**
     * Holds ZGB at index 12, which makes PriceDetailAdapter hide the final four keys unless the
     * quote's ZGB_VALID is true.
     */
    protected static final StockField[] fullQuoteFields = {
        JRKP, NP, CJJE, LIMUP, ZRSP, WP, WB, LIMDOWN, CJJJ, LB, ZHF, SYL, ZGB, ZMV, LTGB, LTMV
    };

    protected static final StockField[] tradeSummaryFields = {
        ZGCJ, ZDCJ, CJSL, CJJE
    };

    protected static final StockField[] orderBookFields = {
        JRKP, NP, LB, ZHF, ZRSP, WP, WB, CJJJ
    };

    protected static final StockField[] turnoverFields = {
        ZGCJ, ZDCJ, CJJE
    };
    protected static final StockField[] turnoverAltFields = {
        ZGCJ, ZDCJ, CJJE
    };
    /**
     * Ends with the counts of rising, unchanged and falling issues rather than prices.
     */
    protected static final StockField[] limitStatusFields = {
        JRKP, ZRSP, CJSL, UPS, NORMALS, DOWNS
    };
    protected static final StockField[] tradeMinimalFields = {
        JRKP, ZRSP, CJSL
    };
    protected static final StockField[] tradeVolumeFields = {
        ZGCJ, ZDCJ, CJSL, CJJE
    };
    protected static final StockField[] orderBookExtFields = {
        JRKP, NP, LB, ZHF, ZRSP, WP, WB, CJJJ
    };
    protected static final StockField[] volumeAmountFields = {
        ZGCJ, ZDCJ, CJSL, CJJE
    };
    protected static final StockField[] priceLimitFields = {
        JRKP, NP, WB, LIMUP, ZRSP, WP, ZHF, LIMDOWN
    };
    /**
     * Fund groups: net asset values and fund size here, then period returns below.
     */
    protected static final StockField[] fundNavFields = {
        QYJZ, LJJZ, ZXGM
    };
    protected static final StockField[] periodReturnFields = {
        WEEK1, MONTH1, MONTH3, YEAR1, THISYEAR, ESTABLISHED
    };
    protected static final StockField[] fundTradeFields = {
        ZGCJ, ZDCJ, CJSL, DWJZ
    };
    /**
     * Differs from fullLimitFields only in its last key (LJJZ versus WFSY); neither contains ZGB,
     * so all 12 rows always show.
     */
    protected static final StockField[] fullOrderBookFields = {
        JRKP, NP, CJJE, LIMUP, ZRSP, WP, WB, LIMDOWN, CJJJ, LB, ZHF, LJJZ
    };
    protected static final StockField[] fundYieldFields = {
        ZGCJ, ZDCJ, CJSL, QRNHSYL
    };
    protected static final StockField[] fullLimitFields = {
        JRKP, NP, CJJE, LIMUP, ZRSP, WP, WB, LIMDOWN, CJJJ, LB, ZHF, WFSY
    };
    protected static final StockField[] volumeFields = {
        ZGCJ, ZDCJ, CJSL, CJJE
    };
    protected static final StockField[] priceLimitShortFields = {
        JRKP, NP, CJJJ, LIMUP, ZRSP, WP, WB, LIMDOWN
    };
}
