/*
 * Serializable value holder of seven public string fields for one security status row; it has no
 * behavior of its own.
 */
package cn.com.ralvilix.f.l.agreement;

import java.io.Serializable;

public final class SecuStatusItem implements Serializable {
    public String market;
    public String qryFlag;
    public String remark;
    public String secuId;
    public String secuSeq;
    public String status;
    public String statusText;
}
