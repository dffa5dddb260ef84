package cn.com.ralvilix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    /**
     * Returns null when str does not parse with pattern str2. Locale.US keeps parsing independent
     * of the device locale.
     */
    public static Date parseDate(String str, String str2) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str2, Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(str);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Converts yyyyMMdd to yyyy-MM-dd; unparseable input is returned unchanged. Parsing is
     * lenient, so out-of-range fields roll over.
     */
    public static String toDashedDate(String str) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            str = simpleDateFormat2.format(simpleDateFormat.parse(str));
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Exact, case-sensitive field names only.
     */
    public static boolean isDateField(String str) {
        return str != null && (str.equals("bizdate") || str.equals("cleardate") || str.equals("orderdate") || str.equals("qsdate") || str.equals("jsdate") || str.equals("sysdate") || str.equals("upddate") || str.equals("phydate") || str.equals("bizdate4") || str.equals("bizdate3") || str.equals("enddate1") || str.equals("closedate") || str.equals("appt_date") || str.equals("apr_date") || str.equals("trddate") || str.equals("operdate") || str.equals("enddate2") || str.equals("matchdate2") || str.equals("operdate3") || str.equals("execdate") || str.equals("matchdate"));
    }
}
