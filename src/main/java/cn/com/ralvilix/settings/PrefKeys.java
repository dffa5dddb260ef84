/*
 * Declares a fixed catalogue of preference keys, each pairing an int type with a string name that
 * callers read through getType and getName. Plain, value and list keys implement the interface
 * themselves and are ready to use. The two prefix kinds do not; they yield a usable key only after
 * withSuffix appends a runtime part to the prefix. All constructors are private, so outside code
 * can obtain keys only from these constants or from withSuffix.
 */
package cn.com.ralvilix.settings;

public interface PrefKeys {

    /**
     * The type number is carried unchanged from the constructor argument; the constants here use 1
     * and 3, and keys derived from PrefixKey carry 2.
     */
    int getType();

    /**
     * Returns the exact string given at construction, which can differ from the constant's Java
     * name; for example appVersion returns "version1".
     */
    String getName();

    ListPrefKey targetRzrq = new ListPrefKey(3, "target.rzrq");
    ListPrefKey targetHgt = new ListPrefKey(3, "target.hgt");
    ListPrefKey targetSgt = new ListPrefKey(3, "target.sgt");
    ListPrefKey targetGgt = new ListPrefKey(3, "target.ggt");
    ListPrefKey targetDelist = new ListPrefKey(3, "target.delist");
    ListPrefKey adsList = new ListPrefKey(3, "ads.list");
    /**
     * Not itself a PrefKeys value; for example adPrefix.withSuffix("7") gives a PlainPrefKey named
     * "ad_7" with type 2.
     */
    PrefixKey adPrefix = new PrefixKey("ad_");
    ListPrefKey tipInfo = new ListPrefKey(3, "tipinfo");

    ValuePrefKey crashInfo = new ValuePrefKey(3, "crashinfo");

    /**
     * Keeps its type when suffixed: selectionPrefix.withSuffix("x") gives a ValuePrefKey of type 3
     * named "selection_x".
     */
    TypedPrefixKey selectionPrefix = new TypedPrefixKey(3, "selection_");

    ListPrefKey positionStocks = new ListPrefKey(1, "PositionStocks");
    ListPrefKey quickOrders = new ListPrefKey(1, "QuickOrders");
    ListPrefKey tradeLockPref = new ListPrefKey(1, "TradeLockPref");
    ListPrefKey tradePref = new ListPrefKey(1, "TradePref");
    ListPrefKey tradeHkscPrefMarket = new ListPrefKey(1, "TradeHkscPrefMarket");
    ListPrefKey hqKlineSetting = new ListPrefKey(1, "HqKlineSetting");
    ValuePrefKey hqRefreshRate = new ValuePrefKey(1, "HqRefreshRate");
    ValuePrefKey hqLargeHandLimit = new ValuePrefKey(1, "HqLargeHandLimit");
    ValuePrefKey hqRedGreenFlag = new ValuePrefKey(1, "HqRedGreenFlag");
    ValuePrefKey pushEnabled = new ValuePrefKey(1, "PushEnabled");
    ValuePrefKey showTipStockInPortfolio = new ValuePrefKey(1, "ShowTipStockInPortfolio");
    ValuePrefKey guideVersion = new ValuePrefKey(1, "GuideVersion");
    ValuePrefKey shortcutCreated = new ValuePrefKey(1, "ShortcutCreated");
    ValuePrefKey appVersion = new ValuePrefKey(1, "version1");
    ValuePrefKey defaultMenu = new ValuePrefKey(1, "DefaultMenu");
    ValuePrefKey tradeLoginType = new ValuePrefKey(1, "TradeLoginType");
    ValuePrefKey tradeSetting3 = new ValuePrefKey(1, "trade3");
    ValuePrefKey tradeCt = new ValuePrefKey(1, "tradect");
    ValuePrefKey tradeSetting4 = new ValuePrefKey(1, "trade4");
    ValuePrefKey tradeSetting4Ct = new ValuePrefKey(1, "trade4ct");
    ValuePrefKey utId = new ValuePrefKey(1, "utid");
    ValuePrefKey utIdChecksum = new ValuePrefKey(1, "utidchecksum");
    ValuePrefKey phoneNumber = new ValuePrefKey(1, "phone");
    ValuePrefKey registDate = new ValuePrefKey(1, "regist_date");
    ValuePrefKey pushId = new ValuePrefKey(1, "PushId");
    ValuePrefKey stockAccounts = new ValuePrefKey(1, "StockAccounts");
    ValuePrefKey creditAccounts = new ValuePrefKey(1, "CreditAccounts");
    ValuePrefKey refreshServerTime = new ValuePrefKey(1, "Refresh_ServerTime");
    ValuePrefKey newsTextSize = new ValuePrefKey(1, "news_text_size");

