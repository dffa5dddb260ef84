/*
 * Small date helpers built on SimpleDateFormat with Locale.US: parsing by pattern, adding dashes
 * to compact dates and recognising field names that hold dates. Each call makes its own formatter,
 * so no formatter state is shared between threads.
 */
package cn.com.ralvilix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateUtil {
    /**
     * Returns null when text does not parse with the given pattern. Locale.US keeps parsing independent
     * of the device locale.
     */
    public static Date parseDate(String text, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.US);
        Date date = null;
        try {
            date = simpleDateFormat.parse(text);
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Parses the text as yyyyMMdd and reprints it as yyyy-MM-dd, so eight digits of year, month
     * and day gain two dashes. If parsing fails, the input comes back unchanged, and a null input
     * also comes back as null.
     */
    public static String toDashedDate(String date) {
        SimpleDateFormat compact = new SimpleDateFormat("yyyyMMdd", Locale.US);
        SimpleDateFormat dashed = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            date = dashed.format(compact.parse(date));
        } catch (Exception e) {
        }
        return date;
    }

    /**
     * Matching is exact and case-sensitive against a fixed set of field names. A null field, or
     * any name not in the set, gives false.
     */
    public static boolean isDateField(String field) {
        return field != null && (field.equals("bizdate") || field.equals("cleardate") || field.equals("orderdate") || field.equals("qsdate") || field.equals("jsdate") || field.equals("sysdate") || field.equals("upddate") || field.equals("phydate") || field.equals("bizdate4") || field.equals("bizdate3") || field.equals("enddate1") || field.equals("closedate") || field.equals("appt_date") || field.equals("apr_date") || field.equals("trddate") || field.equals("operdate") || field.equals("enddate2") || field.equals("matchdate2") || field.equals("operdate3") || field.equals("execdate") || field.equals("matchdate"));
    }
}
