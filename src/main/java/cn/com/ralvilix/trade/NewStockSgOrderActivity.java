/*
 * Runs the new-stock subscription order flow in one of three modes chosen by the "shengoutype"
 * extra: 0 for one IssueDetail, 1 for a list of them, and 2 with neither. onCreate checks the
 * extras that mode needs. Once the inherited loginLaunched flag is set, onResume adds that mode's
 * first fragment, tagged "main". Later steps arrive as fragment callbacks: onSubmit replaces the
 * content with a confirm fragment, and onOrderResult replaces it with a result fragment, each on
 * the back stack. The ready callbacks set the toolbar for each step, and every finishing path sets
 * RESULT_OK, which the detail screen uses to close itself.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.subscription.CustomerLimit;
import cn.com.ralvilix.subscription.IssueDetail;
import cn.com.ralvilix.trade.order3.ShareholderOrderItem;
import cn.com.ralvilix.trade.order3.StockInfo;
import cn.com.ralvilix.trade.newstock.NewStockSgMoreFragment;
import cn.com.ralvilix.trade.newstock.NewStockSgSingleFragment;
import cn.com.ralvilix.trade.newstock.SgMoreConfirmFragment;
import cn.com.ralvilix.trade.newstock.SgMoreFragment;
import cn.com.ralvilix.trade.newstock.SgMoreResultFragment;
import cn.com.ralvilix.widget.CommonToolBar;

import java.util.ArrayList;
import java.util.HashMap;

public class NewStockSgOrderActivity extends LoginRequiredActivity
        implements NewStockSgMoreFragment.FastBuyFragmentListener
        , SgMoreConfirmFragment.SgMoreConfirmListener
        , SgMoreFragment.SgMoreListener
        , SgMoreResultFragment.SgMoreResultListener
        , NewStockSgSingleFragment.OnSgSingleListener {

    /**
     * Set only in mode 0, from the "singleStock" extra.
     */
    private IssueDetail singleStock;
    /**
     * Set only in mode 1, from the "moreStock" extra.
     */
    private ArrayList<IssueDetail> moreStock;

    private CommonToolBar toolBar;
    /**
     * The "myed" extra map; passed to the mode 0 and mode 1 fragments but not to mode 2.
     */
    private HashMap<String, CustomerLimit> myedMap;
    /**
     * A value other than 0, 1 or 2 passes onCreate and leaves the container empty in onResume.
     */
    private int shengouType;

    @Override
    public final void onOrderResult(int successCount, int failedCount, ArrayList<StockInfo> resultList) {
        // Example: a list of 3 results shows the result page with both counts; a null or empty
        // list skips that page and ends the activity with RESULT_OK.
        if(resultList != null && resultList.size()!=0){
            Fragment sgResultFragment = new SgMoreResultFragment();
            Bundle mbundle = new Bundle();
            mbundle.putSerializable("loginType", loginType);
            mbundle.putSerializable("resultList", resultList);
            mbundle.putInt("sucCount",successCount);
            mbundle.putInt("failedCount",failedCount);
            sgResultFragment.setArguments(mbundle);
            // It goes on the back stack, but onBackPressed catches the result page, so back never
            // pops to the confirm step.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, sgResultFragment, "")
                    .addToBackStack(null)
                    .commit();
        }else {
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public final void onSubmit(ArrayList<ShareholderOrderItem> parcelable) {
        Fragment sgConfirmFragment = new SgMoreConfirmFragment();
        Bundle mbundle = new Bundle();
        mbundle.putSerializable("loginType", loginType);
        // The shareholder order items are handed to the confirm fragment under the key
        // "orderparam".
        mbundle.putSerializable("orderparam", parcelable);
        sgConfirmFragment.setArguments(mbundle);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, sgConfirmFragment, "")
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onBuyConfirmed(int successCount, int failedCount, ArrayList<StockInfo> resultList) {
        // Both result callbacks take the same path, whichever fragment reports the order outcome.
        onOrderResult(successCount, failedCount, resultList);
    }

    @Override
    public void onBackPressed() {
        // On the result page, back behaves like the confirm action and ends the activity with
        // RESULT_OK; on any other page it uses the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null
                && fragment instanceof SgMoreResultFragment) {
            onResultConfirmed();
        } else {
           super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);

        shengouType = getIntent().getIntExtra("shengoutype", 0);//0:指定股票申购；1:多只股票申购

        //获取股票类型
        if (shengouType == 0) {
            singleStock = (IssueDetail) getIntent().getSerializableExtra("singleStock");
            // finish() does not return, so the rest of onCreate still runs, including the toolbar
            // setup below.
            if (singleStock == null) {
                new DialogManager().showShortToast(this, "没有指定单只股票申购信息");
                finish();
            }
        } else if (shengouType == 1) {
            moreStock = (ArrayList<IssueDetail>) getIntent().getSerializableExtra("moreStock");
            if (moreStock == null) {
                new DialogManager().showShortToast(this, "没有指定一键申购股票信息");
                finish();
            }
        }

        // Read in every mode, so a missing extra leaves the map null for the fragments.
        myedMap = (HashMap<String, CustomerLimit>) getIntent().getSerializableExtra("myed");

        toolBar = (CommonToolBar)findViewById(R.id.toolbar);
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
        toolBar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            Fragment dataView = getSupportFragmentManager().findFragmentById(R.id.container);
            // Once onSubmit or onOrderResult has replaced the first fragment, the container is not
            // empty, so a later resume does not restart the flow.
            if (dataView == null) {
                if (shengouType == 0) {
                    dataView = new NewStockSgSingleFragment();
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("sgEntity", singleStock);
                    mbundle.putSerializable("myed", myedMap);
                    mbundle.putSerializable("loginType", loginType);
                    dataView.setArguments(mbundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, dataView, "main")
                            .commit();
                } else if (shengouType == 1) {
                    dataView = new SgMoreFragment();
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("loginType", loginType);
                    mbundle.putSerializable("sgEntity", moreStock);
                    mbundle.putSerializable("myed", myedMap);
                    dataView.setArguments(mbundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, dataView, "main")
                            .commit();
                } else if (shengouType==2) {
                    dataView = new NewStockSgMoreFragment();
                    Bundle mbundle = new Bundle();
                    mbundle.putSerializable("loginType", loginType);
                    dataView.setArguments(mbundle);
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, dataView, "main")
                            .commit();
                }

            }
        }
    }

    @Override
    public final void onSubscribeReady() {
        toolBar.setTitle(getString(R.string.shengou));
        // Restores the back arrow, which the multi-stock steps may have swapped for a cancel
        // button.
        toolBar.setBackButton(true, backClickListener);
    }

    @Override
    public final void onSubscribeFinish() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void onSgMoreReady() {
        toolBar.setTitle(getString(R.string.shengouMore));
        // The back arrow is replaced by a left "cancel" text button that runs the same
        // backClickListener.
        toolBar.setBackButton(false, null);
        toolBar.addTextButton(CommonToolBar.Slot.LEFT, getString(R.string.cancel), backClickListener);
    }

    @Override
    public final void onOrderConfirmReady() {
        toolBar.setTitle(getString(R.string.orderConfirm));
        toolBar.setBackButton(false, null);
        toolBar.addTextButton(CommonToolBar.Slot.LEFT, getString(R.string.cancel), backClickListener);
    }

    @Override
    public final void onOrderResultReady() {
        toolBar.setTitle(getString(R.string.orderResult));
        toolBar.setBackButton(false, null);
        // An empty label with no listener leaves the result page with no cancel action; leaving
        // goes through onBackPressed or onResultConfirmed.
        toolBar.addTextButton(CommonToolBar.Slot.LEFT, "", null);
    }

    @Override
    public final void onResultConfirmed() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public final void notifyResumed() {
        // This title is a literal string, while the other steps load theirs from string resources.
        toolBar.setTitle("一键申购");
    }
}
