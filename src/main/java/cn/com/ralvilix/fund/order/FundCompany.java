/*
 * Serializable pair of a TA code and a name; the list queries in this package read only taCode.
 */
package cn.com.ralvilix.fund.order;

import java.io.Serializable;

public final class FundCompany implements Serializable {
	public String taCode;
	public String taName;
}
