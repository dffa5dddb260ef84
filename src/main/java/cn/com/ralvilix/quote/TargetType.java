/*
 * Quote targets with short codes. The static block indexes every constant by its code after
 * construction, so fromCode returns the matching constant, or null for an unknown or null code.
 */
package cn.com.ralvilix.quote;

import java.util.HashMap;

/**
 * 行情目标
 */
public enum TargetType {
	/**
	 * index=指数
	 * section=板块
	 * rank=排名
	 * ah=AH股
	 * ed=沪港通资金流向
	 */
	INDEX("zs"),
	SECTION("bk"),
	RANK("px"),
	AH("ah"),
	HGTAMOUNT("ed");

    private String code;
    private static HashMap<String, TargetType> codeMap = new HashMap<String, TargetType>();
	private TargetType(String code) {
		this.code = code;
	}

	public static TargetType fromCode(String code) {
		return codeMap.get(code);
	}

    static {
        for (TargetType type : values()) {
            codeMap.put(type.code, type);
        }
    }
}
