/*
 * Sort directions with wire codes "0" and "1"; fromCode maps those codes back and returns null for
 * anything else.
 */
package cn.com.ralvilix.quote;

/**
 * 排序方式
 */
public enum SortOrder {
	ASCEND("0"),
	DESCEND("1");

	public String code;

	private SortOrder(String code) {
		this.code = code;
	}

	public static SortOrder fromCode(String code) {
		if ("0".equals(code)) {
			return ASCEND;
		} else if ("1".equals(code)) {
			return DESCEND;
		}
		return null;
	}
}
