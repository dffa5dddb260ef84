/*
 * Loads one article and keeps the quotes of its related stocks fresh for an ArticleView. start()
 * sends a BBI_ARTICLE query through QuerySender, using the ArticleLoader as its callback, until a
 * stock map has been received. The loader reports back through onArticles, onError, onRelogin and
 * onNetworkError, each of which is forwarded to the view. onArticles builds a StockDetailQuery
 * over the stock codes, whose finished refreshes reach the view through onDataLoaded. startPolling
 * and stopPolling do nothing until that query exists.
 */
package cn.com.ralvilix.bbi;

import cn.com.ralvilix.account.query.AccountInfo;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.article.ArticleLoader;
import cn.com.ralvilix.article.ColumnType;
import cn.com.ralvilix.article.QuerySender;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.FullStockList;
import cn.com.ralvilix.quote.StockDetailQuery;
import cn.com.ralvilix.quote.StockField;

import com.net.task.ErrorCode;
import java.util.ArrayList;
import java.util.Map;

public final class ArticlePresenter implements ArticleLoader.ArticleCallback {

    /**
     * The fields requested for each related stock; they are passed with the code list to
     * StockDetailQuery.
     */
    private final static StockField[] queryFields = new StockField[] {
            StockField.CODE, StockField.NAME, StockField.EXCHID, StockField.CLASSID,
            StockField.PRECISION, StockField.ZJCJ, StockField.ZHD, StockField.ZDF};

    private final ArticleContract.ArticleView view;
    private final ArticleLoader articleRequest;
    private StockDetailQuery quoteSubscriber;
    /**
     * The stock map from the last onArticles; once it is non-null, start() sends nothing more.
     */
    private Map<String, String> latestData;

    /**
     * 创建文章视图展示器。
     */
    public ArticlePresenter(ArticleContract.ArticleView v, ColumnType type, String time) {
        view = v;
        articleRequest = new ArticleLoader(type, time, this);
    }

    /**
     * 停止行情更新
     */
    public final void stopPolling() {
        if (quoteSubscriber != null) {
            quoteSubscriber.cancelPending();
        }
    }

    /**
     * 开始行情更新
     */
    public final void startPolling() {
        if (quoteSubscriber != null) {
            // The query is driven through its FullStockList fields: it is marked active, pending
            // handler messages are cleared so only one request chain runs, and a request is sent
            // at once.
            FullStockList query = quoteSubscriber;
            query.active = true;
            query.mHandler.removeCallbacksAndMessages(null);
            query.sendRequest();
        }
    }

    /**
     * 加载文章数据，返回是否发出了请求
     */
    public final boolean start() {
        boolean requesting = false;

        if (latestData == null) {
            // loginflag is "1" when credit-account info is stored and "0" otherwise; categoryid
            // and publishtime come from the column type and the time key passed to the loader.
            AccountInfo at = AccountInfoStore.getAccountInfo(LoginType.LOGIN_TYPE_CREDIT);
            ArticleLoader loader = articleRequest;
            boolean loggedIn = at != null;
            QuerySender.sendQuery("BBI_ARTICLE",
                    new StringBuilder("tc_mfuncno=1100&tc_sfuncno=45&categoryid=").append(loader.columnType.id)
                            .append("&publishtime=").append(loader.key)
                            .append("&loginflag=").append(loggedIn ? "1" : "0").toString(), loader);
            requesting = true;
        }

        return requesting;
    }

    @Override
    public final void onError(String message) {
        view.onMessage(message);
    }


    @Override
    public final void onRelogin(String message) {
        view.showLoginPrompt(message);
    }

    @Override
    public final void onArticles(ArrayList<ArticleLoader.ArticleItem> items, Map<String, String> stocks) {
        latestData = stocks;
        // With an empty map no quote query is built, so onDataLoaded never fires and the view's
        // stock arrow stays hidden.
        if (stocks.size() > 0) {
            // 添加列表监听
            quoteSubscriber = new StockDetailQuery(queryFields,
                    stocks.keySet().toArray(new String[stocks.size()]));
            quoteSubscriber.setCallback(quoteCallback);
            quoteSubscriber.refresh();
        }
        view.onItemsLoaded(items);
    }

    @Override
    public final void onNetworkError(ErrorCode errorCode) {
        view.onError(errorCode);
    }

    /**
     * Only onFinish is acted on; errors and exceptions from the quote query produce no visible
     * result.
     */
    private final QuoteListener.Callback quoteCallback = new QuoteListener.Callback() {
        @Override
        public final void onError(String message) {
        }

        @Override
        public final void onException(ErrorCode errorCode) {
        }

        @Override
        public final void onFinish() {
            view.onDataLoaded(quoteSubscriber, latestData);
        }
    };
}
