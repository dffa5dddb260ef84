/*
 * Formats quote values for display and picks their rise, fall or flat colour. Every colour
 * decision ends in colorForChange, which maps the sign of a number to red or green, with the
 * assignment swapped by the indicator AppConfig flag. colorFor and colorOf derive that number from
 * a field map, comparing prices against the previous close stored under ZRSP. The text helpers use
 * DecimalValue for two-decimal output and scale large amounts into 万, 亿 and 万亿 units.
 */
package cn.com.ralvilix.util;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.core.util.DecimalValue;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;

/**
 * 股票数据显示的一些共通辅助函数
 *
 */

public final class ValueFormatter {

    /**
     * 价格格式化，非正数及空值显示"--"
     *
     * @param value 要格式化的值
     * @return 显示文本
     */
    public static String formatPrice(Object value) {
        // A DecimalValue keeps its own text and a plain Number gets two decimals; any other
        // non-null object, such as a ready-made string, is shown as is.
        if (value instanceof DecimalValue) {
            if (((DecimalValue) value).floatValue() > 0.0f) {
                return value.toString();
            }
        } else if (value instanceof Number) {
            if (((Number) value).floatValue() > 0.0f) {
                return DecimalValue.formatValue(((Number) value).floatValue(), 2);
            }
        } else if (value != null) {
            return value.toString();
        }
        return "--";
    }

    /**
     * 根据行情字段的值返回显示颜色，涨跌颜色由设置决定
     * @param stockDataSet 行情数据(昨收用作比较基准)
     * @param field 要取颜色的字段
     * @param defalutColor 没有找到东西返回的默认值
     */
    public static int colorFor(EnumMap<StockField, Object> stockDataSet, StockField field, int defalutColor) {
        Object benchSour = stockDataSet.get(StockField.ZRSP);
        Object targetSour = stockDataSet.get(field);
        int colorRes;

        switch (field) {
            default:
                colorRes = defalutColor;
                break;
            case ZJCJ:
            case ZHD:
            case ZDF:
                // These change fields take their colour from the ZDSYMBOL entry, not from their
                // own value, so the map must hold an Integer there for the unboxing to succeed.
                int formatPer = (Integer) stockDataSet.get(StockField.ZDSYMBOL);
                colorRes = colorForChange(formatPer);
                break;
            case LIMUP:
                colorRes = colorForChange(1.0f);
                break;
            case LIMDOWN:
                colorRes = colorForChange(-1.0f);
                break;
            case ZGCJ:
            case ZDCJ:
            case CJJJ:
            case JRKP:
            case BJ1:
            case BJ2:
            case BJ3:
            case BJ4:
            case BJ5:
            case SJ1:
            case SJ2:
            case SJ3:
            case SJ4:
            case SJ5:
                // Price fields are compared with the previous close: a bid of 10.05 against a
                // close of 10.00 gives +0.05 and the rise colour. A zero price is shown flat
                // rather than far below the close.
                if (benchSour instanceof Number && targetSour instanceof Number) {
                    if (((Number) targetSour).floatValue() == 0) {
                        colorRes = colorForChange(0);
                    } else {
                        colorRes = colorForChange(((Number) targetSour).floatValue() - ((Number) benchSour).floatValue());
                    }
                    break;
                }
                // 不是数值时继续落入下面的分支
            case AH_DIFF:
            // Case order matters: a non-numeric price falls into this numeric test and, if still
            // not numeric, into NP, which yields the falling colour.
            case WB:
                if (targetSour instanceof Number) {
                    colorRes = colorForChange(((Number) targetSour).floatValue());
                    break;
                }
                // 不是数值时继续落入下面的分支
            case NP:
                // NP always gives the falling colour and WP the rising one, including for values
                // that fell through from the cases above.
                colorRes = colorForChange(-1);
                break;
            case WP:
                colorRes = colorForChange(1);
                break;
            case LB:
                if (targetSour instanceof Number) {
                    // LB is measured against 1: 1.3 gives 0.3 and the rise colour, while 0.8 gives
                    // the fall colour. A non-numeric LB falls into UPS and gets the rise colour.
                    colorRes = colorForChange(((Number) targetSour).floatValue() - 1);
                    break;
                }
                // 不是数值时继续落入下面的分支
            case UPS:
                colorRes = colorForChange(1);
                break;
            case DOWNS:
                colorRes = colorForChange(-1);
                break;
            case WEEK1:
            case MONTH1:
            case MONTH3:
            case YEAR1:
            case THISYEAR:
            case ESTABLISHED:
                if (targetSour == null) {
                    colorRes = defalutColor;
                    break;
                }
                // Period returns arrive as percent text; the default-locale percent format parses
                // "5.2%" to 0.052, and only the sign matters. Unparseable text keeps the default
                // colour.
                NumberFormat f = NumberFormat.getPercentInstance();
                try {
                    Number n = f.parse(targetSour.toString());
                    colorRes = colorForChange(n.floatValue());
                } catch (ParseException e) {
                    e.printStackTrace();
                    colorRes = defalutColor;
                }
                break;
        }
        return colorRes;
    }

