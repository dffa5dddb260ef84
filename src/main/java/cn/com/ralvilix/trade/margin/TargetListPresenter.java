/*
 * Loads target stocks for the credit login, either as pages through listQueryer or by pattern
 * through searchQueryer, and pushes the results to the view. keyword picks the live mode: null
 * means paging, any other value means a search, and callbacks from the idle mode are dropped.
 * canLoadMore and lastRequestTime are shared with the fragment's scroll listener. The listener
 * clears canLoadMore before calling requestList, onResults sets it again, and failures stamp
 * lastRequestTime to start the retry delay. The request methods return true when a request is sent
 * or already in flight, which tells callers to show a spinner.
 */
package cn.com.ralvilix.trade.margin;

import android.os.SystemClock;

import java.util.EnumMap;
import java.util.List;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.l.contract.PagedQueryHandler;
import cn.com.ralvilix.f.l.contract.SearchTargetStockHandler;
import cn.com.ralvilix.f.l.request.FieldKey;

public final class TargetListPresenter implements PagedQueryHandler.Listener, SearchTargetStockHandler.Listener {

    /**
     * Package-visible so the fragment can compare results.size() with the last visible row.
     */
    final PagedQueryHandler listQueryer;
    private final SearchTargetStockHandler searchQueryer;
    private final TargetListContract.View view;
    boolean canLoadMore;
    /**
     * Last page passed to onResults. It is used only to tell whether anything has loaded yet.
     */
    private List<EnumMap<FieldKey, Object>> lastResult;
    long lastRequestTime;
    /**
     * Null means paging mode. An empty string still counts as search mode, even though nothing is
     * sent for it.
     */
    String keyword;

    public TargetListPresenter(TargetListContract.View view, int listType) {
        this.view = view;
        listQueryer = new PagedQueryHandler(this, listType);
        searchQueryer = new SearchTargetStockHandler(this, listType);
    }

    boolean showCachedOrLoad() {
        boolean pending = false;

        if (lastResult != null && lastResult.size() > 0) {
            // Redisplays the list held by listQueryer, not lastResult. Setting canLoadMore lets
            // scrolling resume paging.
            view.showStockList(listQueryer.results);
            canLoadMore = true;
        } else {
            pending = requestList();
        }
        return pending;
    }

    boolean requestList() {
        boolean pending = false;

        // Without a credit account this returns false and shows nothing.
        final LoginAccount account = AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT);
        if (account != null) {
            String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            // A non-empty error text from the login check is shown with retry, and no request is
            // made.
            if (error != null && error.length() > 0) {
                view.showMessage(error, true);

            } else {
                String sessionKey = account.sessionKey;
                // 上一页请求未返回时不重复发送
                if (!listQueryer.pending) {
                    StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=522");
                    params.append("&").append(sessionKey);
                    params.append("&count=20");
                    // Each request asks for 20 rows. queryId 0 adds creditdirect=0, queryId 1 adds
                    // creditdirect=1&avlstk=1, and any other value adds neither.
                    if (listQueryer.queryId == 0) {
                        params.append("&creditdirect=0");
                    } else if (listQueryer.queryId == 1) {
                        params.append("&creditdirect=1&avlstk=1");
                    }
                    // The paging cursor is sent when present. The request tag also embeds it, so
                    // it reads QueryTargetList_null before the cursor is set.
                    if (listQueryer.postStr != null) {
                        params.append("&poststr=").append(listQueryer.postStr);
                    }
                    HttpRequest.send("QueryTargetList_" + listQueryer.postStr, params.toString(), listQueryer);
                    listQueryer.pending = true;
                }
                // Returns true even when a page is already in flight, so the caller still shows a
                // spinner while that page arrives.
                pending = true;
            }
        }
        return pending;
    }

    private boolean sendSearch(String pattern, boolean hanzi) {
        boolean pending = false;
        final LoginAccount account = AccountSession.getAccount(LoginType.LOGIN_TYPE_CREDIT);
        if (account != null) {
            String error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
            if (error != null && error.length() > 0) {
                view.showMessage(error, true);
            } else {
                String sessionKey = account.sessionKey;
                StringBuilder params = new StringBuilder("tc_mfuncno=1400&tc_sfuncno=548");
                params.append("&").append(sessionKey);
                params.append("&functype=2");
                params.append("&count=40");
                // creditdirect is sent only for queryId 0 or 1.
                if (searchQueryer.queryId == 0 || searchQueryer.queryId == 1) {
                    params.append("&creditdirect=").append(searchQueryer.queryId);
                }
                params.append("&pattern=").append(pattern);
                // Pattern type is 2 for non-digit text and 1 for digits.
                params.append("&type=").append(hanzi ? "2" : "1");
                // Unlike paging, sending is not gated on a pending request, so fast typing can
                // fire several searches. onStocks discards the stale ones.
                HttpRequest.send("SearchTargetStock_" + pattern, params.toString(), searchQueryer);
                pending = true;
            }
        }

        return pending;
    }

    @Override
    public void onResults(List<EnumMap<FieldKey, Object>> stockList) {
        lastResult = stockList;

        // A page that arrives during a search is stored but not shown. canLoadMore stays false
        // until showCachedOrLoad runs again.
        if (keyword == null) {
            view.showStockList(stockList);
            canLoadMore = true;
        }
    }

    @Override
    public void onStocks(String pattern, List<EnumMap<FieldKey, Object>> stockList) {
        // Drops responses for an older pattern. After refresh sets keyword to null, equals is
        // false, so late search results are dropped too.
        if (pattern.equals(keyword)) {
            view.showStockList(stockList);
        }
    }

    @Override
    public void onError(String errorMsg) {
        if (keyword == null) {
            // Retry is offered only if no page has loaded. The timestamp starts the 5-second pause
            // on automatic paging.
            view.showMessage(errorMsg, lastResult == null || lastResult.size() == 0);
            lastRequestTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onError(String pattern, String errorMsg) {
        // Search failures always offer retry, which repeats the same search through start.
        if (pattern.equals(keyword)) {
            view.showMessage(errorMsg, true);
        }
    }

    @Override
    public void onRaw(com.net.task.ErrorCode errorCode) {
        if (keyword == null) {
            view.showError(errorCode, lastResult == null || lastResult.size() == 0);
            lastRequestTime = SystemClock.uptimeMillis();
        }
    }

    @Override
    public void onRaw(String pattern, com.net.task.ErrorCode errorCode) {
        if (pattern.equals(keyword)) {
            view.showError(errorCode, true);
        }
    }

    public boolean searchKeyword(String newKeyword) {
        boolean pending = false;

        keyword = newKeyword;
        // newKeyword must be non-null. An empty pattern clears the rows but sends nothing and
        // returns false. For example, "600" is sent as a digit pattern, "60" sends nothing, and
        // "ab" is sent as type 2.
        if (newKeyword.length() == 0) {
        } else if (newKeyword.matches("^[0-9]*$")) {
            if (newKeyword.length() >= 3)
                pending = sendSearch(newKeyword, false);
        } else {
            if (newKeyword.length() >= 2)
                pending = sendSearch(newKeyword, true);
        }
        return pending;
    }

    public boolean start() {
        // A retry or restart repeats the current search if one is active; otherwise it redisplays
        // the held pages or loads the first page.
        return keyword != null ? searchKeyword(keyword) : showCachedOrLoad();
    }
}
