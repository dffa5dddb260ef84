/*
 * Keeps logged-in accounts in static state: an ordered id list, per-id maps from login type to
 * account, and the current id that getAccount reads. addAccount registers an account and makes its
 * id current; removeAccount drops an id, clears its cached bank lists and moves the current id to
 * the first remaining one. clearAll resets ids, maps, current id and login flag.
 */
package cn.com.ralvilix.account.query;

import cn.com.ralvilix.fund.trade.transfer.BankListCache;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;

public final class AccountSession {
    /**
     * Ids in order of first addition; removeAccount falls back to index 0.
     */
    private static ArrayList<String> accountIds = new ArrayList<>();
    private static HashMap<String, EnumMap<LoginType, LoginAccount>> accountMaps = new HashMap<>();
    private static HashMap<String, String> configValues = new HashMap<>();
    private static String currentAccountId;
    private static boolean loginFlag = false;

    /**
     * Config values put through putConfig survive this reset.
     */
    public static void clearAll() {

        currentAccountId = null;
        accountMaps.clear();
        accountIds.clear();

        loginFlag = false;
    }

    public static LoginAccount getAccount(LoginType loginType) {
        // Null when no id is current, the current id has no map, or its map lacks this login type.
        if (currentAccountId == null) {
            return null;
        } else {
            EnumMap<LoginType, LoginAccount> temp = accountMaps.get(currentAccountId);
            return temp == null ? null : temp.get(loginType);
        }
    }

    public static boolean hasAccount(LoginType loginType) {
        LoginAccount temp = getAccount(loginType);
        return temp != null;
    }

    public static boolean hasAccounts() {
        return accountIds.size() > 0;
    }

    /**
     * Adding the same id under another login type extends its map; the same type replaces the
     * earlier account.
     */
    public static void addAccount(LoginAccount account) {
        currentAccountId = account.accountId;
        if (!accountIds.contains(account.accountId)) {
            accountIds.add(account.accountId);
        }
        EnumMap<LoginType, LoginAccount> map = accountMaps.get(account.accountId);
        if (map == null) {
            map = new EnumMap<>(LoginType.class);
        }
        map.put(account.loginType, account);
        accountMaps.put(account.accountId, map);
    }

    public static EnumMap<LoginType, LoginAccount> getAccountMap(String accountId) {
        return accountMaps.get(accountId);
    }

    /**
     * Returns true when no ids remain afterwards or none were held before, and false when others
     * remain. Example: ids [a, b], removing a leaves [b] with b current and returns false.
     */
    public static boolean removeAccount(String accountId) {
        if (accountIds != null && accountIds.size() != 0) {
            // 删除银行信息
            BankListCache.getInstance();
            LoginType[] types = {LoginType.LOGIN_TYPE_COMMON,LoginType.LOGIN_TYPE_CREDIT};
            // Cached bank lists are dropped for both login types whenever any id is held, even if
            // this id is not.
            for (LoginType type : types) {
                String key = BankListCache.buildCacheKey(accountId, type);
                BankListCache.cache.remove(key);
            }

            // When only that one id is held, both collections are emptied.
            if (accountIds.size() == 1 && accountIds.contains(accountId)) {
                accountIds.clear();
                accountMaps.clear();
                return true;
            } else {
                // An id not in the list changes nothing here, but the current id still moves to
                // the first one.
                accountIds.remove(accountId);
                currentAccountId = accountIds.get(0);
                accountMaps.remove(accountId);
                return false;
            }
        }
        return true;
    }

    public static void onLogoutHook() {
    }

    public static void onLoginHook() {

    }

    public static ArrayList<String> getAccountIds() {
        // Returns the live list, so caller changes alter the session.
        return accountIds;
    }

    public static String getCurrentAccountId() {
        return currentAccountId;
    }

    public static void setCurrentAccountId(String currentAccountId) {
        AccountSession.currentAccountId = currentAccountId;
    }

    public static boolean isLoginFlag() {
        return loginFlag;
    }

    public static void setLoginFlag(boolean loginFlag) {
        AccountSession.loginFlag = loginFlag;
    }

    public static void putConfig(String key, String value) {
        configValues.put(key, value);
    }
}
