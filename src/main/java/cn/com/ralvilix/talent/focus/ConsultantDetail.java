package cn.com.ralvilix.talent.focus;

import java.io.Serializable;

/**
 * One adviser's profile (table userbasic), handed between the adviser pages as "consultantDetail".
 */
public final class ConsultantDetail implements Serializable {
    public String uid;
    public String ucName;
    public String photo;
    public String orgName;
    public String viewCount;
    public String zs;
    public String focusNum;
    public String followCount;
    public String focusCount;
    public String desc;
    public String contact;
    public String specialty;
    public String vocationIntro;
    public String subjectIntro;
}
