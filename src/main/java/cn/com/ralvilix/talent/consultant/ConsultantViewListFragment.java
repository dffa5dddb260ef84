/*
 * Pages through a consultant's content items in an endless-scroll list. loadMore asks a
 * TalentViewHandler for the page after the last loaded item's gid and sets a LoadState lock. The
 * handler answers through onTalentList, onEmpty or onRawError, and each of these releases the
 * lock. Items accumulate in consultantList, and the whole list is refilled into a FocusAdapter
 * after each page. The host context must implement three listener interfaces.
 */
package cn.com.ralvilix.talent.consultant;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.recyclerview.EndlessScrollListener;
import cn.com.ralvilix.recyclerview.LoadState;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.callback.FundCallback;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.TalentViewHandler;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public final class ConsultantViewListFragment extends TalentBaseFragment implements TalentViewHandler.TalentViewListener {
    private String consultantId;
    /**
     * Set by onLoaded and null until then. Its account is passed to the adapter on the next fill.
     */
    private SignRecord pageInfo;

    private FocusAdapter listAdapter;
    private RecyclerView viewRecycler;

    private ConsultantViewListListener listListener;
    private FundCallback focusClickListener;
    private ContentViewHolder.ViewItemClickListener viewItemListener;

    private TalentViewHandler consultantListPresenter;
    /**
     * Grows with each page, and its last gid is the cursor for the next request.
     */
    private ArrayList<TalentDetail> consultantList;
    private LoadState scrollLoader;

    public ConsultantViewListFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listListener = (ConsultantViewListListener) context;
            viewItemListener = (ContentViewHolder.ViewItemClickListener) context;
            focusClickListener = (FundCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ConsultantViewListFragment.FraListener, ViewItemViewHolder.ViewItemClickListener, ClickFocusViewListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        Bundle args = getArguments();
        if (args != null) {
            consultantId = args.getString("consultantId");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.consultant_viewlist_fragment, container, false);

        viewRecycler = v.findViewById(R.id.viewRcv);
        viewRecycler.setNestedScrollingEnabled(false);
        viewRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewRecycler.addItemDecoration(new ThinDividerDecoration(getActivity()));
        // scrollListener is a field initialiser, so it is already set when this lifecycle method
        // runs.
        viewRecycler.addOnScrollListener(scrollListener);

        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loader, handler and adapter are created here because onResume, which comes later,
        // calls loadMore and needs all three.
        scrollLoader = new LoadState(6);
        consultantListPresenter = new TalentViewHandler(this);
        listAdapter = new FocusAdapter(viewItemListener, focusClickListener);
        viewRecycler.setAdapter(listAdapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (listListener != null) {
            listListener.refresh();
        }
        // Called on every resume, but the LoadState availability check decides whether a request
        // actually goes out.
        loadMore();
    }

    protected EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        public final void onLoadMore() {
            loadMore();
        }
    };

    private void loadMore() {
        if (scrollLoader.isAvailable()) {
            // An empty cursor requests the first page. Otherwise the gid of the last loaded item
            // marks where the next page starts.
            consultantListPresenter.load(consultantId, (consultantList == null || consultantList.size() == 0) ? "" : consultantList.get(consultantList.size() - 1).gid);
            // Locked after the request so that scroll events arriving before the reply do not send
            // a second request.
            scrollLoader.locked = true;
        }
    }

    @Override
    public final void onTalentList(ArrayList<TalentDetail> talents) {
        scrollLoader.locked = false;
        if (consultantList == null) consultantList = new ArrayList<>();
        if (talents != null) consultantList.addAll(talents);
        // checkPosition receives the size of this page, or 0 when talents is null.
        scrollLoader.checkPosition(talents != null ? talents.size() : 0);

        // The full accumulated list is passed each time, not just the new page.
        listAdapter.fill(consultantList, consultantId, pageInfo != null ? pageInfo.account : null);
    }

    @Override
    public final void onLoaded(SignRecord pageInfo) {
        this.pageInfo = pageInfo;
    }

    @Override
    public final void onEmpty() {
        scrollLoader.locked = false;
    }

    @Override
    public final void onRawError() {
        scrollLoader.locked = false;
    }

    public interface ConsultantViewListListener {
        void refresh();
    }
}