    /**
     * 按涨跌值返回颜色，涨跌对应的红绿由设置决定，零用普通色
     *
     * @param changeValue 涨跌值
     * @return 颜色
     */
    public static int colorForChange(float changeValue) {
        // Read on every call, so a settings change applies to the next colour. The value is
        // unboxed and must not be null: true makes rises red and falls green, false the reverse.
        Boolean invertColor = cn.com.ralvilix.indicator.AppConfig.getHqRedGreenFlag();
        int colorRes;
        if (changeValue > 0) {
            colorRes = invertColor ? AppConfig.priceRedColor : AppConfig.priceGreenColor;
        } else if (changeValue < 0) {
            colorRes = invertColor ? AppConfig.priceGreenColor : AppConfig.priceRedColor;
        } else {
            colorRes = AppConfig.priceFlatColor;
        }
        return colorRes;
    }

    /**
     * 按字段类型格式化行情数据的显示文本
     *
     * @return 显示文本
     */
    public static String formatCell(EnumMap<StockField, Object> table, StockField field) {
        Object val = table.get(field);
        String res = null;
        if(val == null) {
            res =  "--";
        } else if(field.isVolume()){
            Object lotSize = table.get(StockField.LOTSIZE);
            // Volumes are divided by an Integer LOTSIZE, e.g. 250,000 shares with a lot size of
            // 100 become 2500; without one, the raw value is shown.
            if (lotSize instanceof Integer){
                res = formatAmountScaled(val, (Integer) lotSize);
            } else {
                res = val.toString();
            }
        } else if (field.isMoney()){
            // Money fields must hold a Number, which is truncated to a long before unit scaling.
            res = formatAmount(((Number)val).longValue());
        } else {
            if (val instanceof DecimalValue || val instanceof Integer){
                res = val.toString();
            } else if (val instanceof Number) {
                res = new DecimalValue(((Number)val).floatValue(), 2).toString();
            } else {
                res = val.toString();
            }
            // The percent sign is appended after whichever text was produced above.
            if(field.isPercent()){
                res = res+"%";
            }
        }
        return res;
    }

    /**
     * 取字段颜色，默认用普通色
     *
     * @param field 字段
     * @return 颜色
     */
    public static int colorOf(EnumMap<StockField, Object> table, StockField field) {
        return ValueFormatter.colorFor(table, field, AppConfig.priceFlatColor);
    }

    /**
     * 按文本表示的涨跌值返回颜色，无法解析时按零处理
     *
     * @param text 涨跌值文本
     * @return 颜色
     */
    public static int colorForChangeText(String text) {
        float value = 0;
        try {
            // A null or malformed text throws inside Float.valueOf; value stays 0, which gives the
            // flat colour.
            value = Float.valueOf(text);
        } catch (Exception ex){
            //do nothing
        }
        return ValueFormatter.colorForChange(value);
    }

    /**
     * 把长整数文本格式化为金额，最多两位小数，无法解析时原样返回
     * @param text 金额文本
     * @return 显示文本
     */
    public static String formatLongText(String text) {

        long amount;
        try {
            // Null text also lands in the catch and is returned as null.
            amount = Long.parseLong(text);
        } catch (Exception e) {
            e.printStackTrace();
            return text;
        }

        return formatAmount(amount);
    }

    public static String formatAmount(final long amount){
        long abs = Math.abs(amount);
        // The unit is chosen by absolute value, so negatives scale like positives and keep their
        // sign: 9999 stays "9999", 123456 becomes 12.3456 with two decimals plus 万, and 250000000
        // becomes 2.5 in 亿.
        return (abs < 10000) ? String.valueOf(amount) :
                (abs < 100000000) ? DecimalValue.formatValue(amount / 10000.0, 2) + "万" :
                        (abs < 1000000000000L) ? DecimalValue.formatValue(amount / 100000000.0, 2) + "亿" :
                                DecimalValue.formatValue(amount / 1000000000000.0f, 2) + "万亿";
    }

    public static String formatAmountScaled(final Object val, final int scale)
    {
        if(val instanceof Number) {
            // Scale 0 skips the division; long division drops partial lots, so 250 shares at scale
            // 100 give 2.
            return scale == 0 ? formatAmount(((Number) val).longValue()) :
                    formatAmount(((Number) val).longValue() / scale);
        }
        return val==null ? "--" : val.toString();
    }

    /**
     * 计算涨跌幅百分比，基准为零时返回"0"
     *
     * @param pre 基准值
     * @param now 当前值
     * @return 百分比文本
     */
    public static String percentChange(float pre, float now) {
        // pre 10 and now 11 give 10 with two decimals; a zero base would divide by zero, so "0" is
        // returned instead.
        String per = pre == 0 ? "0" : DecimalValue.formatValue(((now - pre) / pre) * 100, 2);
        return per;
    }

    public static Date parseDate(final String s)
    {
        Date date = null;
        // Only 14-character yyyyMMddHHmmss stamps are parsed, with a new formatter per call
        // because SimpleDateFormat is stateful; any other length, null or failed parse returns
        // null.
        if (s != null && s.length() == 14)
        {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            try
            {
                date = format.parse(s);
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
        return date;
    }

}
