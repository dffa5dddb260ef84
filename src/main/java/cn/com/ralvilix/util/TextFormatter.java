package cn.com.ralvilix.util;

import java.util.ArrayList;

import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.f.l.quotecache.PriceSettings;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;

public final class TextFormatter {
    /**
     * Builds one label per bank entry as "bankName (主)-maskedFundId [moneyType name]". A null or
     * empty list yields null, not an empty array.
     */
    public static String[] formatOrderItems(ArrayList<BankInfo> bankInfoList) {
        String[] result;
        if (bankInfoList == null || bankInfoList.size() == 0) {
            result = null;
        } else {
            result = new String[bankInfoList.size()];
            int i = 0;
            for (BankInfo next : bankInfoList) {
                StringBuilder sb = new StringBuilder();
                sb.append(next.bankName).append(" ");
                if (next.isFirst) {
                    sb.append("(主)");
                }
                sb.append("-").append(maskString(next.accountNo));
                sb.append(" [").append(next.currency.name).append("]");
                result[i] = sb.toString();
                i++;
            }
        }
        return result;
    }

    /**
     * Masks only when price settings exist with reverseOrder set. Otherwise, and for two
     * characters or fewer, the text comes back as is.
     */
    public static String maskString(String str) {
        String result;
        if (str == null || str.length() == 0) {
            result = "";
        } else {
            PriceSettings priceSettings = SettingsHolder.getPriceSettings();
            if (priceSettings == null || !priceSettings.reverseOrder) {
                result = str;
            } else {
                int length = str.length();
                if (length <= 2) {
                    result = str;
                } else {
                    // i: number of masked characters, i2: length of the visible prefix
                    int i;
                    int i2;
                    // Under six characters, the first two stay and the rest is masked: "12345" ->
                    // "12***". From six on, four characters before the last two are masked:
                    // "1234567890" -> "1234****90".
                    if (length < 6) {
                        i = length - 2;
                        i2 = 2;
                    } else {
                        i = 4;
                        i2 = length - 6;
                    }
                    StringBuffer stringBuffer = new StringBuffer(str.substring(0, i2));
                    for (int i3 = 0; i3 < i; i3++) {
                        stringBuffer.append("*");
                    }
                    int i4 = i2 + i;
                    if (i4 < length) {
                        stringBuffer.append(str.substring(i4));
                    }
                    result = stringBuffer.toString();
                }
            }
        }
        return result;
    }

    /**
     * Exact, case-sensitive match only.
     */
    public static boolean isSensitiveKey(String str) {
        return str != null && (str.equals("fundid") || str.equals("secuid") || str.equals("cust_code") || str.equals("trdacct") || str.equals("custid"));
    }
}
