/*
 * Holder for a fund account agreement status row; isSuccess is true only when status is exactly
 * "0", and false when status is null.
 */
package cn.com.ralvilix.f.l.agreement;

public final class FundAccAgrInfo
{
    public String answer;
    public String fundId;
    public String setDate;
    String status;
    public String statusText;

    public final boolean isSuccess()
    {
        return (this.status != null) && (this.status.equals("0"));
    }
}
