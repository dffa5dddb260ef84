/*
 * Edit page for followed portfolios, driven by three request helpers. When the base fragment
 * reports a query change, PortfolioListRequest loads which zids have push on, and onListLoaded
 * hands them to the adapter. Flipping a row's toggle sends a TalentFollowRequest, and its result
 * edits that list in place. Deleting selected rows sends one FocusViewTask request, and the rows
 * are removed when it returns. Each request shows the shared spinner, which its result paths
 * dismiss.
 */
package cn.com.ralvilix.talent.mine;

import android.os.Bundle;

import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusViewTask;
import cn.com.ralvilix.talent.focus.PortfolioListRequest;
import cn.com.ralvilix.talent.focus.TalentFollowRequest;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 编辑关注的组合页面
 */
public final class FocusPortfolioEditFragment extends FocusListFragment<ZhFocusItem>
        implements FocusListManager.FocusListCallback, TalentFollowRequest.FollowListener,
        FocusViewTask.FocusViewListener, FocusPortfolioEditAdapter.OnPortfolioCheckListener {
    private PortfolioListRequest portfolioCheckHelper;
    private TalentFollowRequest portfolioToggleHelper;
    private FocusViewTask portfolioFocusHelper;
    /**
     * Holds the rows passed to onDelete until onFocusViewResult removes them from the adapter;
     * null when no delete is pending.
     */
    private ArrayList<ZhFocusItem> selectedPortfolios;

    @Override
    protected SelectableAdapter<ZhFocusItem> createAdapter() {
        return new FocusPortfolioEditAdapter(this);
    }

    @Override
    protected void onDelete(ArrayList<ZhFocusItem> selected) {
        // A null or empty selection sends nothing and shows no spinner.
        if (selected != null && selected.size() != 0) {
            selectedPortfolios = selected;
            String queryText = "";
            // Joins the zids with "|": zids 101, 102 and 103 give "101|102|103".
            for (ZhFocusItem item : selected) {
                if (queryText.length() != 0) {
                    queryText += "|";
                }
                queryText += item.zid;
            }
            // this.queryText is the fragment's own query from the base class, which is not the
            // same as the local queryText holding the joined zid list.
            portfolioFocusHelper.requestFocusView(this.queryText, queryText, false);
            loadingController.showProgressWithCode(null, 0);
        }
    }

    @Override
    protected TipKey getQueryType() {
        return TipKey.ZX_YG_PUSHTIPS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        portfolioFocusHelper = new FocusViewTask(this);
        portfolioCheckHelper = new PortfolioListRequest(this);
        portfolioToggleHelper = new TalentFollowRequest(this);
    }

    /*
    * begin override methods from FocusListFragment
    */
    @Override
    protected void onQueryChanged(String queryText) {
        // The spinner is shown only when isInFocusList returns true. onListLoaded and onError both
        // dismiss it.
        if (portfolioCheckHelper.isInFocusList(queryText)) {
            loadingController.showProgressWithCode(null, 0);
        }
    }

    /*
    * begin override methods from FocusListManager.FocusListCallback
    */

    @Override
    public void onListLoaded(ArrayList<String> positiveQueryList) {
        loadingController.dismissProgress();
        FocusPortfolioEditAdapter adapter = (FocusPortfolioEditAdapter) recyclerView.getAdapter();
        // Replaces the whole list and redraws, so every toggle is rebound under the holder's
        // updating guard and no follow request fires.
        adapter.checkedUids = positiveQueryList;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errMsg) {
        loadingController.dismissProgress();
        loadingController.showMessageWithCode(null, errMsg, 0);
    }
    /*
    * end override methods from FocusListManager.FocusListCallback
    */

    /*
    * begin override methods from FocusPortfolioEditAdapter.OnPortfolioCheckListener
    */
    @Override
    public void onItemCheckChanged(ZhFocusItem item, boolean isChecked) {
        portfolioToggleHelper.sendFollow(queryText, item.zid, isChecked);
        loadingController.showProgressWithCode(null, 0);
    }
    /*
    * end override methods from FocusPortfolioEditAdapter.OnPortfolioCheckListener
    */

    /*
    * begin override methods from TalentFollowRequest.FollowListener
    */
    @Override
    public void onRawResult(ErrorCode errorCode) {
        // Both error callbacks clear the spinner but show a dialog only when helper allows a
        // refresh.
        loadingController.dismissProgress();
        if (helper.allowRefresh()) {
            loadingController.showErrorDialog(errorCode);
        }
    }

    @Override
    public void onRequestResult(ErrorCode errorCode) {
        loadingController.dismissProgress();
        if (helper.allowRefresh()) {
            loadingController.showErrorDialog(errorCode);
        }
    }

    @Override
    public void onCheckResult(boolean succeed) {
        // no processing
    }

    @Override
    public void onFollowChanged(String zid, boolean follow) {
        loadingController.dismissProgress();
        FocusPortfolioEditAdapter adapter = (FocusPortfolioEditAdapter) recyclerView.getAdapter();
        // Creates the list if no load has set it yet, and the contains check keeps a zid from
        // being added twice. The list is edited in place with no redraw.
        if (adapter.checkedUids == null)
            adapter.checkedUids = new ArrayList<>();
        if (follow) {
            if (!adapter.checkedUids.contains(zid))
                adapter.checkedUids.add(zid);
        } else
            adapter.checkedUids.remove(zid);
    }
    /*
    * end override methods from TalentFollowRequest.FollowListener
    */

    /*
    * begin override methods from FocusViewTask.FocusViewListener
    */
    @Override
    public void onFocusViewResult(boolean succeed, String zid, String name) {
        loadingController.dismissProgress();
        FocusPortfolioEditAdapter adapter = (FocusPortfolioEditAdapter) recyclerView.getAdapter();
        // Removes the rows saved in onDelete, then clears the field for the next delete.
        adapter.removeItems(selectedPortfolios);
        selectedPortfolios = null;
    }

    @Override
    public void onErrorMessage(String err) {
        loadingController.dismissProgress();
        loadingController.showMessageWithCode(null, err, 0);
    }
    /*
    * end override methods from FocusViewTask.FocusViewListener
    */
}
