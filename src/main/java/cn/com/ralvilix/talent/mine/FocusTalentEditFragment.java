/*
 * Edit page for the viewpoints of followed advisors, keyed by uid. When the query changes,
 * TalentListRequest loads which uids have push on. Toggling a row sends a TalentUidFollowRequest,
 * and its result edits that list in place. Deleting selected rows sends one FocusUidTask request,
 * and the rows are removed when it returns. The fragment is the adapter's listener and the
 * callback for all three helpers, and each request shows a spinner that its result paths dismiss.
 */
package cn.com.ralvilix.talent.mine;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusUidTask;
import cn.com.ralvilix.talent.focus.TalentListRequest;
import cn.com.ralvilix.talent.focus.TalentStatus;
import cn.com.ralvilix.talent.focus.TalentUidFollowRequest;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 我关注的投顾观点
 */
public final class FocusTalentEditFragment extends FocusListFragment<TalentStatus>
        implements FocusListManager.FocusListCallback, TalentUidFollowRequest.UidFollowListener,
        FocusUidTask.FocusUidListener, FocusTalentEditAdapter.OnTalentCheckListener {
    private TalentListRequest talentCheckHelper;
    private TalentUidFollowRequest talentToggleHelper;
    private FocusUidTask talentFollowHelper;
    /**
     * Holds the rows passed to onDelete until onFocusUidResult removes them; null when no delete
     * is pending.
     */
    private ArrayList<TalentStatus> selectedTalents;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only defers to the base class.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected SelectableAdapter<TalentStatus> createAdapter() {
        // The fragment is passed twice: once as the SelectionListener for row selection and once
        // as the OnTalentCheckListener for push toggles.
        return new FocusTalentEditAdapter(this, this);
    }

    @Override
    protected void onDelete(ArrayList<TalentStatus> selected) {
        // A null or empty selection sends nothing and shows no spinner.
        if (selected != null && selected.size() != 0) {
            selectedTalents = selected;
            String queryText = "";
            for (TalentStatus item : selected) {
                // Joins the uids with "|": uids 7 and 9 give "7|9".
                if (queryText.length() != 0) {
                    queryText += "|";
                }
                queryText += item.uid;
            }
            // this.queryText is the fragment's query from the base class, while the local
            // queryText is the joined uid list.
            talentFollowHelper.requestFocusUid(this.queryText, queryText, false);
            loadingController.showProgressWithCode(null, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        talentCheckHelper = new TalentListRequest(this);
        talentFollowHelper = new FocusUidTask(this);
        talentToggleHelper = new TalentUidFollowRequest(this);
    }

    @Override
    protected TipKey getQueryType() {
        return TipKey.ZX_YG_PUSHTIPS;
    }

    /*
    * begin override methods from FocusListFragment
     */
    @Override
    protected void onQueryChanged(String queryText) {
        // The spinner appears only when isInFocusList returns true. onListLoaded and onError both
        // dismiss it.
        if (talentCheckHelper.isInFocusList(queryText)) {
            loadingController.showProgressWithCode(null, 0);
        }
    }
    /*
    * end override methods from FocusListFragment
     */

    /*
    * begin override methods from FocusListManager.FocusListCallback
     */
    @Override
    public void onListLoaded(ArrayList<String> positiveQueryList) {
        loadingController.dismissProgress();
        FocusTalentEditAdapter adapter = (FocusTalentEditAdapter)recyclerView.getAdapter();
        // Replacing the list and redrawing rebinds every toggle under the adapter's updating
        // guard, so no follow request fires.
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
    * begin override methods from FocusTalentEditAdapter.OnTalentCheckListener
    */
    @Override
    public void onTalentToggled(TalentStatus item, boolean toggled) {
        talentToggleHelper.sendFollowByUid(queryText, item.uid, toggled);
        loadingController.showProgressWithCode(null, 0);
    }
    /*
    * end override methods from FocusTalentEditAdapter.OnTalentCheckListener
    */

    /*
    * begin override methods from TalentUidFollowRequest.UidFollowListener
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
    public void onFollowChanged(String uid, boolean followed) {
        loadingController.dismissProgress();
        FocusTalentEditAdapter adapter = (FocusTalentEditAdapter)recyclerView.getAdapter();
        // Creates the list if no load has set it, and the contains check keeps a uid from being
        // added twice. Removal is by value because uid is a String. No redraw follows.
        if (adapter.checkedUids == null)
            adapter.checkedUids = new ArrayList<>();
        if (followed) {
            if (!adapter.checkedUids.contains(uid))
                adapter.checkedUids.add(uid);
        } else
            adapter.checkedUids.remove(uid);
    }
    /*
    * end override methods from TalentUidFollowRequest.UidFollowListener
    */

    /*
    * begin override methods from FocusUidTask.FocusUidListener
    */
    @Override
    public void onFocusUidResult(boolean succeed, String uid, String name) {
        loadingController.dismissProgress();
        FocusTalentEditAdapter adapter = (FocusTalentEditAdapter)recyclerView.getAdapter();
        // Removes the rows saved in onDelete, then clears the field for the next delete.
        adapter.removeItems(selectedTalents);
        selectedTalents = null;
    }

    @Override
    public void onErrorMessage(String err) {
        loadingController.dismissProgress();
        loadingController.showMessageWithCode(null, err, 0);
    }
    /*
    * end override methods from FocusUidTask.FocusUidListener
    */
}
