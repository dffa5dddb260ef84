/*
 * Formats bank account entries and masks account-like text for display, depending on whether the
 * trade preferences from SettingsHolder turn on account protection. formatBankAccounts builds one
 * label per entry and masks each account number with maskString. isSensitiveKey names the fields
 * that callers treat as sensitive.
 */
package cn.com.ralvilix.util;

import java.util.ArrayList;

import cn.com.ralvilix.fund.trade.transfer.BankInfo;
import cn.com.ralvilix.f.l.quotecache.TradePreferences;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;

public final class TextFormatter {
    /**
     * Returns null for a null or empty list, otherwise one string per entry in list order. For
     * example, an entry with bankName "X", isFirst set and account "12345678" with masking on
     * gives "X (主)-12****78 [currency name]".
     */
    public static String[] formatBankAccounts(ArrayList<BankInfo> bankInfoList) {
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
     * Masks only when trade preferences exist with accountProtectEnabled set. Otherwise, and for two
     * characters or fewer, the text comes back as is.
     */
    public static String maskString(String text) {
        String result;
        if (text == null || text.length() == 0) {
            result = "";
        } else {
            TradePreferences tradePreferences = SettingsHolder.getTradePreferences();
            if (tradePreferences == null || !tradePreferences.accountProtectEnabled) {
                result = text;
            } else {
                int length = text.length();
                if (length <= 2) {
                    result = text;
                } else {
                    int maskedCount;
                    int prefixLength;
                    // For three to five characters, the first two are kept and the rest masked, so
                    // "12345" becomes "12***" with no suffix.
                    if (length < 6) {
                        maskedCount = length - 2;
                        prefixLength = 2;
                    } else {
                        // For six characters or more, exactly four characters before the last two
                        // are masked. For example, "1234567890" keeps the prefix "1234" and
                        // becomes "1234****90".
                        maskedCount = 4;
                        prefixLength = length - 6;
                    }
                    StringBuffer stringBuffer = new StringBuffer(text.substring(0, prefixLength));
                    for (int i = 0; i < maskedCount; i++) {
                        stringBuffer.append("*");
                    }
                    int suffixStart = prefixLength + maskedCount;
                    if (suffixStart < length) {
                        stringBuffer.append(text.substring(suffixStart));
                    }
                    result = stringBuffer.toString();
                }
            }
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive against five fixed key names, and null gives false.
     */
    public static boolean isSensitiveKey(String key) {
        return key != null && (key.equals("fundid") || key.equals("secuid") || key.equals("cust_code") || key.equals("trdacct") || key.equals("custid"));
    }
}
