/*
 * Plain holder for a fund detail query result, filled field by field by the response parsers;
 * sdxCheck is package-private and exposed through isSdxChecked.
 */
package cn.com.ralvilix.fund.order;

// 封装详细基金信息查询结果
public final class FundDetailInfo {
    public String code;

    public FundSignStatus detail;
    String sdxCheck;
    public String name;
    public String nav;
    public String navDate;
    public String taCode;
    public String available;
    public String riskLevel;
    public String remark;
    public String taName;
    public String shareClass;

    /**
     * ischecksdx 字段为 "1" 时返回 true
     */
    public final boolean isSdxChecked() {
        return sdxCheck != null && sdxCheck.equals("1");
    }
}
