/*
 * Lists viewpoints from followed authors, building on FocusListFragment with a FocusListLoader as
 * data source and a WatchedPovLoader for the pages. The rows use ConsultListAdapter with the
 * host's item click listener. A search bar inside the no-data view forwards keywords to the host's
 * SearchCallback. Becoming visible or resuming while visible clears the data source, loader and
 * refresh listener, then refreshes by stockCode when one is set.
 */
package cn.com.ralvilix.talent.consult2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.consultant.ContentViewHolder;
import cn.com.ralvilix.talent.focus.FocusListLoader;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.WatchedPovLoader;
import cn.com.ralvilix.talent.mine.FindBarView;
import cn.com.ralvilix.talent.mine.FocusTalentNoDataView;
import cn.com.ralvilix.talent.mine.SearchCallback;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

/**
 * 关注的分析师
 */
public final class FocusTalentFragment
        extends FocusListFragment<TalentDetail> implements FindBarView.FindBarListener {
    /**
     * Host callback that receives search keywords typed into the no-data view's bar.
     */
    private SearchCallback findConsultPersonListener;
    private ContentViewHolder.ViewItemClickListener itemClickListener;
    private FocusTalentNoDataView noDataView;

    @Override
    public boolean loadData(String idlist) {
        // The cast relies on createLoader returning a WatchedPovLoader; the id list is sent as a
        // "&uidlist=" parameter on the next page request.
        WatchedPovLoader loader = (WatchedPovLoader) super.loader;
        return loader.requestNextPage("&uidlist=" + idlist);
    }

    @Override
    public void onKeywordChanged(String keyword) {
        findConsultPersonListener.onQueryChanged(keyword);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Both listeners must be implemented by the host; a missing one fails at attach time
            // with a ClassCastException.
            itemClickListener = (ContentViewHolder.ViewItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ViewItemViewHolder.ViewItemClickListener");
        }
        try {
            findConsultPersonListener = (SearchCallback)context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString()+" must implement FindConsultPersonListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_focus_talent_list_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three pieces of list state are cleared before refreshing, so the refresh starts from
        // empty; without a stockCode the list stays cleared.
        if (getUserVisibleHint() && dataSource != null) {
            dataSource.clear();
            loader.clear();
            refreshListener.clear();
            if (stockCode != null) {
                refreshByCode(stockCode);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noDataView = (FocusTalentNoDataView) view.findViewById(R.id.focusBack);
        // This fragment is the bar listener, so keywords reach onKeywordChanged and then the host.
        noDataView.setOnBarClickListener(this);
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
    }

    @Override
    public void hideContent() {
        super.showEmpty();
    }

    @Override
    public PagedQuery<TalentDetail> createLoader() {
        return new WatchedPovLoader(this);
    }

    @Override
    public FocusListManager createDataSource() {
        return new FocusListLoader(this);
    }

    @Override
    public RecyclerAdapterBase<TalentDetail, RecyclerAdapterBase.ItemHolder> createAdapter() {
        return new ConsultListAdapter(itemClickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Same reset as onResume, run whenever the tab becomes visible and the data source exists.
        if (isVisibleToUser && dataSource != null) {
            dataSource.clear();
            loader.clear();
            refreshListener.clear();
            if (stockCode != null) {
                refreshByCode(stockCode);
            }
        }
    }
}
