/*
 * Opens the list screen for one statement query type and routes the user on from there. onCreate
 * reads the type from the "querytype" extra, and onResume adds the list fragment that matches it.
 * The fragment then calls back into this activity to set the toolbar title, open the detail screen
 * for a chosen contract, open the search screen, or open stock detail for a chosen stock. A type
 * with no matching fragment closes the activity.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.query.WjjxsgSearchFragment;
import cn.com.ralvilix.trade.query3.DateQueryListFragment;
import cn.com.ralvilix.trade.query3.StockListFragment;
import cn.com.ralvilix.trade.query3.TabbedListFragment;
import cn.com.ralvilix.trade.query3.WpcListFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class OtherQueryListActivity extends LoginRequiredActivity implements LegacyTradeFragment.LegacyResumeListener, DateQueryListFragment.ContractListener, StockListFragment.StockListListener {
    /**
     * Set in onCreate and read only in onResume, where it picks the fragment.
     */
    private StatementType queryType;
    private CommonToolBar toolbar;

    /**
     * Required by LegacyTradeFragment.LegacyResumeListener; this screen does nothing on that
     * event.
     */
    @Override
    public final void onResumeTrade() {
        // nothing to do
    }

    /**
     * Puts the chosen rows, extra parameter and type under the exact keys that
     * OtherQueryDetailActivity.onCreate reads. The queryType parameter shadows the field, so the
     * type reported by the fragment is sent, not the one this screen was opened with.
     */
    @Override
    public final void onContractSelected(final ArrayList<ConditionQueryHandler.ResultItem> contractItems, final String extraParam, final StatementType queryType) {
        final Intent intent;
        intent = new Intent(OtherQueryListActivity.this, OtherQueryDetailActivity.class);
        intent.putExtra("loginType", loginType);
        intent.putExtra("querytype", queryType);
        intent.putExtra("datalist", contractItems);
        intent.putExtra("extraparam", extraParam);
        startActivityForResult(intent, 4);
    }

    /**
     * DZD and RZRQ_DZD share one title, as do JGD and RZRQ_JGD. Types not listed leave the title
     * unchanged.
     */
    @Override
    public final void onQueryTypeReady(final StatementType type) {
        if (null != toolbar) {
            switch (type) {
                case DZD:
                case RZRQ_DZD:
                    toolbar.setTitle(getString(R.string.dzd));
                    break;
                case JGD:
                case RZRQ_JGD:
                    toolbar.setTitle(getString(R.string.jgd));
                    break;
                case YPC:
                    toolbar.setTitle(getString(R.string.ypcContract));
                    break;
                case WPC:
                    toolbar.setTitle(getString(R.string.wpcContract));
                    break;
            }
        }
    }

    /**
     * Sets titles for the three stock-list types and WJJXSG_SEARCH; any other type leaves the
     * title unchanged.
     */
    @Override
    public final void onStockListReady(final StatementType type) {
        if (null != toolbar) {
            switch (type) {
                case TARGET_STOCK:
                    toolbar.setTitle(getString(R.string.targetStock));
                    break;
                case SECURITY_STOCK:
                    toolbar.setTitle(getString(R.string.securityStock));
                    break;
                case RQ_AVLLIMIT:
                    toolbar.setTitle(getString(R.string.rqAvlLimit));
                    break;
                case WJJXSG_SEARCH:
                    toolbar.setTitle(getString(R.string.wjjxsgcx));
                    break;
            }
        }
    }

    @Override
    public final void onSearchClick(final StatementType queryType) {
        final Intent intent = new Intent(OtherQueryListActivity.this, OtherQuerySearchActivity.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, Android reuses the search activity instead of stacking a
        // second copy when it is already at the top of the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("loginType", loginType);
        intent.putExtra("querytype", queryType);
        startActivityForResult(intent, 4);
    }

    @Override
    public final void onStockSelected(final ArrayList<StockItem> stockList, final int position) {
        // position is an index into stockList and is handed unchanged to the stock detail
        // launcher.
        ActivityLauncher.startStockDetail(this, position, stockList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);

        Intent intent = getIntent();
        queryType = (StatementType) intent.getSerializableExtra("querytype");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but builds a fragment only after login has been launched and while
        // the container is still empty. Returning from the detail or search screen therefore does
        // not add a second fragment.
        if (loginLaunched && null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            final Fragment shownFragment;
            final Bundle args = new Bundle();
            // DZD, RZRQ_DZD, JGD and RZRQ_JGD share DateQueryListFragment, and the three stock
            // types share StockListFragment. YPC, WPC and WJJXSG_SEARCH each get their own
            // fragment. A null queryType throws NullPointerException at this switch.
            switch (queryType) {
                case DZD:
                case RZRQ_DZD:
                case JGD:
                case RZRQ_JGD:
                    shownFragment = new DateQueryListFragment();
                    args.putSerializable("loginType", loginType);
                    args.putSerializable("querytype", queryType);
                    shownFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, shownFragment, "")
                            .commit();
                    break;
                case YPC:
                    shownFragment = new TabbedListFragment();
                    args.putSerializable("loginType", loginType);
                    args.putSerializable("querytype", queryType);
                    shownFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, shownFragment, "")
                            .commit();
                    break;
                case WPC:
                    shownFragment = new WpcListFragment();
                    args.putSerializable("loginType", loginType);
                    args.putSerializable("querytype", queryType);
                    shownFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, shownFragment, "")
                            .commit();
                    break;
                case TARGET_STOCK:
                case SECURITY_STOCK:
                case RQ_AVLLIMIT:
                    shownFragment = new StockListFragment();
                    args.putSerializable("loginType", loginType);
                    args.putSerializable("querytype", queryType);
                    shownFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, shownFragment, "")
                            .commit();
                    break;
                case WJJXSG_SEARCH:
                    // This fragment gets only loginType; no querytype is put in its arguments.
                    shownFragment = new WjjxsgSearchFragment();
                    args.putSerializable("loginType", loginType);
                    shownFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, shownFragment, "")
                            .commit();
                    break;
                default:
                    // Any other type has no list screen here, so the activity closes instead of
                    // showing an empty container.
                    finish();
                    break;
            }
        }
    }
}
