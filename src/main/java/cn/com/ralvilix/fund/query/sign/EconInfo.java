/*
 * Serializable holder of eighteen public String fields filled by SignEconHandler. The first
 * fourteen come from the first table's first row, and the last four come from an optional second
 * table.
 */
package cn.com.ralvilix.fund.query.sign;

import java.io.Serializable;

public final class EconInfo implements Serializable {

    public String ofCode;
    public String ofName;
    public String qsStatus;
    public String qsDate;
    public String sno;
    public String taAcc;
    public String taCode;
    public String taName;
    public String ecType;
    public String ofStatus;
    public String riskLevel;
    public String isKh;
    public String isQs;
    public String riskType;

    public String type;
    public String riskLev;
    public String dzheType;
    public String riskLevDesc;
}
