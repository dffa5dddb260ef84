/*
 * Sends a trade-account login built from user input and, on the TRADE_LOGIN response, turns the
 * returned tables into a LoginAccount with its securities accounts. It then registers that account
 * in AccountSession and AccountInfoStore, updates the saved-account list and hands any notices to
 * the callback. When the returned service string allows it, the same instance sends a second login
 * for the other account kind under the AUTO_LOGIN tag, and handleAutoLogin stores that result
 * without calling the callback. Per-login state lives in instance fields that startLogin sets and
 * onResponse reads, so starting another login on the same instance before a response arrives
 * overwrites them. Saved accounts are kept in two static AccountCache lists, each persisted as one
 * '|'-joined string.
 */
package cn.com.ralvilix.account.query;

import android.util.Log;

import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 负责账户登录操作。第二次（自动）登录的结果只用于保存账号等操作，不回调 {@link TradeLoginCallback}。
 */
public final class TradeLogin implements ResponseListener {

    /**
     * Static caches are loaded from local storage once, when the class initializes, and are shared
     * by every TradeLogin instance and by the static helpers below.
     */
    private static final AccountCache commonCache = new AccountCache(PrefKeys.stockAccounts);
    private static final AccountCache creditCache = new AccountCache(PrefKeys.creditAccounts);
    private final TradeLoginCallback callback;
    /**
     * These fields carry the current login from startLogin to onResponse. password and deviceCode
     * are reused to build the second login and are wiped by clearCredentials.
     */
    private LoginType loginType;
    /**
     * Set in onResponse to the kind opposite the first login, and read again when the AUTO_LOGIN
     * response arrives.
     */
    private LoginType autoLoginType;
    private boolean moveToFront;
    private String password;
    private String deviceCode;
    private boolean skipAutoLogin;

