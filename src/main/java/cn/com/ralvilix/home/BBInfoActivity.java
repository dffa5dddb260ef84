/*
 * Hosts a DigestFragment titled with NewsCategory.DKB's name and forwards the fragment's item
 * clicks and "more" clicks to HomeNavigator. The fragment is added only when the container is
 * empty, so after recreation the restored fragment is reused rather than a second one stacked on
 * top.
 */
package cn.com.ralvilix.home;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.bbi.DigestFragment;
import cn.com.ralvilix.article.ListLoader.ListItem;
import cn.com.ralvilix.common.news.NewsCategory;
import cn.com.ralvilix.jl.R;

public class BBInfoActivity extends BaseToolBarActivity implements DigestFragment.DigestListener {

    @Override
    public final void onItemClick(int listId, ListItem item) {
        // Both callbacks pass this activity as the context HomeNavigator starts the next screen
        // from.
        HomeNavigator.openHotNewsDetail(this, listId, item);
    }

    @Override
    public final void onMoreClick(int infoType) {
        HomeNavigator.openBBInfoList(this, infoType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        findViewById(R.id.backBtn).setOnClickListener(backClickListener);
        ((TextView)findViewById(R.id.title)).setText(NewsCategory.DKB.name);
        if ( getSupportFragmentManager().findFragmentById(R.id.container) == null ) {
            DigestFragment fragment = new DigestFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
