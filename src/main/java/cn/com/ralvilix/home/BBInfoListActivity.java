/*
 * Shows a BbiListFragment for one info column chosen by the launching intent, and opens a
 * swipeable article pager when an item is picked. onCreate reads the column id into infoId, and
 * onStockSelected later copies it into the pager intent.
 */
package cn.com.ralvilix.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.CommonInfoPagerActivity;
import cn.com.ralvilix.bbi.ArticleFragment;
import cn.com.ralvilix.bbi.BbiListFragment;
import cn.com.ralvilix.article.ColumnType;
import cn.com.ralvilix.article.ListLoader.ListItem;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

public class BBInfoListActivity extends BaseToolBarActivity implements BbiListFragment.OnStockSelectedListener {

    /**
     * Column id from the ArticleFragment.CATEGORY_KEY extra, or 0 when the extra is absent.
     */
    private int infoId;

    /**
     * CommonInfoPagerActivity receives the fragment class name to create, the whole list and the
     * start index, so it can page through every item starting at the tapped one. Tapping the third
     * row sends index 2.
     */
    @Override
    public final void onStockSelected(ArrayList<ListItem> list, int index) {
        int column = infoId;
        String name = ArticleFragment.class.getCanonicalName();
        Intent intent = new Intent(this, CommonInfoPagerActivity.class);
        intent.putExtra(CommonInfoPagerActivity.TITLE_EXTRA, getString(R.string.hotnews_detail));
        intent.putExtra(CommonInfoPagerActivity.FRAGMENT_EXTRA, name);
        intent.putExtra(ArticleFragment.CATEGORY_KEY, column);
        intent.putParcelableArrayListExtra(CommonInfoPagerActivity.LIST_EXTRA, list);
        intent.putExtra(CommonInfoPagerActivity.POSITION_EXTRA, index);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.backBtn).setOnClickListener(backClickListener);
        TextView title = (TextView) findViewById(R.id.title);
        infoId = getIntent().getIntExtra(ArticleFragment.CATEGORY_KEY,0);
        ColumnType type = ColumnType.fromId(infoId);
        // For an id that ColumnType does not know, the title keeps its layout text.
        if ( type != null ) title.setText(type.title);
        if ( getSupportFragmentManager().findFragmentById(R.id.container) == null ) {
            BbiListFragment fragment = new BbiListFragment();
            // The fragment receives all the intent extras, including the column id.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
