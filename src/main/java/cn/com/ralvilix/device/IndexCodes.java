/*
 * isIndex wraps the code in pipes so that only whole entries match. For example, "00001.2" fails
 * even though "000001.2" is listed.
 */
package cn.com.ralvilix.device;

public final class IndexCodes {
    public static boolean isIndex(String code) {
        String codes = "|000001.2|399001.1|000300.2|";
        code = "|" + code + "|";
        return codes.contains(code);
    }
}
