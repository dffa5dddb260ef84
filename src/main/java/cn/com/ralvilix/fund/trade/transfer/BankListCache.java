/*
 * Loads an account's bank list from the server and caches the parsed rows in a static map keyed by
 * account and login type. It then hands filtered views to two one-shot callbacks. queryBanks
 * answers from the cache when the key exists; otherwise it saves the filter options and calls
 * loadBanks, which sends a request tagged "querybank" plus a counter. onResponse accepts only the
 * current counter, rebuilds the cache entry and sorts it by currency index. It then gives
 * getBanksByTranType results to bankListCallback and filterBanks results to bankListListener. Each
 * callback is cleared after it is called, so it must be set again for the next query.
 */
package cn.com.ralvilix.fund.trade.transfer;

import android.os.Handler;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.quote.Currency;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public final class BankListCache implements ResponseListener {
    /**
     * Shared by every caller of the static methods. Keys come from buildCacheKey, and each value
     * is sorted by currency index after a load.
     */
    public static HashMap<String, ArrayList<BankInfo>> cache = new HashMap<>();
    public BankListCallback bankListCallback;
    public BankListListener bankListListener;
    /**
     * Transfer type that getBanksByTranType matches against BankInfo.fundCompany when
     * bankListCallback is served.
     */
    public String fundCompany;
    /**
     * Account and login type of the last request sent. onResponse builds its cache key from these,
     * not from anything in the response.
     */
    private String accountNo;
    private LoginType loginType;
    /**
     * Incremented for each request sent and appended to its tag, so onResponse can drop answers to
     * older requests.
     */
    private int counter = 0;
    /**
     * Filter options saved by queryBanks on a cache miss and reused when bankListListener is
     * served after the load.
     */
    private boolean isXing = false;
    private String currency;
    /**
     * True from sending a request until its matching response is handled. Together with accountNo
     * and loginType it suppresses a duplicate request.
     */
    private boolean loading = false;

    private BankListCache() {
    }

    /**
     * Joins the account number, an underscore and the login type id, or -1 when loginType is null;
     * account "A1" with a null type gives "A1_-1".
     */
    public static String buildCacheKey(String accountNo, LoginType loginType) {
        String key = accountNo + "_" + (loginType != null ? loginType.id : -1);
        return key;
    }

    /**
     * Returns a new list of cached banks whose fundCompany equals tranType, in cached order. Among
     * entries with the same id, account, fundCompany and currency, only the first is kept. An
     * uncached key gives an empty list.
     */
    public static ArrayList<BankInfo> getBanksByTranType(String accountNo, String tranType, LoginType loginType) {
        ArrayList<BankInfo> result = new ArrayList<>();
        ArrayList<BankInfo> cached = cache.get(buildCacheKey(accountNo, loginType));
        if (cached != null) {
            HashMap<String, Object> hashmap = new HashMap<>();
            for (BankInfo bankInfo : cached) {
                String key = bankInfo.id + "|" + bankInfo.accountNo + "|" + bankInfo.fundCompany + "|" + bankInfo.currency;
                if (bankInfo.fundCompany.equals(tranType) && !hashmap.containsKey(key)) {
                    hashmap.put(key, null);
                    result.add(bankInfo);
                }
            }
            hashmap.clear();
        }

        return result;
    }

    /**
     * Applies one of four filters. Without isXing and without a currency, every entry is kept.
     * Without isXing but with a currency, only entries whose currency code string equals it are
     * kept. With isXing and no currency, only isFirst entries are kept. With isXing and a
     * currency, an entry must pass both tests. Entries are deduplicated by currency, id and
     * account.
     */
    private static ArrayList<BankInfo> filterBanks(String accountNo, boolean isXing, String currency, LoginType loginType) {
        ArrayList<BankInfo> result = new ArrayList<>();
        ArrayList<BankInfo> cached = cache.get(buildCacheKey(accountNo, loginType));
        if (cached != null) {
            HashMap<String, Object> hashmap = new HashMap<>();
            for (BankInfo bankInfo : cached) {
                String key = bankInfo.currency + "|" + bankInfo.id + "|" + bankInfo.accountNo;

                // A key is recorded only when its entry is kept, so a rejected entry never blocks
                // a later one with the same key.
                if (!hashmap.containsKey(key)) {
                    if (!isXing || currency == null || currency.length() <= 0) {
                        if (isXing) {
                            if (bankInfo.isFirst) {
                                hashmap.put(key, null);
                                result.add(bankInfo);
                            }
                        } else {
                            if (currency != null && currency.length() > 0) {
                                if (currency.equals(String.valueOf(bankInfo.currency.code))) {
                                    hashmap.put(key, null);
                                    result.add(bankInfo);
                                }
                            } else {
                                hashmap.put(key, null);
                                result.add(bankInfo);
                            }
                        }
                    } else if (bankInfo.isFirst && currency.equals(String.valueOf(bankInfo.currency.code))) {
                        hashmap.put(key, null);
                        result.add(bankInfo);
                    }
                }
            }
            hashmap.clear();
        }

        return result;
    }

    /**
     * The constructor is private, so this single instance, created through Holder, is the only
     * one.
     */
    public static BankListCache getInstance() {
        return Holder.instance;
    }

    /**
     * Empties the shared map, so the next queryBanks for any key goes to the server.
     */
    public static void clearCache() {
        cache.clear();
    }

    /**
     * Ignored when loginInfo or its type is null. On a cache hit only bankListListener is served,
     * synchronously, and bankListCallback is left as it is. On a miss, the options are saved and a
     * load starts that serves both.
     */
    public final void queryBanks(String accountNo, boolean isXing, String currency, LoginAccount loginInfo) {
        if ((loginInfo != null) && (loginInfo.loginType != null)) {
            if (cache.containsKey(BankListCache.buildCacheKey(accountNo, loginInfo.loginType))) {
                if (this.bankListListener != null) {
                    ArrayList<BankInfo> banks = filterBanks(accountNo, isXing, currency, loginInfo.loginType);
                    this.bankListListener.onBankListLoaded(banks);
                    this.bankListListener = null;
                }
            } else {
                this.isXing = isXing;
                this.currency = currency;
                this.loadBanks(accountNo, loginInfo);
            }
        }

    }

    @Override
    public final void onResponse(String url, byte[] response, ErrorCode error) {
        if (url.startsWith("querybank")) {
            // The text after "querybank" is the counter; if it does not parse, idx stays -1 and
            // the response does not match.
            String index = url.replace("querybank", "");
            int idx = -1;

            try {
                idx = Integer.parseInt(index);
            } catch (Exception e) {
            }

            // only the response to the latest request is handled
            if (idx == this.counter) {
                // Cleared before any outcome is handled, so a new loadBanks for the same account
                // and type can be sent again.
                this.loading = false;
                if (error != null) {
                    if (this.bankListCallback != null) {
                        this.bankListCallback.onRawResponse(error);
                        this.bankListCallback = null;
                    }

                    if (this.bankListListener != null) {
                        this.bankListListener.onRawResponse(error);
                        this.bankListListener = null;
                    }
                } else {
                    RecordTable result;
                    try {
                        result = new RecordTable(response);
                    } catch (Exception e) {
                        if (this.bankListCallback != null) {
                            this.bankListCallback.onFailure("结果解析错误");
                            this.bankListCallback = null;
                        }

                        if (this.bankListListener != null) {
                            this.bankListListener.onFailure("结果解析错误");
                            this.bankListListener = null;
                        }

                        return;
                    }

                    if (result.isError()) {
                        if (this.bankListCallback != null) {
                            this.bankListCallback.onFailure(result.getHeader());
                            this.bankListCallback = null;
                        }

                        if (this.bankListListener != null) {
                            this.bankListListener.onFailure(result.getHeader());
                            this.bankListListener = null;
                        }
                    } else {
                        // The old entry is removed before parsing, so the cache holds only this
                        // response's rows.
                        String key = BankListCache.buildCacheKey(accountNo, loginType);
                        BankListCache.cache.remove(key);
                        result.first();

                        while (!result.isAfterEnd()) {
                            BankInfo info = new BankInfo();
                            info.id = result.getString("bankcode");
                            info.bankName = result.getString("bankname");
                            info.fundForm = result.getString("bankid");
                            // Rows whose money type Currency.fromCode does not resolve are skipped
                            // entirely.
                            info.currency = Currency.fromCode(result.getString("moneytype"));
                            if (info.currency != null) {
                                info.fundCompany = result.getString("banktrantype");
                                info.fundPwdRequired = result.getString("fundpwdflag");
                                String bankFlag = result.getString("bankpwdflag");
                                // The flag must be exactly "1" (password required) or "0" (not
                                // required).
                                if (bankFlag != null && bankFlag.equals("1")) {
                                    info.bankPwdRequired = true;
                                } else if (bankFlag == null || !bankFlag.equals("0")) {
                                    // rows with an unknown password flag are skipped
                                    result.next();
                                    // next() has to run before continue, or the loop would read
                                    // the same row again and again.
                                    continue;
                                } else {
                                    info.bankPwdRequired = false;
                                }

                                info.accountNo = result.getString("fundid");
                                String seq = result.getString("fundseq");
                                // isFirst is true only when fundseq is exactly the string "0".
                                info.isFirst = seq != null && seq.equals("0");
                                // The list is created on the first accepted row. A response with
                                // no accepted rows therefore leaves no key, and the next
                                // queryBanks loads again.
                                String key1 = BankListCache.buildCacheKey(accountNo, loginType);
                                ArrayList<BankInfo> cached = BankListCache.cache.get(key1);
                                if (cached == null) {
                                    cached = new ArrayList<>();
                                    BankListCache.cache.put(key1, cached);
                                }
                                cached.add(info);
                            }
                            result.next();
                        }
                        ArrayList<BankInfo> cached = BankListCache.cache.get(key);
                        if (cached != null) {
                            // Collections.sort is stable, so rows with the same currency index
                            // keep their server order.
                            Collections.sort(cached, (Comparator) new MoneyTypeComparator());
                        }
                        // Uses fundCompany as it is now, not as it was when the request was sent.
                        if (this.bankListCallback != null) {
                            ArrayList<BankInfo> banks;
                            banks = BankListCache.getBanksByTranType(accountNo, this.fundCompany, loginType);
                            this.bankListCallback.onBankListLoaded(banks);
                            this.bankListCallback = null;
                        }

                        if (this.bankListListener != null) {
                            // Uses the options saved by the last cache-missing queryBanks; a
                            // direct loadBanks call reuses whatever was saved before.
                            ArrayList<BankInfo> banks = BankListCache.filterBanks(accountNo, this.isXing, this.currency, loginType);
                            this.bankListListener.onBankListLoaded(banks);
                            this.bankListListener = null;
                        }
                    }
                }
            }
        }

    }

    /**
     * Skips sending only while a load is running for the same account and login type. Any other
     * call sends a new request, and its higher counter makes the older response drop.
     */
    public final void loadBanks(String accountNo, LoginAccount loginInfo) {
        if ((loginInfo != null) && (loginInfo.loginType != null)) {
            // skip when the same query is already in progress
            if (!this.loading || this.accountNo == null || !this.accountNo.equals(accountNo) || this.loginType == null || this.loginType != loginInfo.loginType) {
                final String errMsg = LoginInfoChecker.checkLoginInfo(loginInfo.sessionKey);
                if (errMsg == null || errMsg.length() <= 0) {
                    StringBuilder sb = new StringBuilder();
                    switch (loginInfo.loginType) {
                        case LOGIN_TYPE_COMMON:
                            sb.append("tc_mfuncno=1400&tc_sfuncno=113");
                            break;
                        case LOGIN_TYPE_CREDIT:
                            sb.append("tc_mfuncno=1400&tc_sfuncno=529");
                            break;
                        default:
                            return;
                    }
                    // Only the session key follows the function pair; the account number is kept
                    // locally for the cache key.
                    sb.append("&").append(loginInfo.sessionKey);
                    // Saved just before sending, so the in-progress check and onResponse's cache
                    // key refer to this request.
                    this.accountNo = accountNo;
                    this.loginType = loginInfo.loginType;
                    ++this.counter;
                    this.loading = true;
                    HttpRequest.sendRequestPlain("querybank" + this.counter, sb.toString(), this);
                } else {
                    // A failed login check sends nothing and leaves loading and the counter
                    // unchanged. After 500 ms on the calling thread's looper, both callbacks get
                    // the message and are cleared.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bankListCallback != null) {
                                bankListCallback.onFailure(errMsg);
                                bankListCallback = null;
                            }

                            if (bankListListener != null) {
                                bankListListener.onFailure(errMsg);
                                bankListListener = null;
                            }
                        }
                    }, 500);
                }

            }
        }
    }

    /**
     * Ascending by currency index: indices 2 and 0 give 2, so the right-hand entry comes first.
     */
    private static final class MoneyTypeComparator implements Comparator {
        private MoneyTypeComparator() {
        }

        @Override
        public final int compare(Object lhs, Object rhs) {
            BankInfo l = (BankInfo) lhs;
            BankInfo r = (BankInfo) rhs;
            return l.currency.index - r.currency.index;
        }
    }

    /**
     * The instance is built when Holder is first loaded, which happens on the first getInstance
     * call.
     */
    private static final class Holder {
        private static BankListCache instance = new BankListCache();

        private Holder() {
        }
    }

    /**
     * Served with filterBanks results. The reference is cleared after each call.
     */
    public interface BankListListener {
        void onRawResponse(ErrorCode error);

        void onFailure(String message);

        void onBankListLoaded(ArrayList<BankInfo> banks);
    }

    /**
     * Served with getBanksByTranType results after a load. The reference is cleared after each
     * call.
     */
    public interface BankListCallback {
        void onBankListLoaded(ArrayList<BankInfo> banks);

        void onRawResponse(ErrorCode error);

        void onFailure(String message);
    }
}
