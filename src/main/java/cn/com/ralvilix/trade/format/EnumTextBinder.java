/*
 * Writes values from an enum-keyed field map into TextViews, each static method reading one or
 * more keys and choosing text, masking, date formatting, color or a drawable. Most methods show
 * "--" when the map or value is missing. The date methods instead clear the text when formatting
 * throws, and leave it unchanged when the formatter returns null. Masking, date detection and
 * color parsing are left to TextFormatter, DateUtil and ColorText.
 */
package cn.com.ralvilix.trade.format;

import android.graphics.Color;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.trade.query.MarginCircle;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.util.DateUtil;
import cn.com.ralvilix.util.MarketLabels;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;

/**
 * 通过枚举映射的文本绑定工具类
 */

public final class EnumTextBinder {

    /**
     * 设置TextView的日期
     * @param textView TextView
     * @param fields 字段Map
     * @param dateKey 日期字段的key
     * @param timeKey 时间字段的key
     */
    public static void bindFieldPair(TextView textView, EnumMap<FieldKey, Object> fields, FieldKey dateKey, FieldKey timeKey) {
        if (fields == null) {
            textView.setText("--");
            return;
        }

        // A missing date is formatted from an empty string, so the formatter decides how an absent
        // date renders; a missing time just drops the time part.
        Object dateVal = fields.get(dateKey);
        Object timeVal = fields.get(timeKey);

        try {
            String dateText = DateUtil.toDashedDate(dateVal == null ? "" : dateVal.toString());

            // A null from the formatter leaves whatever text the view already had.
            if (dateText != null) {
                if (timeVal == null) {
                    textView.setText(dateText);
                } else {
                    textView.setText(dateText + " " + timeVal.toString());
                }
            }
        }catch (Exception ex) {
            textView.setText("");
        }
    }

    /**
     * 设置TextView的日期
     * @param textView TextView
     * @param fields 字段Map
     * @param dateKey1 日期字段的key1
     * @param dateKey2 日期字段的key2
     * @param timeKey 时间字段的key
     */
    public static void bindFieldTriple(TextView textView, EnumMap<FieldKey, Object> fields, FieldKey dateKey1, FieldKey dateKey2, FieldKey timeKey) {
        if (fields == null) {
            textView.setText("--");
            return;
        }

        Object dateVal1 = fields.get(dateKey1);
        Object timeVal = fields.get(timeKey);
        String dateStr1 = dateVal1 == null ? "" : dateVal1.toString();

        // Falls back to the second date key only when the first is absent or its text is empty; if
        // the second is absent too, dateVal1 is null, its toString throws inside the try, and the
        // catch clears the text.
        if (dateStr1.length() == 0) {  //dateVal1取空, 使用dateVal2.
            dateVal1 = fields.get(dateKey2);
        }

        try {
            String dateText = DateUtil.toDashedDate(dateVal1.toString());

            if (dateText != null) {
                if (timeVal == null) {
                    textView.setText(dateText);
                } else {
                    textView.setText(dateText + " " + timeVal.toString());
                }
            }
        }catch (Exception ex) {
            textView.setText("");
        }
    }

    /**
     * 设置TextView的返回值
     * @param textView TextView
     * @param fields 字段Map
     * @param key 字段的key
     */
    public static void bindField(TextView textView, EnumMap<FieldKey, Object> fields, FieldKey key) {
        if (fields == null)
        {
            textView.setText("--");
            return;
        }

        Object valObj = fields.get(key);

        if (valObj == null)
        {
            textView.setText("--");
            return;
        }

        boolean bMask = false;

        // Values under these five keys are shown masked, and masking is checked first, so these
        // keys are never date-formatted.
        switch (key) {
            case SECUID:
            case YZTRANS_FUNDID:
            case TRDACCT:
            case TA_ACC:
            case CUSTID:
                bMask = true;
                break;
        }

        if (bMask) {
            String orgText = valObj.toString();
            String maskText = TextFormatter.maskString(orgText);
            textView.setText(maskText);
        } else if (DateUtil.isDateField(key.fieldName)) {
            String dateTxt = DateUtil.toDashedDate(valObj.toString());
            textView.setText(dateTxt);
        } else {
            textView.setText(valObj.toString());
        }
    }

    /**
     * 设置TextView的带图标字段
     * @param textView TextView
     * @param fields 字段Map
     * @param textKey 文本字段的key
     * @param iconKey 图标字段的key
     */
    public static void bindFieldWithIcon(TextView textView, EnumMap<FieldKey, Object> fields, FieldKey textKey, FieldKey iconKey) {
        // A null map, a missing value and an empty string all give "--" with the drawables cleared
        // (resource id 0 means none); fields is read again only in the else branch, where it is
        // non-null.
        Object txtVal = fields == null ? null : fields.get(textKey);
        if (txtVal == null || txtVal.toString().length() == 0) {
            textView.setText("--");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            // Two leading spaces keep the text apart from the left icon; a missing icon value is
            // passed as an empty code, and the resulting MarginCircle supplies the drawable
            // resource.
            textView.setText("  " + txtVal.toString());
            Object iconVal = fields.get(iconKey);
            MarginCircle margin = MarginCircle.fromFullCode(iconVal == null ? "" : iconVal.toString());
            textView.setCompoundDrawablesWithIntrinsicBounds(margin.resId, 0, 0, 0);
        }
    }

    /**
     * 设置TextView的带颜色字段
     * @param textView TextView
     * @param fields 字段Map
     * @param key 字段的key
     */
    public static void bindColoredField(TextView textView, EnumMap<FieldKey, Object> fields, FieldKey key) {
        if (fields == null) {
            textView.setText("--");
            return;
        }

        Object valObj = fields.get(key);

        if (valObj == null)
        {
            textView.setText("--");
            return;
        }

        // The raw value is parsed into display text plus a color, with black passed to getColor.
        ColorText content = ColorText.parse(valObj.toString());

        textView.setText(content.text);
        textView.setTextColor(content.getColor(Color.BLACK));
    }

    /**
     * 设置TextView的市场标记
     * @param textView TextView
     * @param fields 字段Map
     * @param key 字段的key
     */
    public static void bindMaskedField(TextView textView, EnumMap<FieldKey, Object> fields, FieldKey key) {
        // A null value or TextView returns without touching the view; MarketLabels sets the mark
        // from the value's text.
        Object valObj = fields.get(key);

        if (valObj == null || textView == null)
        {
            return;
        }

        MarketLabels.setMarketMark(textView, valObj.toString());
    }
}
