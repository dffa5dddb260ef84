/*
 * Runs queries through a ConditionQueryHandler and keeps the result rows received so far. request
 * builds a query string from the account and pattern. For statement or contract types it also adds
 * a page size of 20, sort flags and the poststr of the last row held. It then checks the login and
 * sends the query. The handler answers through onResults, onError or onRaw. Each of these clears
 * the loading flag before forwarding to the PagedQueryCallback. clear resets the paging state so
 * that the next request starts again from the first page.
 */
package cn.com.ralvilix.trade.query3;

import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.core.util.LoginInfoChecker;

import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页代码持有者（主要用以请求分页，并对分页做了处理）
 */

public final class PagedStockQuery implements ConditionQueryHandler.Listener {

    /*
      当前页面持有者
     */
    private List<ArrayList<ConditionQueryHandler.ResultItem>> pages;
    /*
      是否达到结尾（若此为true，想要获取更多时后续分页将则返回false）
     */
    boolean endReached = false;
    /*
      请求等待处理
     */
    private boolean loading = false;
    /*
      通用请求框架
     */
    private ConditionQueryHandler requester;
    /*
      查询类型
     */
    StatementType queryType;
    /*
      查询分页结果集接口回调
     */
    private PagedQueryCallback callback;

    /**
     * The handler gets this object as its listener, so its answers arrive at onError, onRaw and
     * onResults below.
     */
    public PagedStockQuery(StatementType type,
                           PagedQueryCallback pagedStockQueryCallback) {
        requester = new ConditionQueryHandler(this, type);
        this.queryType = type;
        callback = pagedStockQueryCallback;
    }

    @Override
    public final void onError(String msg) {
        // Clearing loading before forwarding lets the next request go out; without it every later
        // non-search request would be refused.
        loading = false;
        callback.onMessage(msg);
    }

    /**
     * 发起查询请求
     *
     * @param account 账号信息
     * @param pattern 附加查询参数
     * @return 是否开始请求
     */
    public final boolean request(String account, String pattern) {
        boolean requestStarted = false;
        // Only STOCK_SEARCH may fire while a request is pending, so each keystroke can send a
        // fresh search; every other type waits for the current answer.
        boolean pageEndOrStockSearch = true;
        switch (queryType) {
            case STOCK_SEARCH:
                pageEndOrStockSearch = false;
                break;
        }
        if (pageEndOrStockSearch && loading) {
            requestStarted = false;
        } else {
            // Statement and contract queries stop once a short batch has set endReached; clear
            // must be called to start over.
            if (queryType.isStatementOrContract() && endReached) {
                requestStarted = false;
            } else {
                StringBuilder req = new StringBuilder();
                // A null account or pattern is treated as empty text.
                req.append(account == null ? "" : account);
                req.append(pattern == null ? "" : pattern);
                // 分页查询需带条数；对账单、交割单另需排序参数；已有分页时带上最后一页的poststr
                if (queryType.isStatementOrContract()) {
                    // Twenty rows per page; onResults tests against the same 20 to detect the last
                    // batch, so both numbers must change together.
                    req.append("&count=20");
                    // DZD, RZRQ_DZD, JGD and RZRQ_JGD all get the same sortflag=0&directflag=1;
                    // other statement or contract types get no sort parameters.
                    boolean sortedByCleardate = false;
                    switch (queryType) {
                        case DZD:
                        case RZRQ_DZD:
                            sortedByCleardate = true;
                            break;
                    }
                    if (!sortedByCleardate) {
                        boolean sortedByConcludedate = false;
                        switch (queryType) {
                            case JGD:
                            case RZRQ_JGD:
                                sortedByConcludedate = true;
                                break;
                        }
                        if (sortedByConcludedate) {
                            req.append("&sortflag=0&directflag=1");
                        }
                    } else {
                        req.append("&sortflag=0&directflag=1");
                    }
                    // The last row held carries the POSTSTR that continues the listing; with no
                    // rows yet, poststr is left out and the first page is asked for.
                    if (pages != null && pages.size() != 0) {
                        ArrayList<ConditionQueryHandler.ResultItem> lastItems = pages.get(pages.size() - 1);
                        if (lastItems != null) {
                            String postStr = QueryResultUtil.findValue(lastItems, FieldKey.POSTSTR);
                            if (postStr != null && postStr.length() > 0) {
                                req.append("&poststr=" + postStr);
                            }
                        }
                    }
                }
                // A non-empty login message is shown instead of sending, and request returns false
                // with loading left unchanged.
                String loginMsg = LoginInfoChecker.checkLoginInfo(account);
                if (loginMsg != null && loginMsg.length() > 0) {
                    callback.onMessage(loginMsg);
                } else {
                    // loading is set before the call, so an answer that arrives during queryByType
                    // still finds it set and clears it.
                    loading = true;
                    requester.queryByType(req.toString());
                    requestStarted = true;
                }
            }
        }
        return requestStarted;
    }

    /**
     * 清空分页状态
     */
    public final void clear() {
        // With pages dropped, the next request omits poststr and fetches the first page again.
        pages = null;
        endReached = false;
        loading = false;
    }

    @Override
    public final void onRaw(ErrorCode errorCode) {
        loading = false;
        callback.onError(errorCode);
    }

    @Override
    public final void onResults(List<ArrayList<ConditionQueryHandler.ResultItem>> data) {
        loading = false;
        // 分页查询时合并分页数据
        if (queryType.isStatementOrContract()) {
            // The first batch list itself becomes pages, so later batches are appended into that
            // same list object.
            if (pages == null) {
                pages = data;
            } else {
                for (int i = 0; i < data.size(); i++) {
                    pages.add(data.get(i));
                }
            }

            // A batch under 20 rows is the last: 20 rows and then 7 rows leave 27 rows held and
            // endReached true. A full batch followed by an empty one also ends the paging.
            if (data.size() < 20) {
                endReached = true;
            }
        } else {
            // Other query types replace the rows instead of merging them.
            pages = data;
        }
        callback.onPagesLoaded(pages);
    }
}
