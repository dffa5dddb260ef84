/*
 * Lists portfolios in a PortfolioListFragment whose "portfoliotype" argument is a PeriodType,
 * defaulting to WEEK when the intent has none. Once the fragment reports ready, a two-tab subtitle
 * goes into the toolbar with the tab for the current type selected. Picking a tab replaces the
 * fragment with a new list for WEEK or WINNING. A focus request keeps the caller's
 * FocusCountListener and opens the portfolio detail, and a later request 130 result hands the
 * returned id and count to that listener. The right toolbar icon opens the help page.
 */
package cn.com.ralvilix.talent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.focus.SignFlags;
import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.portfolio.FocusCountListener;
import cn.com.ralvilix.talent.portfolio.FocusRequestListener;
import cn.com.ralvilix.talent.portfolio.PeriodType;
import cn.com.ralvilix.talent.portfolio.PortfolioListFragment;
import cn.com.ralvilix.trade.widget.TitleTab;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

public class TalentPortfolioActivity extends BaseToolBarActivity
        implements FocusRequestListener, PortfolioListFragment.FraListener, TitleTab.OnTitleTabSelectedListener {

    private CommonToolBar toolBar;
    private PeriodType portfolioType;
    /**
     * Keeps the listener between requestFocus and the detail result; a newer request overwrites
     * the older one.
     */
    private PortfolioHolder selectionHolder = new PortfolioHolder();

    private View.OnClickListener attentionClick = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            TalentLauncher.openHelp(TalentPortfolioActivity.this,HelpType.Help);
        }
    };

    /**
     * A new TitleTab is built on every call and set as the toolbar's subtitle view; pos is the tab
     * shown as selected.
     */
    private void setupSubTitleTabs(int pos,int funcType) {
        TitleTab titleTab = new TitleTab(this);
        titleTab.setOnTitleTabSelectedListener(this);
        titleTab.setTitles(funcType,new String[] {"收益排行","特色组合"});
        titleTab.setSelectedPosition(pos);
        toolBar.setSubTitleView(titleTab);
    }

    @Override
    public final void requestFocus(String gzid, FocusCountListener focusCountListener) {
        this.selectionHolder.portfolio = focusCountListener;
        TalentLauncher.openPortfolioDetail(this,gzid);
    }

    @Override
    public final void onTabSelected(int funcType, int pos) {
        if(pos == 0){
            portfolioType = PeriodType.WEEK;
        } else if (pos == 1) {
            portfolioType = PeriodType.WINNING;
        }

        Fragment fragment = new PortfolioListFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("portfoliotype",portfolioType);
        fragment.setArguments(bundle);

        // Committed without a back stack entry, so pressing back after switching tabs leaves the
        // activity instead of returning to the previous tab.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        PortfolioHolder portfolioHolder = this.selectionHolder;
        // Only request 130 with result data and a kept listener updates the count; any other result
        // just goes to the base class.
        if (requestCode == 130 && data != null && portfolioHolder.portfolio != null) {
            // Both values are read as strings under "id" and "count" and passed on unchanged.
            String gid = data.getStringExtra("id");
            String focusNum = data.getStringExtra("count");
            portfolioHolder.portfolio.onFocusNumChanged(gid,focusNum);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButton(true, backClickListener);
        toolBar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.icon_attention, attentionClick);

        this.portfolioType = (PeriodType) getIntent().getSerializableExtra("portfoliotype");

        // Missing or non-PeriodType extras fall back to the weekly list.
        if(this.portfolioType == null){
            this.portfolioType = PeriodType.WEEK;
        }

        // Only on a fresh start; a restored fragment keeps its own arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = new PortfolioListFragment();

            Bundle bundle = new Bundle();
            bundle.putSerializable("portfoliotype",portfolioType);
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();
        }

        SignFlags.markSignFlag();
    }

    @Override
    public final void onReady() {
        // A winning type selects the second tab (position 1); any other type, including WEEK,
        // selects the first.
        if(portfolioType.isCombinationWinning()){
            setupSubTitleTabs(1,1);
        } else {
            setupSubTitleTabs(0,0);
        }
    }
}
