/*
 * Shows the detail of one selected query result. onCreate reads the result rows, the statement
 * type and an extra parameter from the launching intent. onResume later builds one of two detail
 * fragments from them and passes everything through the fragment's argument bundle. The fragment
 * reports back through the two listener callbacks, which only change the toolbar title.
 */
package cn.com.ralvilix.trade;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.f.l.contract.ConditionQueryHandler;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryFunc;
import cn.com.ralvilix.f.l.request.StatementType;
import cn.com.ralvilix.trade.query3.QueryDetailFragment;
import cn.com.ralvilix.trade.query3.QueryResultUtil;
import cn.com.ralvilix.trade.query3.RzrqDetailFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;

public class OtherQueryDetailActivity extends LoginRequiredActivity implements QueryDetailFragment.DetailListener, RzrqDetailFragment.RzrqDetailListener {
    /**
     * Read from the intent in onCreate. onResume switches on it, so it must be non-null by then,
     * because a switch on a null enum throws NullPointerException.
     */
    private StatementType queryType;
    private ArrayList<ConditionQueryHandler.ResultItem> dataList;
    /**
     * onCreate replaces this empty default with getStringExtra, which yields null when the intent
     * has no "extraparam" extra.
     */
    private String extraParam = "";
    private CommonToolBar toolbar;

    @Override
    public final void onQueryTypeSelected(final StatementType type) {
        // Sets a title for these four types only. Any other type leaves the current title
        // unchanged.
        if (null != toolbar) {
            switch (type) {
                case RZRQ_DZD:
                    toolbar.setTitle(getString(R.string.dzdDetail));
                    break;
                case RZRQ_JGD:
                    toolbar.setTitle(getString(R.string.jgdDetail));
                    break;
                case YPC:
                    toolbar.setTitle(getString(R.string.ypcContractDetail));
                    break;
                case WPC:
                    toolbar.setTitle(getString(R.string.wpcContractDetail));
                    break;
            }
        }
    }

    @Override
    public final void onQueryTypeReady(final StatementType type) {
        // Handles only DZD and JGD, with the same detail titles that onQueryTypeSelected uses for
        // RZRQ_DZD and RZRQ_JGD.
        if (null != toolbar) {
            switch (type) {
                case DZD:
                    toolbar.setTitle(getString(R.string.dzdDetail));
                    break;
                case JGD:
                    toolbar.setTitle(getString(R.string.jgdDetail));
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);

        Intent intent = getIntent();
        //noinspection unchecked
        dataList = (ArrayList<ConditionQueryHandler.ResultItem>) intent.getSerializableExtra("datalist");
        queryType = (StatementType) intent.getSerializableExtra("querytype");
        extraParam = intent.getStringExtra("extraparam");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs on every return to this activity. This check stops the build from
        // repeating once getSupportFragmentManager().findFragmentById(R.id.container) is no longer null.
        if (loginLaunched && null == getSupportFragmentManager().findFragmentById(R.id.container)) {
            final boolean hasQuery4IntraDayStatement;
            // These seven types go to RzrqDetailFragment, which gets a function number and a
            // poststr value instead of the row list. Every other type shows the passed rows in
            // QueryDetailFragment.
            switch (queryType) {
                case RZRQ_DZD:
                case RZRQ_JGD:
                case TARGET_STOCK:
                case SECURITY_STOCK:
                case YPC:
                case WPC:
                case RQ_AVLLIMIT:
                    hasQuery4IntraDayStatement = true;
                    break;
                default:
                    hasQuery4IntraDayStatement = false;
            }
            final Fragment fragment;
            final Bundle args = new Bundle();
            if (hasQuery4IntraDayStatement) {
                fragment = new RzrqDetailFragment();
                args.putSerializable("loginType", loginType);
                // Only four of the seven types get a funcno and an extraparam. For TARGET_STOCK,
                // SECURITY_STOCK and RQ_AVLLIMIT the bundle carries just loginType, querytype and
                // poststr.
                switch (queryType) {
                    case RZRQ_DZD:
                        args.putSerializable("funcno", QueryFunc.RZRQ_DZD);
                        args.putSerializable("extraparam", extraParam);
                        break;
                    case RZRQ_JGD:
                        args.putSerializable("funcno", QueryFunc.RZRQ_JGD);
                        args.putSerializable("extraparam", extraParam);
                        break;
                    case YPC:
                        args.putSerializable("funcno", QueryFunc.YPC);
                        // YPC ignores the intent's extra parameter and always sends this fixed
                        // filter; WPC below sends an empty one.
                        args.putSerializable("extraparam", "&lifestatus=1");
                        break;
                    case WPC:
                        args.putSerializable("funcno", QueryFunc.WPC);
                        args.putSerializable("extraparam", "");
                        break;
                }
                args.putSerializable("querytype", queryType);
                // The poststr value is looked up under FieldKey.POSTSTR in the rows the caller
                // passed.
                final String postString = QueryResultUtil.findValue(dataList, FieldKey.POSTSTR);
                args.putString("poststr", postString);
            } else {
                fragment = new QueryDetailFragment();
                args.putSerializable("loginType", loginType);
                args.putSerializable("querytype", queryType);
                // On this branch the whole row list goes to the fragment, not a single looked-up
                // value.
                args.putSerializable("datalist", dataList);
            }
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, "")
                    .commit();
        }
    }
}
