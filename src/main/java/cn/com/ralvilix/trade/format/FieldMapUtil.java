/*
 * Works with query-response field lists: builds name-keyed maps of QueryField, reads values from
 * them by name or FieldKey, and writes them into TextViews. The map builders feed the getters and
 * binders, which accept a null map and fall back to null or "--". Binding decides date formatting
 * and masking by asking DateUtil and TextFormatter about the field name.
 */
package cn.com.ralvilix.trade.format;

import android.graphics.Color;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.DateUtil;
import cn.com.ralvilix.util.TextFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过字段名映射的 Field 数据工具类
 */

public final class FieldMapUtil {

    /**
     * 通过字段名映射的域集合
     * @param fields 域列表
     * @return 返回域Map
     */
    public static HashMap<String, QueryField> toFieldMap(List<QueryField> fields) {
        // Keys are field names; when two fields share a name, the later one overwrites the
        // earlier.
        HashMap<String, QueryField> fieldMap = new HashMap<>();

        if (fields != null) {
            for (QueryField field : fields) {
                fieldMap.put(field.fieldName, field);
            }
        }

        return fieldMap;
    }

    /**
     * 通过给定的字段名数组构建预过滤的域集合
     * @param fields 域列表
     * @param filterNames 字段名数组
     * @return 返回域Map
     */
    public static Map<String, QueryField> filterFieldMap(List<QueryField> fields, String[] filterNames) {
        Map<String, QueryField> fieldMap = new HashMap<>();

        if (filterNames != null) {
            // Seeding each wanted name with null makes containsKey true for it, so the loop below
            // keeps only listed fields; a listed name absent from the list stays mapped to null,
            // which getFieldValue treats like a missing key.
            for (String key : filterNames) {    //预设Key数据
                fieldMap.put(key, null);
            }
        }

        if (fields != null) {
            for (QueryField field : fields) {
                if (fieldMap.containsKey(field.fieldName)) {
                    fieldMap.put(field.fieldName, field);   //设置 Key 对应的值
                }
            }
        }

        return fieldMap;
    }

    /**
     * 取域列表中key的值
     * @param fieldMap Field集合
     * @param key 需要获取值的key
     * @return 返回key对应的字段值
     */
    public static String getFieldValue(Map<String, QueryField> fieldMap, String key) {
        String strVal = null;

        if (fieldMap == null) {
            return strVal;
        }

        //从字段map中取该key的值
        QueryField result = fieldMap.get(key);

        // A missing key and a key mapped to null both give null.
        strVal = result == null ? null : result.fieldValue;

        return strVal;
    }

    /**
     * 给定TextView绑定字段
     * @param textView 用于显示的文本框
     * @param fieldMap 域列表
     * @param key 显示的key
     */
    public static void bindField(TextView textView, Map<String, QueryField> fieldMap, FieldKey key) {
        bindFieldByName(textView, fieldMap, key.fieldName);
    }

    /**
     * 给定TextView绑定字段
     * @param textView 用于显示的文本框
     * @param fieldMap 域列表
     * @param key 显示的key
     */
    public static void bindFieldByName(TextView textView, Map<String, QueryField> fieldMap, String key) {
        String value;

        if (textView == null) {
            return;
        } else if (fieldMap == null) {
            textView.setText("--");
            return;
        }

        QueryField field = fieldMap.get(key);

        if (field != null) {
            value = field.fieldValue;
        } else {
            value = "";
        }

        // A missing field became an empty string above, and the final check turns empty or null
        // into "--"; date formatting is tested first, so a key that is both a date field and
        // sensitive is only date-formatted.
        if (DateUtil.isDateField(key)) {
            value = DateUtil.toDashedDate(value);
        } else if (TextFormatter.isSensitiveKey(key)) {  //需要掩码处理的字段
            value = TextFormatter.maskString(value);
        }

        textView.setText((value != null && value.length() > 0) ? value : "--");
    }

    /**
     * 给定TextView绑定字段对
     * @param textView 用于显示的文本框
     * @param fieldMap 域列表
     * @param keyDate 显示的日期字段key
     * @param keyTime 显示的时间字段key
     */
    public static void bindFieldPair(TextView textView, Map<String, QueryField> fieldMap, String keyDate, String keyTime) {
        if (fieldMap == null) {
            textView.setText("--");
            return;
        }

        QueryField dateField = fieldMap.get(keyDate);
        QueryField timeField = fieldMap.get(keyTime);

        try {
            // A missing date is formatted from an empty string, a null result leaves the view
            // unchanged, and any exception clears the text.
            String dateText = DateUtil.toDashedDate(dateField == null ? "" : dateField.fieldValue);

            if (dateText != null) {
                if (timeField == null) {
                    textView.setText(dateText);
                } else {
                    textView.setText(dateText + " " + timeField.fieldValue);
                }
            }
        }catch (Exception ex) {
            textView.setText("");
        }
    }

    /**
     * 取域列表中key的值
     * @param fieldMap Field集合
     * @param key 需要获取值的key
     * @return 返回key对应的字段值
     */
    public static String getFieldValueByKey(Map<String, QueryField> fieldMap, FieldKey key) {
        String strVal = null;

        // A null key returns null before the map is consulted; otherwise lookup is by the key's
        // field name.
        if (key == null) {
            return strVal;
        }

        return getFieldValue(fieldMap, key.fieldName);
    }

    /**
     * 设置TextView的带颜色字段
     * @param textView TextView
     * @param fieldMap 字段Map
     * @param key 字段的key
     */
    public static void bindColoredField(TextView textView, Map<String, QueryField> fieldMap, String key) {
        if (textView == null) {
            return;
        } else if (fieldMap == null) {
            textView.setText("--");
            return;
        }

        String value = getFieldValue(fieldMap, key);

        // Only a null value shows "--"; an empty string is still parsed and shown as ColorText
        // returns it.
        if (value == null) {
            textView.setText("--");
        } else {
            ColorText content = ColorText.parse(value);
            textView.setText(content.text);
            textView.setTextColor(content.getColor(Color.BLACK));
        }
    }
}
