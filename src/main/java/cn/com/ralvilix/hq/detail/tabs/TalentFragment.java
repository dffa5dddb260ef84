/*
 * A consult list fragment for one stock, set up through the stock, layout resource and count
 * arguments from newInstance. onCreate reads them back, and onCreateView inflates the given
 * layout. With a nonzero count, onViewCreated removes the scroll load-more listener and sets that
 * count as the page size, so only the first page is shown. Loading starts from onToggled, and each
 * load asks the TalentStockQuery for the next page with the stock appended as a symbol query.
 */
package cn.com.ralvilix.hq.detail.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.hq.detail.ToggleListener;
import cn.com.ralvilix.talent.consult2.ConsultListAdapter;
import cn.com.ralvilix.talent.consult2.ConsultListFragment;
import cn.com.ralvilix.talent.consultant.ContentViewHolder;
import cn.com.ralvilix.talent.focus.TalentStockQuery;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

public final class TalentFragment extends ConsultListFragment implements ToggleListener {
    private String stock;
    private int layoutRes;
    private int count;

    public static TalentFragment newInstance(String stock, int layoutRes, int count) {
        TalentFragment fragment = new TalentFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in onCreate.
        args.putString("stock", stock);
        args.putInt("resource", layoutRes);
        args.putInt("count", count);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.layoutRes = getArguments().getInt("resource");
        this.stock = getArguments().getString("stock");
        this.count = getArguments().getInt("count");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(this.layoutRes, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, count 3 gives a single page of three items with no loading on scroll. A
        // count of 0 keeps paging on scroll and the loader's default page size.
        if (this.count != 0) {
            this.recyclerView.removeOnScrollListener(this.loadMoreListener);
            this.dataLoader.setPageSize(this.count);
        }
    }

    @Override
    public final RecyclerAdapterBase<TalentDetail, RecyclerAdapterBase.ItemHolder> createAdapter(ContentViewHolder.ViewItemClickListener viewItemClickListener) {
        ConsultListAdapter consultListAdapter = new ConsultListAdapter(viewItemClickListener);
        consultListAdapter.showTag = false;
        return consultListAdapter;
    }

    @Override
    public final void onToggled(boolean pullRefresh) {
        // A pull refresh clears the loader and loads again. A plain toggle loads only when nothing
        // is held yet, so returning to a filled tab does not fetch again.
        if (pullRefresh) {
            this.dataLoader.clear();
            loadData(true);
        } else if (!dataLoader.hasItems()) {
            loadData(true);
        }
    }

    @Override
    public final PagedQuery<TalentDetail> createDataLoader() {
        return new TalentStockQuery(this);
    }

    /**
     * 加载更多，重写
     */
    @Override
    public final boolean loadData(boolean refresh) {
        // Both the refresh path and the load-more path end here; the refresh argument is not read.
        return ((TalentStockQuery) this.dataLoader).requestNextPage("&symbol=" + this.stock);
    }
}
