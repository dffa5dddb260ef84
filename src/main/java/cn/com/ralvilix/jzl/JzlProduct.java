/*
 * Holds one product row as parsed by JzlProductListHandler. KeyValue pairs a raw value with its
 * description.
 */
package cn.com.ralvilix.jzl;

import cn.com.ralvilix.common.paging.KeyValue;

public final class JzlProduct {
    public KeyValue remainDays;
    public KeyValue lastRate;
    public KeyValue bondBalance;
    public String prodCode;
    public String isBuy;
    public String ghDays;
    public String pdctCode;
    public String pdctName;
}
