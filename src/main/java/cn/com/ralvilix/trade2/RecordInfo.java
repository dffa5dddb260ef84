/*
 * A Serializable holder of seven strings describing one record, with no behaviour of its own.
 */
package cn.com.ralvilix.trade2;

import java.io.Serializable;

public final class RecordInfo implements Serializable {
    public String code;
    public String label;
    public String unit;
    public String price;
    public String amount;
    public String status;
    public String secuid;
}
