/*
 * Maps each query kind to the fixed function-number parameter string sent with it.
 */
package cn.com.ralvilix.f.l.request;

public enum QueryFunc {
    CYBZQ_QUERYACL("tc_mfuncno=1400&tc_sfuncno=3018"),
    DZD("tc_mfuncno=1400&tc_sfuncno=122"),
    RZRQ_DZD("tc_mfuncno=1400&tc_sfuncno=519"),
    JGD("tc_mfuncno=1400&tc_sfuncno=126"),
    RZRQ_JGD("tc_mfuncno=1400&tc_sfuncno=520"),
    YPC("tc_mfuncno=1400&tc_sfuncno=524"),
    WPC("tc_mfuncno=1400&tc_sfuncno=524"),
    RZRQ_HYMX("tc_mfuncno=1400&tc_sfuncno=512"),
    TTL_APPOINTMENT_DETAIL("tc_mfuncno=1400&tc_sfuncno=1714");

    /**
     * The request parameter prefix. YPC and WPC share the same string, so only the constant itself
     * tells them apart.
     */
    public String queryString;

    QueryFunc(String body) {
        this.queryString = body;
    }
}
