/*
 * Hosts one fragment in the common toolbar layout, chosen by the "funcType" extra, which launch
 * always sets to 0, so a TransferFragment receives the caller's "functionArgs" bundle. The
 * fragment reports back through the two listener interfaces: a resumed stock retitles the toolbar,
 * and a record click opens the portfolio detail. A sign click starts a TalentFlowHelper refresh.
 * Results of the screens that this flow opens are routed to the helper from onActivityResult. When
 * the helper selects a consultant with the forced flag, the container fragment's onResume is
 * called again so it reloads.
 */
package cn.com.ralvilix.talent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.focus.SignFlags;
import cn.com.ralvilix.talent.stockportfolio.TransferAdapter;
import cn.com.ralvilix.talent.stockportfolio.TransferFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class StockPortfolioActivity extends BaseToolBarActivity
        implements TransferAdapter.OnPortfolioClickListener, TransferFragment.FragmentListener {
    private CommonToolBar toolBar;

    private int  funcType;

    private TalentFlowHelper flowHelper;

    /**
     * Starts for result with request code 0, so the caller's onActivityResult sees this screen
     * finish.
     */
    public static void launch(Activity context, Bundle bundle) {
        Intent intent = new Intent(context,StockPortfolioActivity.class);
        intent.putExtra("funcType",0);
        intent.putExtra("functionArgs", bundle);
        context.startActivityForResult(intent, 0);
    }

    public StockPortfolioActivity() {
        super();
        // Created in the constructor, so onActivityResult and onSignClick can use the helper
        // without a null check.
        this.flowHelper = new TalentFlowHelper(this) {
            @Override
            public final void onConsultSelected(String consultantId, boolean forced) {
                // A non-forced selection, which the helper reports for a request 102 result,
                // leaves the fragment as it is.
                if (forced) {
                    Fragment fragment =
                            StockPortfolioActivity.this.getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        fragment.onResume();
                    }
                }
            }
        };
    }

    @Override
    public final void onStockResumed(String name,String demo) {
        // The demo text comes first, separated by one space: demo "A" and name "B" give the title
        // "A B".
        toolBar.setTitle(demo + " " + name);
    }

    @Override
    public final void onRecordClick(String id) {
        TalentLauncher.openPortfolioDetail(this,id);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // The helper sees the result first; its switch acts only on request codes 100, 101 and 102
        // and ignores the rest.
        flowHelper.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);
        funcType= getIntent().getIntExtra("funcType",0);

        // Builds the fragment only on a fresh start; after recreation the fragment manager has
        // restored the existing one, and replacing it would lose its state.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = null;
            switch (funcType) {
                case 0:
                    fragment = new TransferFragment();
                    break;
            }
            Bundle bundle = getIntent().getBundleExtra("functionArgs");
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
        // Runs on every onCreate, including recreation.
        SignFlags.markSignFlag();
    }

    @Override
    public final void onSignClick() {
        flowHelper.startRefresh();
    }
}
