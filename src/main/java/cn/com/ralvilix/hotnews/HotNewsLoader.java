/*
 * Keeps paging state for one category on top of a HotNewsFetcher and forwards its results to a
 * Callback. loadMore asks for either a first page (null pid) or the next page after the last
 * article's pid. A loading flag prevents overlapping requests, and an exhausted flag, set by an
 * empty page, stops further ones. New pages are appended, except for SY, which is sorted
 * newest-first and replaces the list. The detail fragment reuses the package-visible fetcher, and
 * detail responses come back through onDetail.
 */
package cn.com.ralvilix.hotnews;

import cn.com.ralvilix.common.news.HotNewsFetcher;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;

import com.net.task.ErrorCode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public final class HotNewsLoader implements HotNewsFetcher.HotNewsListener {

    public interface Callback {
        void onError(String error);

        void onArticleLoaded(NewsArticle detail);

        void onRequestError(ErrorCode error);

        void onListLoaded(ArrayList<NewsArticle> articles);
    }

    /**
     * Orders newest first. For example, an article at 10:00 sorts before one at 09:00, since
     * date2.compareTo(date1) is negative. If either date fails to parse, it returns -1 whatever
     * the order.
     */
    public static final class DateComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            final NewsArticle article1 = (NewsArticle) lhs;
            final NewsArticle article2 = (NewsArticle) rhs;

            int res = -1;
            // A new formatter on every call, because SimpleDateFormat instances are not
            // thread-safe to share.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            try {
                Date date1 = df.parse(article1.publishDate);
                Date date2 = df.parse(article2.publishDate);
                res = date2.compareTo(date1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return res;
        }
    }

    /**
     * Package-visible so the list fragment can read it; stays null until the first non-empty page
     * arrives.
     */
    ArrayList<NewsArticle> articles;
    private Callback callback;
    HotNewsFetcher fetcher = new HotNewsFetcher(this);
    /**
     * Once set, this loader sends no further list requests.
     */
    private boolean exhausted = false;
    private boolean loading = false;
    NewsCategory type;

    public HotNewsLoader(NewsCategory type, Callback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void onError(String error) {
        loading = false;
        callback.onError(error);
    }

    public final boolean loadMore( boolean isManual) {
        if (!loading) {
            // First-page path: no list yet, an empty list, or SY, which always refetches from the
            // top. For example, SY with 20 articles fetches with a null pid again.
            if (!exhausted && (articles == null || articles.size() == 0 || type == NewsCategory.SY)) {
                loading = true;
                fetcher.fetchHotNews(type, null);
                return true;
            } else {
                // Next-page requests run only when triggered automatically by scrolling, using the
                // last article's pid as the cursor.
                if (!exhausted && !isManual) {
                    final NewsArticle article = articles.get(articles.size() - 1);
                    loading = true;
                    fetcher.fetchHotNews(type, article.pid);
                    return true;
                }
            }
        }

        // Returns false when a request is in flight, when the list is exhausted, or when the call
        // is manual and a non-SY list already exists.
        return false;
    }

    @Override
    public final void onDetail(NewsArticle article) {
        callback.onArticleLoaded(article);
    }

    @Override
    public final void onException(ErrorCode exception) {
        loading = false;
        callback.onRequestError(exception);
    }

    @Override
    public final void onList(ArrayList<NewsArticle> articles) {
        loading = false;

        if (type == NewsCategory.SY) {
            Collections.sort(articles, new DateComparator());
        }

        // An empty page makes no callback, so the views keep their current state.
        if (articles.size() == 0) {
            exhausted = true;
        } else {
            // SY results replace the list instead of being appended
            if (this.articles == null || type == NewsCategory.SY) {
                this.articles = articles;
            } else {
                this.articles.addAll(articles);
            }

            // Passes the loader's own list, which the adapter then shares.
            callback.onListLoaded(this.articles);
        }
    }

    public final boolean hasArticles(){
        // True once any non-empty page has arrived; it says nothing about exhaustion.
        return articles != null;
    }
}
