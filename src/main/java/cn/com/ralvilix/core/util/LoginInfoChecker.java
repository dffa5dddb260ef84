/*
 * Checks a login query string by pulling out its netaddr parameter and taking the text before the
 * first "|". That text must contain "mdn:" with at least 15 characters before it and exactly 11
 * digits after it.
 */
package cn.com.ralvilix.core.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LoginInfoChecker {
    /** 返回错误信息，若无错误则返回null */
    public static String checkLoginInfo(String loginInfo) {
        String err;

        if (loginInfo == null || loginInfo.length() == 0) {
            err = "交易登录信息错误，请退出后重新登录。";
        } else {
            String netaddr = QueryStrings.getParam(loginInfo, "netaddr");
            if (netaddr == null || netaddr.length() == 0) {
                err = "交易登录信息错误，请退出后重新登录。";
            } else {
                int pos1 = netaddr.indexOf("|");
                if (pos1 == -1) {
                    err = "交易登录信息错误，请退出后重新登录。";
                } else {
                    String address = netaddr.substring(0, pos1);
                    if (address.length() == 0) {
                        err = "交易登录信息错误，请退出后重新登录。";
                    } else {
                        // The first "mdn:" splits the address. Whatever follows it, up to the end
                        // of the address, must be the number.
                        int pos2 = address.indexOf("mdn:");
                        if (pos2 == -1) {
                            err = "交易登录信息错误，请退出后重新登录。";
                        } else {
                            String phone = address.substring(0, pos2);
                            if (phone.length() < 15) {
                                err = "交易登录信息错误，请退出后重新登录。";
                            } else {
                                String mdn = address.substring(pos2 + "mdn:".length());
                                if (!isPhoneNumber(mdn)) {
                                    err = "交易登录信息错误，请退出后重新登录。";
                                } else {
                                    err = null;
                                }
                            }
                        }
                    }
                }
            }
        }

        return err;
    }

    public static boolean isPhoneNumber(String number) {
        boolean isValidedPhoneNum = false;

        if (number != null && number.length() != 0) {
            // The pattern is compiled on each call and accepts only a string of exactly 11 ASCII
            // digits.
            Pattern pattern = Pattern.compile("^\\d{11}$");
            Matcher matcher = pattern.matcher(number);
            isValidedPhoneNum = matcher.matches();
        }

        return isValidedPhoneNum;
    }
}
