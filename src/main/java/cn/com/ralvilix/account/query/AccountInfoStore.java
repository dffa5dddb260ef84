/*
 * Remembers, per login type, the last chosen account and a saved-account flag, each kept in a
 * memory map and backed by LocalStorage. Only the common and credit login types are tied to
 * storage keys; any other type lives in memory alone. Setters write through to storage at once,
 * while getters fill from storage on first use.
 */
package cn.com.ralvilix.account.query;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import java.util.HashMap;

/**
 * 核心功能
 * 记住账号
 * 记住最后一个选中的账号.
 */
public final class AccountInfoStore {
    /**
     * Memory copies of chosen accounts; a null entry makes getAccountInfo go back to storage.
     */
    private static HashMap<LoginType, AccountInfo> infosByType = new HashMap<>();
    /**
     * Cached flag strings, "y" when set and empty when cleared.
     */
    private static HashMap<LoginType, String> flagsByType = new HashMap<>();

    public static void setAccountInfo(LoginType loginType, AccountInfo accountInfo) {
        infosByType.put(loginType, accountInfo);
        // A null account is stored as the empty string, which parse later turns back into null.
        String output = (accountInfo == null) ? "" : accountInfo.toString();

        switch (loginType) {
            case LOGIN_TYPE_COMMON:
                LocalStorage.saveString(PrefKeys.tradeSetting4, output);
                break;
            case LOGIN_TYPE_CREDIT:
                LocalStorage.saveString(PrefKeys.tradeSetting4Ct, output);
                break;
        }
    }

    /**
     * Walks login types in enum declaration order and returns the first with a stored account, or
     * null.
     */
    public static AccountInfo getFirstAccountInfo() {
        LoginType[] all = LoginType.values();
        for (LoginType type : all) {
            AccountInfo info = getAccountInfo(type);
            if (info != null) {
                return info;
            }
        }
        return null;
    }

    public static boolean hasSavedFlag(LoginType loginType) {
        // Storage is read once per type; a missing value is cached as the empty string so later
        // calls skip storage.
        if (flagsByType.get(loginType) == null) {
            String tmp = null;
            switch (loginType) {
                case LOGIN_TYPE_COMMON:
                    tmp = LocalStorage.loadString(PrefKeys.tradeSetting3);
                    if (tmp == null) {
                        tmp = "";
                    }
                    break;
                case LOGIN_TYPE_CREDIT:
                    tmp = LocalStorage.loadString(PrefKeys.tradeCt);
                    if (tmp == null) {
                        tmp = "";
                    }
                    break;
            }
            flagsByType.put(loginType, tmp);
        }
        String value = flagsByType.get(loginType);

        // Any non-empty stored value counts as set, not only "y".
        return !(value == null || value.length() == 0);
    }

    public static void setSavedFlag(LoginType loginType, boolean flag) {
        String s = flag ? "y" : "";
        flagsByType.put(loginType, s);
        switch (loginType) {
            case LOGIN_TYPE_COMMON:
                LocalStorage.saveString(PrefKeys.tradeSetting3, s);
                break;
            case LOGIN_TYPE_CREDIT:
                LocalStorage.saveString(PrefKeys.tradeCt, s);
                break;
        }

    }

    /**
     * A parsed value is returned but not put into infosByType, so each call reparses storage until
     * setAccountInfo fills the map.
     */
    public static AccountInfo getAccountInfo(LoginType loginType) {
        AccountInfo result = infosByType.get(loginType);
        if (result == null) {
            switch (loginType) {
                case LOGIN_TYPE_COMMON: {
                    String tmp = LocalStorage.loadString(PrefKeys.tradeSetting4);
                    if (tmp != null) {
                        result = AccountInfo.parse(tmp);
                    }
                    break;
                }
                case LOGIN_TYPE_CREDIT: {
                    String tmp = LocalStorage.loadString(PrefKeys.tradeSetting4Ct);
                    if (tmp != null) {
                        result = AccountInfo.parse(tmp);
                    }
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Clears both the flag and the account for every login type, in memory and in storage.
     */
    public static void clearAll() {
        LoginType[] all = LoginType.values();
        for (LoginType type : all) {
            setSavedFlag(type, false);
            setAccountInfo(type, null);
        }
    }

}
