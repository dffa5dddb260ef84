/*
 * Plain holder for the limit fields that LimitQueryHandler fills from a "limitquery" reply.
 */
package cn.com.ralvilix.f.l.contract;

public final class LimitInfo {
    public String fundId;
    public String financingLimit;
    public String shortSellLimit;
    public String limitAvailable;
    public String currentLimit;
}
