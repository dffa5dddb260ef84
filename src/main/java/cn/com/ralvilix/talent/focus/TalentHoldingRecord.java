/*
 * Plain holder for one holding row, filled field by field by TalentDataLoader.parseHoldings.
 */
package cn.com.ralvilix.talent.focus;

public final class TalentHoldingRecord {
    public String recordId;
    public String name;
    public String profit;
    public String cost;
    public String sold;
    public String userId;
    public String ucName;
    public String photo;
}
