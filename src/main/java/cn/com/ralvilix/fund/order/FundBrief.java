/*
 * Serializable holder pairing a fund's code with its name as public mutable strings.
 */
package cn.com.ralvilix.fund.order;

import java.io.Serializable;

public final class FundBrief implements Serializable {
	public String code;
	public String name;
}