    public TradeLogin(TradeLoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Removes the entry equal to info's key from the cache for the given type and saves it only if
     * something was removed. Types other than the two known kinds are ignored.
     */
    public static void addToCache(LoginType type, AccountInfo info) {
        if (type == LoginType.LOGIN_TYPE_COMMON) {
            commonCache.removeAccount(info);
        } else if (type == LoginType.LOGIN_TYPE_CREDIT) {
            creditCache.removeAccount(info);
        }
    }

    /**
     * Entries in the returned array may be null when a stored key fails to parse (see
     * AccountCache.getAccounts).
     */
    public static AccountInfo[] getCachedAccounts(LoginType loginType) {
        switch (loginType) {
            case LOGIN_TYPE_COMMON:
                return commonCache.getAccounts();
            case LOGIN_TYPE_CREDIT:
                return creditCache.getAccounts();
            default:
                return new AccountInfo[]{};
        }
    }

    public static void clearAllCaches() {
        commonCache.removeAll();
        creditCache.removeAll();
    }

    /**
     * The cache key is AccountInfo.toString() over accountId, branchNo and extraInfo, so two
     * logins with the same three values map to the same entry.
     */
    private static void cacheAccount(LoginAccount account, boolean moveToFront) {
        final AccountInfo accountInfo = new AccountInfo();
        accountInfo.accountId = account.accountId;
        accountInfo.branchNo = account.branchNo;
        accountInfo.extraInfo = account.extraInfo;

        AccountCache cache = null;
        if (account.loginType == LoginType.LOGIN_TYPE_COMMON) {
            cache = commonCache;
        } else if (account.loginType == LoginType.LOGIN_TYPE_CREDIT) {
            cache = creditCache;
        }

        if (cache != null) {
            // Removing before inserting at index 0 keeps the key unique. For example, [b, a] with
            // a moved becomes [a, b], and a new key c gives [c, a, b]. Without moveToFront the key
            // is dropped from the saved list instead.
            if (moveToFront) {
                final String key = accountInfo.toString();
                cache.accounts.remove(key);
                cache.accounts.add(0, key);
                cache.saveAccounts();
            } else {
                cache.removeAccount(accountInfo);
            }
        }
    }

    /**
     * Handles the second login's reply. Unlike the main path, every failure only logs or returns
     * silently, a missing securities table aborts, and neither the service list nor notices are
     * processed.
     */
    private void handleAutoLogin(byte[] data, ErrorCode error) {
        if (error != null) {
            Log.w("TRADE_LOGIN", error.toString());
            return;
        }

        RecordTable[] records;
        try {
            records = RecordTable.parseAll(data);
        } catch (Exception e) {
            return;
        }

        if (records.length == 0) {
            return;
        }

        if (records[0].isError()) {
            Log.w("TRADE_LOGIN", records[0].getHeader());
            return;
        }

        if (records.length > 1 && records[1] != null && records[1].isError()) {
            Log.w("TRADE_LOGIN", records[1].getHeader());
            return;
        }

        // Reached when the reply holds only the customer table; the auto login is then ignored
        // rather than stored without securities.
        if (records.length < 2 || records[1] == null) {
            return;
        }

        // Rows are read from the first row of table 0. Table 1 is iterated to its end, with one
        // SecuItem per row.
        records[0].first();
        final LoginAccount account = new LoginAccount(autoLoginType);
        account.sessionKey = records[0].getString("com_url");
        account.accountId = records[0].getString("custid");
        account.userName = records[0].getString("custname");
        account.branchNo = records[0].getString("orgid");
        account.remark = records[0].getString("orgname");
        account.sessionToken = records[0].getString("singleflag");
        account.flagValue = records[0].getString("riskflag");
        account.extraInfo = records[0].getString("enojd");
        account.token = records[0].getString("prompt");

        records[1].first();
        while (!records[1].isAfterEnd()) {
            final SecuItem secuItem = new SecuItem();
            secuItem.secuId = records[1].getString("secuid");
            secuItem.market = records[1].getString("market");
            secuItem.marketName = records[1].getString("~market");
            secuItem.secuSeq = records[1].getString("secuseq");
            account.addSecu(secuItem);
            records[1].next();
        }
        AccountSession.addAccount(account);
        // Uses the moveToFront flag from the first startLogin call, so both account kinds are
        // ordered the same way in their caches.
        cacheAccount(account, moveToFront);

        final AccountInfo accountInfo = new AccountInfo();
        accountInfo.accountId = account.accountId;
        accountInfo.branchNo = account.branchNo;
        accountInfo.extraInfo = account.extraInfo;
        AccountInfoStore.setAccountInfo(autoLoginType, accountInfo);
    }

    /**
     * Called at the end of the TRADE_LOGIN handling so the plain password does not stay in memory
     * after the second request has been built.
     */
    private void clearCredentials() {
        deviceCode = null;
        password = null;
    }

    /**
     * extraInfo 作为 enojd 参数发送；deviceCode 作为 mbzz 参数发送。
     * 手机号码无效时不发送请求。
     */
    public final void startLogin(final LoginType loginType, final String inputType, String orgCode,
                           final String accountId, final String password, final String checkWord,
                           final String captcha, final String extraInfo, boolean moveToFront,
                           final String deviceCode, final boolean skipAutoLogin) {
        // The fields are stored before the request is sent because onResponse needs them,
        // including password and deviceCode for a possible second login.
        this.loginType = loginType;
        this.moveToFront = moveToFront;
        this.password = password;
        this.deviceCode = deviceCode;
        this.skipAutoLogin = skipAutoLogin;

        final StringBuilder param = new StringBuilder();

        // The sub-function number selects the account kind: 1001 for common and 501 for credit.
        // The auto login uses the opposite number.
        switch (this.loginType) {
            case LOGIN_TYPE_COMMON:
                param.append("tc_mfuncno=1400&tc_sfuncno=1001&reqallsecuid=1");
                break;
            case LOGIN_TYPE_CREDIT:
                param.append("tc_mfuncno=1400&tc_sfuncno=501&reqallsecuid=1");
                break;
            default:
                return;
        }
        param.append("&operway=B");
        param.append("&inputtype=").append(inputType);
        param.append("&inputid=").append(accountId);
        param.append("&orgid=").append(orgCode);
        param.append("&checkword=").append(checkWord);
        param.append("&password=").append(password);
        // The dynamic code is sent only when non-empty. extraInfo is sent whenever it is non-null,
        // even when it is empty.
        if (captcha != null && captcha.length() > 0) {
            param.append("&dynpwd=").append(captcha);
        }
        if (extraInfo != null) {
            param.append("&enojd=").append(extraInfo);
        }

        // With an invalid phone number the callback is told and no request goes out, so onResponse
        // is never reached for this call.
        String phoneNum = PhoneNumHolder.getPhoneNum();
        if (!LoginInfoChecker.isPhoneNumber(phoneNum)) {
            if (callback != null) {
                callback.onPhoneNumberError("手机号码不正确。");
            }
        } else {
            param.append("&phone_num=").append(phoneNum);
            param.append("&mbzz=").append(deviceCode);
            param.append("&os=Android").append(DeviceInfo.osVersion);
            param.append("&app=Android").append(AppConfig.softVersion);
            param.append(DeviceInfo.getIdParams());
            param.append("&userealpwd=0");
            param.append("&logintype=").append(this.loginType.id);
            // The empty isnextlogin value marks a first login; the second login sends 1.
            param.append("&isnextlogin=");
            HttpRequest.sendRequestCompat("TRADE_LOGIN", param.toString(), this);
        }
    }

    @Override
    public final void onResponse(final String tag, byte[] data, ErrorCode error) {
        // The tag tells a first login (TRADE_LOGIN) from the follow-up (AUTO_LOGIN); other tags
        // are ignored without clearing credentials.
        switch (tag) {
            case "TRADE_LOGIN":
                // With no callback the response is discarded, so no account is registered and no
                // second login is attempted.
                if (callback == null) {
                    clearCredentials();
                    return;
                }
                if (error != null) {
                    Log.w("TRADE_LOGIN", error.toString());
                    callback.onLoginFailed(error);
                    clearCredentials();
                    return;
                }

                // Each break below skips the rest of the branch but still reaches clearCredentials
                // at the end of the method.
                RecordTable[] records;
                try {
                    records = RecordTable.parseAll(data);
                } catch (Exception e) {
                    callback.onLoginError("结果解析错误");
                    break;
                }

                if (records.length == 0) {
                    callback.onLoginError("结果为空");
                    break;
                }

                if (records[0].isError()) {
                    Log.w("TRADE_LOGIN", records[0].getHeader());
                    callback.onLoginError(records[0].getHeader());
                    break;
                } else if (records.length > 1 && records[1] != null && records[1].isError()) {
                    Log.w("TRADE_LOGIN", records[1].getHeader());
                    callback.onLoginError(records[1].getHeader());
                    break;
                }

                // Customer fields come from the first row of table 0. The securities table is
                // optional here, unlike in handleAutoLogin.
                records[0].first();
                final LoginAccount account = new LoginAccount(loginType);
                account.sessionKey = records[0].getString("com_url");
                account.accountId = records[0].getString("custid");
                account.userName = records[0].getString("custname");
                account.branchNo = records[0].getString("orgid");
                account.remark = records[0].getString("orgname");
                account.sessionToken = records[0].getString("singleflag");
                account.flagValue = records[0].getString("riskflag");
                account.extraInfo = records[0].getString("enojd");
                account.token = records[0].getString("prompt");
                // righttoken is a string of per-service flags. It is stored per account and
                // indexed by LoginType.checkIndex to decide the second login.
                final String serviceList = records[0].getString("righttoken");

                if (records.length > 1 && records[1] != null) {
                    records[1].first();
                    while (!records[1].isAfterEnd()) {
                        final SecuItem secuItem = new SecuItem();
                        secuItem.secuId = records[1].getString("secuid");
                        secuItem.market = records[1].getString("market");
                        secuItem.marketName = records[1].getString("~market");
                        secuItem.secuSeq = records[1].getString("secuseq");
                        account.addSecu(secuItem);
                        records[1].next();
                    }
                }
                // The account is registered before caching and before the callback, so callback
                // code can already find it in AccountSession.
                AccountSession.addAccount(account);
                AccountSession.putConfig(account.accountId, serviceList);

                final AccountInfo accountInfo = new AccountInfo();
                accountInfo.accountId = account.accountId;
                accountInfo.branchNo = account.branchNo;
                accountInfo.extraInfo = account.extraInfo;
                AccountInfoStore.setAccountInfo(loginType, accountInfo);

                cacheAccount(account, moveToFront);

                // Notices come from an optional third table. The callback receives the list even
                // when it is empty or that table reported an error.
                final ArrayList<Bulletin> notices = new ArrayList<>();
                if (records.length > 2) {
                    final RecordTable table = records[2];
                    if (table != null && !table.isError()) {
                        table.first();
                        while (!table.isAfterEnd()) {
                            final Bulletin bull = new Bulletin();
                            bull.title = table.getString("title");
                            bull.content = table.getString("content");
                            bull.baseDate = table.getString("base_date");
                            bull.modifyDate = table.getString("modify_date");
                            notices.add(bull);
                            table.next();
                        }
                    }
                }
                callback.onNoticesReceived(notices);

                // 发送第二次登录请求
                if (skipAutoLogin || account.loginType == null) {
                    break;
                }

                boolean doNextLogin = false;
                final StringBuilder nextLoginParam = new StringBuilder();
                switch (account.loginType) {
                    case LOGIN_TYPE_COMMON:
                        nextLoginParam.append("tc_mfuncno=1400&tc_sfuncno=501&reqallsecuid=1");
                        autoLoginType = LoginType.LOGIN_TYPE_CREDIT;
                        break;
                    case LOGIN_TYPE_CREDIT:
                        nextLoginParam.append("tc_mfuncno=1400&tc_sfuncno=1001&reqallsecuid=1");
                        autoLoginType = LoginType.LOGIN_TYPE_COMMON;
                        break;
                    default:
                        break;
                }
                // The service flag for the target kind must be '1'. For example, after a common
                // login the target is credit with checkIndex 1: serviceList "01" passes (length 2,
                // charAt(1) is '1'), while "1" fails the length test and "10" fails the character
                // test.
                if (autoLoginType != null && serviceList != null
                        && serviceList.length() - 1 >= autoLoginType.checkIndex
                        && serviceList.charAt(autoLoginType.checkIndex) == '1') {
                    doNextLogin = true;
                }
                if (doNextLogin) {
                    nextLoginParam.append("&operway=B");
                    // The second login identifies the customer by the number returned from the
                    // first login, with the first login's password and the returned enojd value.
                    nextLoginParam.append("&inputtype=").append(AccountKind.CUSTNO.code);
                    nextLoginParam.append("&inputid=").append(account.accountId);
                    nextLoginParam.append("&orgid=").append(account.branchNo);
                    nextLoginParam.append("&password=").append(password);
                    nextLoginParam.append("&enojd=").append(account.extraInfo);
                    final String phoneNumber = PhoneNumHolder.getPhoneNum();
                    if (!LoginInfoChecker.isPhoneNumber(phoneNumber)) {
                        if (callback != null) {
                            callback.onPhoneNumberError("手机号码不正确。");
                        }
                    } else {
                        nextLoginParam.append("&phone_num=").append(phoneNumber);
                        nextLoginParam.append("&mbzz=").append(deviceCode);
                        nextLoginParam.append("&os=Android").append(DeviceInfo.osVersion);
                        nextLoginParam.append("&app=Android").append(AppConfig.softVersion);
                        nextLoginParam.append(DeviceInfo.getIdParams());
                        nextLoginParam.append("&logintype=").append(autoLoginType.id);
                        nextLoginParam.append("&isnextlogin=1");
                        // This is sent before clearCredentials runs at the end of this branch,
                        // which is why the stored password is still available here.
                        HttpRequest.sendRequestCompat("AUTO_LOGIN", nextLoginParam.toString(), this);
                    }
                }
                break;
            case "AUTO_LOGIN":
                // Returns directly, so clearCredentials is not repeated; the credentials were
                // already cleared after the first response.
                handleAutoLogin(data, error);
                return;
            default:
                return;
        }

        // Reached from every break in the TRADE_LOGIN branch, whether the login succeeded or
        // failed.
        clearCredentials();
    }

    /**
     * onLoginFailed reports transport errors; onLoginError reports parse, empty or server-side
     * errors as text.
     */
    public interface TradeLoginCallback {

        void onNoticesReceived(ArrayList<Bulletin> bulletins);

        void onLoginFailed(ErrorCode error);

        void onLoginError(String error);

        void onPhoneNumberError(String error);
    }

    /**
     * Ordered list of saved account keys for one login kind. The list is mirrored to local storage
     * as one string joined with '|', so keys must not contain '|'.
     */
    public static final class AccountCache {

        /**
         * Package-visible so cacheAccount can reorder the list directly; any change must be
         * followed by saveAccounts to persist it.
         */
        final ArrayList<String> accounts = new ArrayList<>();
        private final PrefKeys.ValuePrefKey storageKey;

        public AccountCache(PrefKeys.ValuePrefKey storageKey) {
            this.storageKey = storageKey;
            accounts.clear();
            // A stored "k1|k2" loads as [k1, k2]. A null or empty value leaves the list empty.
            final String saved = LocalStorage.loadString(storageKey);
            if (saved != null && saved.length() > 0) {
                Collections.addAll(accounts, saved.split("\\|"));
            }
        }

        public final void removeAccount(AccountInfo accountInfo) {
            if (accounts.remove(accountInfo.toString())) {
                saveAccounts();
            }
        }

        /**
         * The array length always equals the number of keys. A key that AccountInfo.parse rejects
         * leaves a null slot instead of shifting later entries.
         */
        public final AccountInfo[] getAccounts() {
            final int size = accounts.size();
            final AccountInfo[] infos = new AccountInfo[size];
            for (int i = 0; i < size; ++i) {
                final AccountInfo info = AccountInfo.parse(accounts.get(i));
                if (info != null) {
                    infos[i] = info;
                }
            }
            return infos;
        }

        /**
         * The loop appends a trailing '|' after each key, and deleteCharAt drops the last one. For
         * [a, b] this gives "a|b", and an empty list saves "".
         */
        final void saveAccounts() {
            final StringBuilder builder = new StringBuilder();
            if (accounts.size() > 0) {
                for (String account : accounts) {
                    builder.append(account).append("|");
                }
                builder.deleteCharAt(builder.length() - 1);
            }
            LocalStorage.saveString(storageKey, builder.toString());
        }

        /**
         * Also overwrites the persisted string with "", so the cleared state survives a restart.
         */
        public final void removeAll() {
            accounts.clear();
            saveAccounts();
        }
    }
}
