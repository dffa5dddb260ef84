/*
 * Shows a portfolio's detail or, for funcType 1, its full transfer record list. Fragments report
 * taps and state back through the implemented interfaces. Stocks tapped from holdings or transfers
 * open the stock detail with a FollowInfo of type "1". Follow and unfollow go through the
 * TalentController, and the new count also becomes this activity's result. Results from child
 * screens go to the controller while it is busy, otherwise to flowHelper.
 */
package cn.com.ralvilix.talent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade2.FollowInfo;
import cn.com.ralvilix.talent.callback.ErrorCallback;
import cn.com.ralvilix.talent.callback.PortfolioCallback;
import cn.com.ralvilix.talent.focus.HoldingPosition;
import cn.com.ralvilix.talent.focus.TalentTradeRecord;
import cn.com.ralvilix.talent.focus.ZhBasicInfo;
import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.portfolio.PortfolioBasicView;
import cn.com.ralvilix.talent.portfolio.PortfolioDetailFragment;
import cn.com.ralvilix.talent.portfolio.PortfolioShareAction;
import cn.com.ralvilix.talent.portfolio.PortfolioTransferAdapter;
import cn.com.ralvilix.talent.portfolio.PortfolioTransferListFragment;
import cn.com.ralvilix.talent.portfolio.PortfolioTransferNoSignedView;
import cn.com.ralvilix.talent.portfolio.TransferClickListener;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public class PortfolioDetailActivity extends BaseToolBarActivity implements PortfolioCallback, ListCallback,
        PortfolioBasicView.PortfolioListener, PortfolioTransferNoSignedView.TransferListener,
        PortfolioDetailFragment.ResumeCallback, PortfolioTransferAdapter.OnMoreTransferListener, TransferClickListener,
        PortfolioTransferListFragment.TransferFraListener {

    private int funcType;

    private TalentController controller = new TalentController(this);

    private CommonToolBar toolbar;

    @Override
    public final void onPortfolioBound(ZhBasicInfo mData, final PortfolioShareAction action) {
        // Ignored until the toolbar exists and data has arrived. The share button is added to slot
        // RIGHT2 only when an action is given.
        if (toolbar == null || mData == null) return;
        toolbar.setTitle("组合详情");
        if (action != null)
            toolbar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.share_icon, new DebouncedClickListener() {
                @Override
                public final void dispatchClick(View v) {
                    action.sharePortfolio();
                }
            });
    }

    @Override
    public final void onPortfolioResult(String customId, boolean isCollected, final ErrorCallback errorCallback) {
        // The new follow count also goes back to the opener (request 130) as "id" and "count".
        controller.errorListener = new ErrorCallback() {
            @Override
            public void onErrorResult(String id, boolean focused, String count) {
                errorCallback.onErrorResult(id, focused, count);
                setResult(RESULT_OK, new Intent().putExtra("id", id).putExtra("count", count));
            }
        };
        // Request kind 3 puts customId in the second id slot with null first, the reverse of the
        // consult request in ConsultantMainActivity.
        controller.enqueueRequest(3, null, customId, isCollected);
    }

    @Override
    public final void onItemsLoaded(ArrayList<HoldingPosition> list, int index) {
        // Out-of-range taps are dropped; for example, with a list of size 3, index 3 returns here.
        if (list == null || index < 0 || index >= list.size()) return;
        HoldingPosition position = list.get(index);
        // A holding without a positive class id and exchange id cannot be opened as a stock, so
        // nothing happens.
        if (position.classId <= 0 || position.exchangeId <= 0) return;
        StockItem item = new StockItem();
        item.typeId = position.classId;
        item.marketId = position.exchangeId;
        item.code = position.code;
        item.name = position.name;
        FollowInfo typedValue = new FollowInfo();
        typedValue.type = "1";
        typedValue.value = position.zid;
        ActivityLauncher.startStockDetailWithFollow(this, item, typedValue);
    }

    @Override
    public final void onConsultantClicked(final String customId) {
        TalentLauncher.openConsultant(this, customId);
    }

    @Override
    public final void onTransferClick(TalentTradeRecord record) {
        StockItem item = new StockItem();
        // Maps flag to marketId, status to typeId, exchange to name and market to code.
        item.marketId = record.flag;
        item.typeId = record.status;
        item.name = record.exchange;
        item.code = record.market;
        FollowInfo typedValue = new FollowInfo();
        typedValue.type = "1";
        typedValue.value = record.recordId;
        ActivityLauncher.startStockDetailWithFollow(this, item, typedValue);
    }

    @Override
    public final void onMoreTransferClick(ArrayList<TalentTradeRecord> tradeRecordsFromDetail) {
        Bundle args = new Bundle();
        args.putSerializable("transList", tradeRecordsFromDetail);
        Intent intent = new Intent(this, PortfolioDetailActivity.class);
        intent.putExtra("funcType", 1);     //组合调仓类型
        intent.putExtra("functionArgs", args);
        startActivity(intent);
    }

    @Override
    public final void onTransferChanged() {
        if (toolbar == null) return;
        toolbar.setTitle("组合调仓记录");
        // Sends no icon and no listener to RIGHT2, the slot onPortfolioBound fills with the share
        // button.
        toolbar.addIconButton(CommonToolBar.Slot.RIGHT2, 0, null);
    }

    @Override
    public final void onFragmentResume() {
        if (toolbar != null) {
            toolbar.setTitle("组合详情");
        }
    }

    @Override
    public final void onSignTipClick() {
        flowHelper.startRefresh();
    }

    @Override
    public final void onYieldClicked() {
        TalentLauncher.openHelp(this, HelpType.Help);
    }

    /**
     * When a selection comes back with isCancel true, calls the current fragment's onResume so it
     * reloads. A false isCancel does nothing.
     */
    private TalentFlowHelper flowHelper = new TalentFlowHelper(this) {
        @Override
        public final void onConsultSelected(String consultId, boolean isCancel) {
            if(!isCancel) return;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment != null) fragment.onResume();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Which handler receives a result depends on controller.busy when it arrives; each result
        // reaches only one of the two.
        if(controller.busy) {
            controller.onActivityResult(requestCode, resultCode, intent);
        } else {
            flowHelper.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);

        funcType = getIntent().getIntExtra("funcType", 0);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        // A fragment restored after recreation is kept, so none is added twice.
        if (fragment != null) return;
        switch (funcType) {
            case 1:
                fragment = new PortfolioTransferListFragment();
                break;
            default:
                // Any funcType other than 1, including the default 0, shows the portfolio detail.
                fragment = new PortfolioDetailFragment();
        }
        Bundle args = getIntent().getBundleExtra("functionArgs");
        if (args != null) fragment.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment).commit();

    }
}
