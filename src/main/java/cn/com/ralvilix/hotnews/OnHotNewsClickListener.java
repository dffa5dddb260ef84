/*
 * Receives a tapped row's full article list, its index in that list, and the list's category.
 */
package cn.com.ralvilix.hotnews;

import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;

import java.util.ArrayList;

public interface OnHotNewsClickListener {
    void onArticleClick(ArrayList<NewsArticle> articles, int index,
                                 NewsCategory type);
}
