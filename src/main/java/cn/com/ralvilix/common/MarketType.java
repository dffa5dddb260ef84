/*
 * Maps each market to a short string code and a display name, with a static table for reverse
 * lookup by code.
 */
package cn.com.ralvilix.common;

import java.util.HashMap;
import java.util.Map;

public enum MarketType {
    SZ_A("0", "深A"),
    SH_A("1", "沪A"),
    SZ_B("2", "深B"),
    SH_B("3", "沪B"),
    HGT("5", "沪港通"),
    SGT("S", "深港通"),
    SANBAN_A("6", "股份转让A"),
    SANBAN_B("7", "股份转让B"),
    BOND_NO_EXCHANGE("A", "债券"),
    FUND_OPEN("J", "基金"),
    ZXGPOSITION_OTHER_RMB("OTHER_RMB", "其他"),
    ZXGPOSITION_OTHER_HK("OTHER_HK", "其他"),
    ZXGPOSITION_OTHER_US("OTHER_US", "其他");

    private static final Map<String, MarketType> codeMap;
    public String code;
    public String name;

    static {
        codeMap = new HashMap<>();
        for (MarketType marketType : values()) {
            codeMap.put(marketType.code, marketType);
        }
    }

    private MarketType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns null for any code that is not in the table.
     */
    public static MarketType fromCode(String code) {
        return codeMap.get(code);
    }

    /**
     * A null argument simply returns false.
     */
    public final boolean matchesCode(String code) {
        return this.code.equals(code);
    }
}