    TypedPrefixKey svPrefix = new TypedPrefixKey(1, "sv_");
    TypedPrefixKey fluxPrefix = new TypedPrefixKey(1, "flux_");
    /**
     * Same mechanism with type 1; for example watchlist.withSuffix("1") yields a ValuePrefKey
     * named "zxg_1".
     */
    TypedPrefixKey watchlist = new TypedPrefixKey(1, "zxg_");

    /**
     * The only constant declared as a PlainPrefKey; every other PlainPrefKey comes from
     * adPrefix.withSuffix.
     */
    PlainPrefKey sessionKey = new PlainPrefKey(1, "sessionkey");

    ValuePrefKey buLupk = new ValuePrefKey(1, "bulupk");
    ValuePrefKey bmLupk = new ValuePrefKey(1, "bmlupk");

    ValuePrefKey tooltipSeen = new ValuePrefKey(1, "TooltipSeen");

    ValuePrefKey stockTabType= new ValuePrefKey(1, "StockTabType");
    ValuePrefKey stockTabKlineMinutes = new ValuePrefKey(1, "StockTabKlineMinitues");

    ValuePrefKey flofmmPos = new ValuePrefKey(1, "Flofmmpos");
    ValuePrefKey flofPos = new ValuePrefKey(1, "Flofpos");

    ValuePrefKey eliconsHasNewMsgPortfolio = new ValuePrefKey(1, "EliconsHasNewMsgPortfolio");
    ValuePrefKey eliconsHasNewMsgPov = new ValuePrefKey(1, "EliconsHasNewMsgPov");

    ValuePrefKey curSignedAcc = new ValuePrefKey(1, "cursignedacc");
    ValuePrefKey signedConsuList = new ValuePrefKey(1, "signedconsulist");
    ListPrefKey eliconsSearchHistory = new ListPrefKey(1, "EliconsSearchHistory");

    ValuePrefKey actLogLastDelTime = new ValuePrefKey(1, "actloglastdeltime");

    ValuePrefKey consultEntered = new ValuePrefKey(1, "consultentered");

    ValuePrefKey ttlBusiInfo = new ValuePrefKey(1, "ttlbusiinfo");
    ValuePrefKey jzlBusiInfo = new ValuePrefKey(1, "jzlbusiinfo");

    /**
     * Holds the shared state of the two prefix kinds; because it does not implement PrefKeys, a
     * prefix cannot be passed where a full key is expected.
     */
    abstract class PrefKey {
        final int type;
        final String key;

        private PrefKey(int type, String key) {
            this.type = type;
            this.key = key;
        }
    }

    final class PrefixKey extends PrefKey {
        private PrefixKey(String key) {
            super(2, key);
        }

        /**
         * Concatenates with no separator, so the prefix's own trailing underscore is the only
         * divider; a null suffix becomes the text "null".
         */
        public final PlainPrefKey withSuffix(String suffix) {
            return new PlainPrefKey(type, key + suffix);
        }
    }

    final class TypedPrefixKey extends PrefKey {
        private TypedPrefixKey(int type, String key) {
            super(type, key);
        }

        /**
         * Same concatenation as PrefixKey.withSuffix, but returns a ValuePrefKey and keeps the
         * constant's type instead of a fixed one.
         */
        public final ValuePrefKey withSuffix(String suffix) {
            return new ValuePrefKey(type, key + suffix);
        }
    }

    final class PlainPrefKey implements PrefKeys {
        private final int type;
        private final String key;

        private PlainPrefKey(int type, String key) {
            this.type = type;
            this.key = key;
        }

        @Override
        public final int getType() {
            return type;
        }

        @Override
        public final String getName() {
            return key;
        }
    }

    final class ValuePrefKey implements PrefKeys {
        final int type;
        private final String key;

        private ValuePrefKey(int type, String key) {
            this.type = type;
            this.key = key;
        }

        @Override
        public final int getType() {
            return type;
        }

        @Override
        public final String getName() {
            return key;
        }
    }

    /**
     * Behaves exactly like PlainPrefKey and ValuePrefKey; the class alone tells a caller which
     * kind of key it holds.
     */
    final class ListPrefKey implements PrefKeys {
        private final int type;
        private final String key;

        private ListPrefKey(int type, String key) {
            this.type = type;
            this.key = key;
        }

        @Override
        public final int getType() {
            return type;
        }

        @Override
        public final String getName() {
            return key;
        }
    }

}
