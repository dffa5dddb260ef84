/*
 * Hosts a single detail fragment chosen by the InfoType in the "type" extra, which
 * StockDetailActivity sets when it opens news, history, transaction, financial and relation views.
 * onCreate reads the stock and any extra values from the Intent, sets the heading to "name-title"
 * and adds the matching fragment to the container. The fragment is added only while the container
 * is empty, so a recreated activity keeps the fragment the framework restored. Back closes a
 * pushed fragment before the screen, and news clicks open the list reader.
 */
package cn.com.ralvilix.hq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.f.f.cache.NewsItem;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.detail.financial.FinanceTabFragment;
import cn.com.ralvilix.hq.detail.hq.MoneyMarketHistoryFragment;
import cn.com.ralvilix.hq.detail.hq.NavHistoryFragment;
import cn.com.ralvilix.hq.detail.hq.RelationFragment;
import cn.com.ralvilix.hq.detail.hq.TransactionFragment;
import cn.com.ralvilix.hq.detail.tabs.NewsListFragment;
import cn.com.ralvilix.hq.detail.tabs.OnNewsClickListener;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

public class StockDetailCommnActivity extends BaseToolBarActivity implements OnSectionItemListener, OnNewsClickListener {

    /**
     * Heading that shows the stock name joined to the view's title.
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_activity);

        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        findViewById(R.id.backBtn).setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.title);


        // The "type" extra must be set, because a switch on a null enum throws a
        // NullPointerException.
        final InfoType type = (InfoType) getIntent().getSerializableExtra("type");

        // Skipped when the framework has restored a fragment after recreation, which would
        // otherwise be added a second time.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {

            switch (type) {
                // All news and announcement types share NewsListFragment, created with 0 as its
                // third argument, and use the type's shortName in the heading.
                case NEWS:
                case INDEX_NEWS:
                case ANNOUNCEMENT:
                case HK_NEWS:
                case SB_NEWS:
                case ZQ_NEWS:
                case QHGZ_NEWS:
                case QHNCP_NEWS:
                case QHJS_NEWS:
                case QHNYHG_NEWS:
                case JJ_GG:
                case ZQ_GG:
                case RESEARCH:
                    final StockItem newsItem = getIntent().getParcelableExtra("stock");
                    titleView.setText(newsItem.name + "-" + type.shortName);

                    final NewsListFragment frag = NewsListFragment.newInstance(newsItem.code, type, 0);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
                    break;
                case NAV_HISTORY:
                    final StockItem fundNavItem = getIntent().getParcelableExtra("stock");
                    titleView.setText(fundNavItem.name + "-" + InfoType.NAV_HISTORY.title);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, NavHistoryFragment.newInstance(fundNavItem)).commit();
                    break;
                case HISTORY_YIELD:
                    final StockItem fundYieldItem = getIntent().getParcelableExtra("stock");
                    titleView.setText(fundYieldItem.name + "-" + InfoType.HISTORY_YIELD.title);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, MoneyMarketHistoryFragment.newInstance(fundYieldItem)).commit();
                    break;
                case TRANSACTION_DETAIL:
                    final Intent intent = getIntent();
                    final StockItem stock = intent.getParcelableExtra("stock");
                    titleView.setText(stock.name + "-" + InfoType.TRANSACTION_DETAIL.title);

                    // Missing extras default to a previous close of 0, a lot size of 100 and a
                    // precision of 2.
                    final TransactionFragment transFragment = TransactionFragment.newInstance(stock, intent.getFloatExtra("zrsp", 0),
                            intent.getIntExtra("lotsize", 100), intent.getIntExtra("precision", 2));
                    getSupportFragmentManager().beginTransaction().add(R.id.container, transFragment).commit();
                    break;
                // CWZB takes its heading title and fragment cmd from the caller instead of from a
                // fixed InfoType title.
                case CWZB:
                    final Intent zbintent = getIntent();
                    final StockItem zbstock = zbintent.getParcelableExtra("stock");
                    final String title = zbintent.getStringExtra("title");
                    final String cmd = zbintent.getStringExtra("cmd");
                    titleView.setText(zbstock.name + "-" + title);

                    final FinanceTabFragment zxzbFragment = FinanceTabFragment.newInstance(zbstock.code, zbstock.name, cmd);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, zxzbFragment).commit();
                    break;
                case STOCK_RELATION:
                    final StockItem item = getIntent().getParcelableExtra("stock");
                    titleView.setText(item.name + "-" + InfoType.STOCK_RELATION.title);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, RelationFragment.newInstance(item)).commit();
                    break;
                // Any other type adds nothing, leaving the container empty.
                default:
                    break;
            }
        }
    }

    @Override
    public void onSectionItemSelected(int type, ArrayList<StockItem> stocks) {
        ActivityLauncher.startStockDetail(this, type, stocks);
    }

    @Override
    public boolean onBackClicked() {
        // When the back stack has entries, one entry is popped through onBackPressed; otherwise
        // the screen closes. The click is always reported as handled.
        boolean hasFaFragment = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (hasFaFragment) {
            onBackPressed();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onNewsClick(InfoType type, int position, ArrayList<NewsItem> newsList) {
        // Opens the news reader at the tapped position with the whole list and the InfoType.
        final Intent intent = new Intent(this, StockDetailListActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("type", type);
        intent.putParcelableArrayListExtra("list", newsList);
        startActivity(intent);
    }
}
