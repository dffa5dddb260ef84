/*
 * Home-screen news bar that stays hidden until news arrives, then shows items in a RecyclerView
 * and rotates through them. HomeNewsHandler is created with this view as its listener, and
 * onNewsList hands the list to NewsAdapter, whose count covers only valid items. When more than
 * one item is shown, a Runnable on mHandler advances currentPosition every 5000 ms. Attaching to a
 * window re-posts that Runnable, and detaching removes every pending callback.
 */
package cn.com.ralvilix.home.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.common.news.HomeNewsHandler;
import cn.com.ralvilix.common.news.NewsItem;
import cn.com.ralvilix.widget.ScrollSpeedLinearLayoutManger;

import java.util.List;

public class HomeFirstNews extends LinearLayout implements HomeNewsHandler.HomeNewsListener {

    /**
     * Index of the item currently scrolled to. The rotation Runnable advances it and wraps it back
     * to 0.
     */
    public int currentPosition = 0;

    /**
     * Created along with the view, so it posts to the looper of the thread that constructs the
     * view.
     */
    public Handler mHandler = new Handler();

    /**
     * Last rotation Runnable built by onNewsList, kept so onAttachedToWindow can restart it.
     */
    private Runnable rotation;

    public HomeNewsHandler newsPresenter;

    public RecyclerView newsList;

    public HomeFirstNews(Context context) {
        super(context);
        init(context);
    }

    public HomeFirstNews(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeFirstNews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setVisibility(GONE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.home_first_news_bar, this);
        ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(context);
        layoutManager.scrollSpeed = layoutManager.context.getResources().getDisplayMetrics().density * 1.0F;
        newsList = (RecyclerView) findViewById(R.id.rclView);
        newsList.setLayoutManager(layoutManager);
        newsList.setAdapter(new NewsAdapter());
        newsList.setOverScrollMode(OVER_SCROLL_NEVER);
        newsPresenter = new HomeNewsHandler(this);
    }

    @Override
    public final void onNewsList(List<NewsItem> newsItems) {
        final NewsAdapter adapter = (NewsAdapter) newsList.getAdapter();
        adapter.setNews(newsItems);
        final int size = adapter.getItemCount();
        // The size is read after setNews, so it counts only valid items; with none, the bar is
        // hidden again.
        if (size == 0) {
            setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            if (size > 1) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        currentPosition++;
                        if (currentPosition >= adapter.getItemCount()) {
                            currentPosition = 0;
                        }
                        // Wrapping back to 0 jumps without animation, while forward moves scroll
                        // smoothly. With 3 items, the steps go to 1 and 2 smoothly, then back to 0
                        // by a jump.
                        if (currentPosition == 0) {
                            newsList.scrollToPosition(currentPosition);
                        } else {
                            newsList.smoothScrollToPosition(currentPosition);
                        }
                        // Re-posting itself keeps the rotation running every 5000 ms until its
                        // callbacks are removed.
                        mHandler.postDelayed(this, 5000);
                    }
                };
                mHandler.postDelayed(runnable, 5000);
                rotation = runnable;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (rotation != null) {
            // Removing the Runnable first leaves only one pending copy, and the rotation resumes
            // 5000 ms after the view is attached again.
            mHandler.removeCallbacks(rotation);
            mHandler.postDelayed(rotation, 5000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes every pending callback and message on mHandler, which stops the
        // rotation while the view is detached.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void setFirstNewsListener(OnNewsClickListener listener) {
        ((NewsAdapter) newsList.getAdapter()).clickListener = listener;
    }

    public interface OnNewsClickListener {
        void onNewsClicked(NewsItem item);
    }
}
