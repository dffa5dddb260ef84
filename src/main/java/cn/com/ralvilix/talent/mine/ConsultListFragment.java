/*
 * Shows the advisors the user follows as a paged list, built from a FocusTalentQuery data source,
 * a FocusPersonListQuery loader and a FocusPersonAdapter. The host activity must supply
 * item-select and search callbacks, which onAttach checks. Toggling follow on a row sends a
 * FocusPersonTask request and shows a spinner. The result then edits the adapter's focusedIds and
 * redraws. onListLoaded sets that list whole, and each follow result after that edits it in place.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;
import android.os.Bundle;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.talent.consult2.OnItemSelectListener;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusPersonListQuery;
import cn.com.ralvilix.talent.focus.FocusPersonTask;
import cn.com.ralvilix.talent.focus.FocusTalentQuery;
import cn.com.ralvilix.talent.focus.TalentProfile;
import cn.com.ralvilix.widget.RecyclerAdapterBase;
import com.net.task.ErrorCode;

import java.util.ArrayList;

/**
 * 我关注的投顾
 */
public final class ConsultListFragment extends FocusMinePageFragment<TalentProfile>
        implements FocusPersonTask.FocusPersonListener, FocusPersonAdapter.FocusToggleListener {
    private FocusPersonTask consultFollowHelper;

    private OnItemSelectListener consultClickListener;
    private SearchCallback findConsultListener;

    //begin overriding methods from FocusMinePageFragment
    @Override
    public FocusListManager createDataSource() {
        return new FocusTalentQuery(this);
    }

    @Override
    public PagedQuery<TalentProfile> createLoader() {
        return new FocusPersonListQuery(this);
    }

    @Override
    public RecyclerAdapterBase<TalentProfile, RecyclerAdapterBase.ItemHolder> createAdapter() {
        return new FocusPersonAdapter(this);
    }

    @Override
    public boolean loadData(String queryText) {
        // Sends the query text as the uidlist parameter, so "abc" becomes "&uidlist=abc". The
        // returned flag is whatever the loader's requestNextPage reports.
        String q = "&uidlist=" + queryText;
        return ((FocusPersonListQuery) loader).requestNextPage(q);
    }

    @Override
    protected FocusTipView createHeader(Context context) {
        return new NoFocusConsultHeader(context);
    }

    @Override
    protected FindBarView createBar(Context context) {
        return new AddConsultTabFragment(context, this);
    }

    @Override
    public void accept(TalentProfile focusItem) {
        // Only active profiles open the detail page; taps on inactive ones do nothing.
        if (focusItem.isActive()) {
            consultClickListener.onItemSelect(focusItem.uid);
        }
    }
    //end overriding methods from FocusMinePageFragment

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must implement both OnItemSelectListener and SearchCallback. If either
        // cast fails, attaching throws a ClassCastException that names the context.
        try {
            consultClickListener = (OnItemSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ConsultPersonClickListener");
        }

        try {
            findConsultListener = (SearchCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement FindConsultPersonListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        consultFollowHelper = new FocusPersonTask(this);
    }

    //begin overriding methods from FocusPersonTask.FocusPersonListener
    @Override
    public void onFocusPersonResult(boolean follow, String uid, String name) {
        // onFocusToggled showed the spinner, so each result path dismisses it first.
        loadingHelper.dismissProgress();
        FocusPersonAdapter adapter = (FocusPersonAdapter) recyclerView.getAdapter();
        // Creates the list if no onListLoaded has supplied one yet. remove(uid) uses the Object
        // overload because uid is a String, so it removes by value.
        if (adapter.focusedIds == null)
            adapter.focusedIds = new ArrayList<>();
        if (follow)
            adapter.focusedIds.add(uid);
        else
            adapter.focusedIds.remove(uid);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRawResult(ErrorCode errorCode) {
        loadingHelper.dismissProgress();
        // The error dialog appears only when networkHelper allows a refresh; the spinner is
        // cleared in every case.
        if (networkHelper.allowRefresh()) {
            loadingHelper.showErrorDialog(errorCode);
        }
    }

    @Override
    public void onErrorMessage(String message) {
        loadingHelper.dismissProgress();
        loadingHelper.showMessageWithCode(null, message, 0);
    }
    // end overriding methods from FocusPersonTask.FocusPersonListener

    // begin overriding methods from FocusPersonAdapter.FocusToggleListener
    @Override
    public void onFocusToggled(TalentProfile item, boolean newValue) {
        // stockCode comes from the base fragment and is sent together with the profile's uid and
        // the new follow state.
        if (item != null) {
            consultFollowHelper.requestFocusPerson(stockCode, item.uid, newValue);
            loadingHelper.showProgressWithCode(null, 0);
        }
    }
    // end overriding methods from FocusPersonAdapter.FocusToggleListener

    @Override
    public void onKeywordChanged(String keyword) {
        findConsultListener.onQueryChanged(keyword);
    }

    @Override
    public void onListLoaded(ArrayList positiveQuery) {
        // The base handling runs first. The loaded list then becomes the adapter's focusedIds, the
        // same list that onFocusPersonResult later edits.
        super.onListLoaded(positiveQuery);
        ((FocusPersonAdapter)recyclerView.getAdapter()).focusedIds = positiveQuery;
    }
}
