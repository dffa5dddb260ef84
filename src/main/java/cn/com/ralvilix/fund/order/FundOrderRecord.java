/*
 * Serializable record of a fund's code, name, type, TA code and TA name.
 */
package cn.com.ralvilix.fund.order;

import java.io.Serializable;

public final class FundOrderRecord implements Serializable {
	public String code; // 基金代码
	public String name; // 基金名称
	public String fundType; // 基金类型
	public String taCode; // TA代码
	public String taName; // TA名称
}
