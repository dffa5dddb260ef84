/*
 * Plain data holder for a portfolio's header fields, taken from the first zhbasic row by
 * ZhDetailParser.
 */
package cn.com.ralvilix.talent.focus;

public final class ZhBasicInfo {
    public String zoneName;
    public String zoneDesc;
    public String zoneTag;
    public String uid;
    public String ucName;
    public String photo;
    public String contact;
    public String focusNum;
}
