/*
 * Lists three currencies, each with a string code, a display name and an index, and resolves a
 * code back to its constant through a map filled once when the enum loads.
 */
package cn.com.ralvilix.quote;

import java.util.HashMap;
import java.util.Map;

public enum Currency {
    RMB("0", "人民币", 1), HKD("1", "港币", 2), USDOLLR("2", "美元", 3);

    public String code;
    public String name;
    public int index;

    Currency(String code, String name, int i) {
        this.code = code;
        this.name = name;
        this.index = i;
    }

    private static final Map<String, Currency> BY_CODE = new HashMap<String, Currency>();

    static {
        for (Currency e : values()) {
            BY_CODE.put(e.code, e);
        }
    }

    /**
     * Returns null for a code with no constant, including null.
     */
    public static Currency fromCode(String name) {
        return BY_CODE.get(name);
    }

    public final boolean isCode(String code) {
        return this.code.equals(code);
    }
}
