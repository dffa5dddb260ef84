/*
 * Shows news-style articles (news, announcements, research and related kinds) in a swipeable
 * pager, starting at the article the caller chose. onCreate reads the kind from the "type" extra,
 * the articles from "list" and the starting index from "position", then builds a
 * NewsDetailPagerAdapter. A font-size change is pushed into each page fragment the adapter already
 * holds and is then saved as the new level. The toolbar back button pops the fragment back stack
 * when it has entries and otherwise closes the activity.
 */
package cn.com.ralvilix.hq;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.tabs.NewsDetailPagerAdapter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.textinput.TextSizeUtil;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class StockDetailListActivity extends BaseToolBarActivity {

    private ViewPager viewPager;
    private CommonToolBar toolBar;
    private NewsDetailPagerAdapter detailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_detail_list_activity);

        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);


        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.setOffscreenPageLimit(1);

        // Only the listed news kinds build a pager; any other type leaves the screen with no
        // adapter and no font button.
        InfoType type = (InfoType) getIntent().getSerializableExtra("type");
        switch (type) {
            case NEWS:
            case INDEX_NEWS:
            case ANNOUNCEMENT:
            case HK_NEWS:
            case ZQ_NEWS:
            case SB_NEWS:
            case QHGZ_NEWS:
            case QHNCP_NEWS:
            case QHJS_NEWS:
            case QHNYHG_NEWS:
            case JJ_GG:
            case ZQ_GG:
            case RESEARCH:

                ArrayList<NewsItem> infos = (ArrayList<NewsItem>) getIntent().getSerializableExtra("list");
                // A missing list or a null article at the start position leaves the pager empty,
                // with the title already set.
                if (infos == null)
                    return;
                int position = getIntent().getIntExtra("position", 0);
                toolBar.setTitle(type.title);
                NewsItem newsItem = infos.get(position);
                if (newsItem == null) {
                    return;
                }
                detailAdapter = new NewsDetailPagerAdapter(this, type, getSupportFragmentManager(), infos);
                viewPager.setAdapter(detailAdapter);
                viewPager.setCurrentItem(position);
                addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
                break;

        }
    }

    @Override
    public final void onFontSizeChanged() {
        int i = 0;
        super.onFontSizeChanged();
        NewsDetailPagerAdapter adapter = this.detailAdapter;
        // Stores the size level on the adapter, converts it to a dimension, and then applies that
        // dimension to each live page.
        int textSize = adapter.textSizeInt = TextSizeUtil.getTextSize();
        adapter.textSize = TextSizeUtil.dimenForSize(this, adapter.textSizeInt);
        int count = adapter.fragments != null ? adapter.fragments.size() : 0;
        // apply the new size to every page already created
        for (; i < count; i++) {
            int key = adapter.fragments.keyAt(i);
            adapter.fragments.get(key).setTextSize(adapter.textSize);
        }
        TextSizeUtil.setTextSizeLevel(this, textSize);
    }

    @Override
    public boolean onBackClicked() {
        // With back-stack entries, onBackPressed pops the top fragment instead of leaving; the
        // method returns true either way, so the click counts as handled.
        boolean needInstant = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (needInstant)
            onBackPressed();
        else
            finish();
        return true;
    }

}
