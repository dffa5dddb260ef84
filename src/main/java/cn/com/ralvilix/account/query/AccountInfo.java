/*
 * Holds an account id, branch number and extra field, converting them from and to one
 * comma-separated string.
 */
package cn.com.ralvilix.account.query;

public final class AccountInfo {

    public String accountId;
    public String branchNo;
    public String extraInfo;

    public static AccountInfo parse(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        // Java split drops trailing empty parts, so "A1,B2," yields two parts and extraInfo stays
        // null.
        String[] temp = value.split(",");
        AccountInfo info = new AccountInfo();
        if (temp.length > 0) {
            info.accountId = temp[0];

        }
        if (temp.length > 1) {
            info.branchNo = temp[1];
        }
        if (temp.length > 2) {
            info.extraInfo = temp[2];
        }
        return info;
    }

    @Override
    public final String toString() {
        return accountId + ',' + branchNo + ',' + extraInfo;
    }
}
