/*
 * Holds one status row parsed by JzlStatusListHandler, with the raw status and its description.
 */
package cn.com.ralvilix.jzl;

public final class JzlStatus {
    public String status;
    public String statusDesc;
    public String secuId;
    public String market;
    public String businessName;

}
