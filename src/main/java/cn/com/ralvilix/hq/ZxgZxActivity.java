/*
 * Shows the watchlist news tabs, passing the "zxtype" extra to a ZxgTabFragment. Tapping a news
 * item opens StockDetailListActivity with the item's position, category and the whole item list,
 * so the user can swipe through the list there.
 */
package cn.com.ralvilix.hq;

import android.content.Intent;
import android.os.Bundle;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.zxg.ZxgListFragment;
import cn.com.ralvilix.hq.zxg.ZxgTabFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class ZxgZxActivity extends BaseToolBarActivity implements ZxgListFragment.ZxgItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        CommonToolBar toolBar = (CommonToolBar) findViewById(R.id.toolbar);

        setSupportActionBar(toolBar);

        toolBar.setTitle(getString(R.string.hq_zxg_zx));
        toolBar.setBackButton(true, backClickListener);
        InfoType zxType = (InfoType) getIntent().getSerializableExtra("zxtype");

        // Adds the tab fragment only on first creation; a re-created activity keeps the restored
        // fragment and its arguments.
        if (savedInstanceState == null) {
            ZxgTabFragment fragment = new ZxgTabFragment();
            Bundle args = new Bundle();
            args.putSerializable("zxtype", zxType);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onNewsClick(int pos, InfoType category, ArrayList<NewsItem> items) {
        final Intent intent = new Intent(this, StockDetailListActivity.class);
        intent.putExtra("position", pos);
        intent.putExtra("type", category);
        // Passes the whole list rather than the single item, so the detail pager can swipe to
        // neighbouring news.
        intent.putParcelableArrayListExtra("list", items);
        startActivity(intent);
    }
}
