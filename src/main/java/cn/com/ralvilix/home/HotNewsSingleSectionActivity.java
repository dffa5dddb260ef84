/*
 * Shows one hot-news list for the NewsCategory in the "news_type" extra and opens the article
 * pager when an article is tapped. Without a category the screen has only the toolbar and an empty
 * container.
 */
package cn.com.ralvilix.home;

import android.os.Bundle;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.common.news.NewsArticle;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.hotnews.HotNewsListFragment;
import cn.com.ralvilix.hotnews.OnHotNewsClickListener;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class HotNewsSingleSectionActivity extends BaseToolBarActivity implements OnHotNewsClickListener {

    private CommonToolBar toolbar;

    @Override
    public final void onArticleClick(ArrayList<NewsArticle> list, int index, NewsCategory category) {
        HomeNavigator.openArticleList(this, list, index, category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        if ( toolbar != null ) {
            setSupportActionBar(toolbar);
            // The back button is wired only when the layout provides a toolbar.
            toolbar.setBackButton(true, backClickListener);
        }

        final NewsCategory category = (NewsCategory) getIntent().getSerializableExtra("news_type");
        if ( category != null ) {
            String title = getIntent().getStringExtra("title");
            // A non-empty "title" extra overrides the category's name; null or "" falls back to
            // category.name.
            if ( title != null && title.length() != 0 ) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle(category.name);
            }
            // The fragment is added only when the container is empty, so after recreation the
            // restored fragment is kept.
            if ( getSupportFragmentManager().findFragmentById(R.id.container) == null ) {
                HotNewsListFragment fragment = new HotNewsListFragment();
                Bundle args = new Bundle();
                // The list fragment receives the category under the key "type", which differs from
                // the intent's "news_type" key.
                args.putSerializable("type", category);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            }
        }
    }
}
