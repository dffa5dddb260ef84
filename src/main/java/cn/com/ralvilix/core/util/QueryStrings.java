/*
 * Reads and edits parameters in a "name=value&name=value" query string through plain index
 * arithmetic, with no URL decoding. setParam replaces, removes or appends one parameter, using a
 * private literal replaceAll for one removal case.
 */
package cn.com.ralvilix.core.util;

public final class QueryStrings {
    /**
     * Takes the first place where param + "=" appears as a substring. The value runs to the next
     * '&' or to the end. Example: "a=1&b=2" with "b" gives "2". It returns null when the text is
     * absent and "" for a trailing "b=".
     */
    public static String getParam(String queryString, String param) {
        String result = null;

        if (queryString != null) {
            int pos = queryString.indexOf(param + "=");
            if (pos >= 0) {
                int pos2 = queryString.indexOf('&', pos + param.length() + 1);
                if (pos2 >= 0) {
                    result = queryString.substring(pos + param.length() + 1, pos2);
                } else {
                    result = queryString.substring(pos + param.length() + 1);
                }
            }
        }

        return result;
    }

    // 若设置的值为null或空串，则删除该参数
    public static String setParam(String queryString, String param, String value) {
        String result = queryString;

        int pos1, pos2;
        boolean found = false;

        String item;
        int len = param.length();
        for (pos1 = queryString.indexOf(param); pos1 >= 0; pos1 = result.indexOf(param, pos1 + len)) {
            if (pos1 + len < result.length() && result.charAt(pos1 + len) == '=') {
                if (pos1 == 0 || result.charAt(pos1 - 1) == '&' || result.charAt(pos1 - 1) == '?') {
                    pos2 = result.indexOf('&', pos1);
                    if (pos2 == -1) {
                        item = result.substring(pos1);
                    } else {
                        item = result.substring(pos1, pos2);
                    }

                    if (value == null || value.equals("")) {
                        if (pos2 == -1) {
                            // The last item has no trailing '&', so its leading separator is
                            // removed with it. Every identical occurrence is removed, not just
                            // this one.
                            result = replaceAll(result, pos1 == 0 ? item : result.charAt(pos1 - 1) + item, "");
                        } else {
                            // Drops the item together with its trailing '&'.
                            result = result.substring(0, pos1) + result.substring(pos2 + 1);
                        }
                    } else {
                        result = result.substring(0, pos1) + param + "=" + value + (pos2 == -1 ? "" : result.substring(pos2));
                    }

                    found = true;
                    break;
                }
            }
        }

        if (!found && value != null && !value.equals("")) {
            // The '&' is added even when the string is empty, so "" becomes "&c=3".
            result = result + "&" + param + "=" + value;
        }

        return result;
    }

    // 替换全部匹配的子串（不使用正则）
    private static String replaceAll(String source, String replacedStr, String newcharStr) {
        String target = "";

        if (replacedStr == null || replacedStr.equals("")) {
            target = source;
            return target;
        }

        String tmpStr = "";
        String startStr = "";

        int i = replacedStr.length();
        int j = -1;

        while ((j = source.indexOf(replacedStr)) != -1) {
            tmpStr = "";
            startStr = source.substring(0, j);
            tmpStr += startStr;
            tmpStr += newcharStr;
            source = source.substring(j + i);
            target = target + tmpStr;
        }

        target = target + source;

        return target;
    }
}
