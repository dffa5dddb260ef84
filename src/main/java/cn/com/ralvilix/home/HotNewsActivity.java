/*
 * Hosts the tabbed hot-news screen and sends its clicks to HomeNavigator. Digest items open a
 * detail page, "more" opens an info list, and articles open an article pager at the chosen index.
 * The toolbar is set up only when the layout provides one. The fragment is added only when the
 * container is empty, so restored fragments are not duplicated.
 */
package cn.com.ralvilix.home;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.bbi.DigestFragment;
import cn.com.ralvilix.article.ListLoader.ListItem;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.home.news.HotNewsTabFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.hotnews.OnHotNewsClickListener;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class HotNewsActivity extends BaseToolBarActivity
        implements DigestFragment.DigestListener, OnHotNewsClickListener {

    private CommonToolBar toolbar;

    @Override
    public final void onItemClick(int listId, ListItem item) {
        HomeNavigator.openHotNewsDetail(this, listId, item);
    }

    @Override
    public final void onArticleClick(ArrayList<NewsArticle> list, int index, NewsCategory category) {
        HomeNavigator.openArticleList(this, list, index, category);
    }

    @Override
    public final void onMoreClick(int infoType) {
        HomeNavigator.openBBInfoList(this, infoType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
            // The back button calls onBackClicked through this listener, not through
            // backClickListener as the other screens do.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) { onBackClicked(); }
            };
            toolbar.setBackButton(true, listener);
            toolbar.setTitle(getString(R.string.hotnews));
        }
        if ( getSupportFragmentManager().findFragmentById(R.id.container) == null ) {
            HotNewsTabFragment fragment = new HotNewsTabFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
