/*
 * Splits display text of the form text#{spec} into the text and an optional colour spec, then
 * turns the spec into a colour. The spec t0, t1 or t2 picks the flat, rising or falling colour
 * from ValueFormatter, and a spec starting with c is read as a hex colour after the c.
 */
package cn.com.ralvilix.util;

import android.graphics.Color;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ColorText {

    /**
     * Anchored, with greedy groups, so only a trailing #{...} counts: "a#{b}c#{d}" gives text
     * "a#{b}c" and spec "d".
     */
    private static final Pattern colorSpecPattern = Pattern.compile("^(.*)#\\{(.*)\\}$");
    public final String text;
    private final String spec;

    private ColorText(String text, String spec) {
        this.text = text;
        this.spec = spec;
    }

    /**
     * 解析形如 text#{spec} 的文本，spec 为颜色信息；没有颜色信息时用默认色显示。
     */
    public static ColorText parse(String source) {
        //检查是否包含颜色信息
        if(source!=null) {
            Matcher matcher = colorSpecPattern.matcher(source);
            if (matcher.find() && matcher.groupCount() == 2) {
                String text = matcher.group(1);
                String spec = matcher.group(2);
                return new ColorText(text, spec);
            }
        }
        // Null input or text without the suffix keeps the whole source as text with no spec, so
        // getColor returns its default.
        return new ColorText(source, null);
    }

    public final int getColor(int defalutColor) {
        int result=defalutColor;
        if(spec!=null) {
            if (spec != null && spec.startsWith("t")) {
                // Any other t spec, such as t3, leaves the default colour.
                switch (spec) {
                    case "t0":
                        result = ValueFormatter.colorForChange(0f);
                        break;
                    case "t1":
                        result = ValueFormatter.colorForChange(1f);
                        break;
                    case "t2":
                        result = ValueFormatter.colorForChange(-1f);
                        break;
                }
            } else if (spec != null && spec.startsWith("c")) {
                try {
                    // Spec "cFF0000" parses "#FF0000"; a malformed hex throws inside parseColor
                    // and the catch keeps the default.
                    result = Color.parseColor("#" + spec.substring(1));
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

}
