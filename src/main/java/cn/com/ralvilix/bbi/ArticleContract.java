/*
 * Callbacks that ArticlePresenter drives on the article screen: parsed article items, the stock
 * quote query with its code map, network error codes, server messages and login prompts.
 */
package cn.com.ralvilix.bbi;

import cn.com.ralvilix.article.ArticleLoader;
import cn.com.ralvilix.quote.StockDetailQuery;

import com.net.task.ErrorCode;
import java.util.ArrayList;
import java.util.Map;

/**
 * 文章展示界面契约
 */
public interface ArticleContract {
    interface ArticleView {
        void onItemsLoaded(ArrayList<ArticleLoader.ArticleItem> items);
        void onDataLoaded(StockDetailQuery detailQuery, Map<String, String> stocks);
        void onError(ErrorCode errorCode);
        void showLoginPrompt(String message);
        void onMessage(String message);
    }
}
