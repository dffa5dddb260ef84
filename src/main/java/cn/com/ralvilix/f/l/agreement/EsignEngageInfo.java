/*
 * Plain holder for one e-sign engage status row, filled by EsignEngageStatusHandler.
 */
package cn.com.ralvilix.f.l.agreement;

public final class EsignEngageInfo {
    public String answer;
    public String businessName;
    public String status;
    public String statusText;
}
