/*
 * Shows a table whose column-title bar scrolls sideways in step with the rows' value cells, and
 * passes list events to a presenter. onCreate runs initConfig and then builds the quote listener
 * and the presenter from it. onCreateView inflates layoutRes, lets the subclass fill the title
 * bar, and adds the header scroll view to scrollGroup. onDestroyView takes that view out of the
 * group again. The presenter is started in onResume and stopped in onStop. update creates the
 * adapter the first time it is called and refreshes it on later calls.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.ScrollSynchronizer;
import cn.com.ralvilix.widget.SyncedHorizontalScrollView;

/**
 * Landscape table: a bar of column titles over a list whose value cells scroll sideways together.
 * Subclasses set layoutRes and columns in initConfig and build the model, presenter and adapter.
 */
public abstract class TableFragment extends Fragment implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SortListContract.View {
    protected int layoutRes;
    protected StockField[] columns;
    protected int[] widths;
    protected View[] headerViews;
    protected ListView listView;
    protected BaseAdapter adapter;
    protected BasePresenter presenter;
    protected QuoteListener quoteListener;
    protected final ScrollSynchronizer scrollGroup = new ScrollSynchronizer();
    private OnSectionItemListener listener;
    private SyncedHorizontalScrollView headerScroll;

    /**
     * Every column gets the same width.
     */
    protected void initConfig() {
        // One width per column, each 80 dp converted to pixels. columns must already be set, so an
        // override that sets columns must do so before calling this.
        widths = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            widths[i] = (int) ResUtil.dpToPx(getContext(), 80);
        }
    }

    public abstract QuoteListener createQuoteListener();

    public abstract BasePresenter createPresenter(QuoteListener quoteListener);

    public abstract BaseAdapter createAdapter();

    protected abstract void initHeaderBar(LinearLayout headBarLayout);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement OnSectionItemListener, listener stays null and
        // getListener returns null.
        if (context instanceof OnSectionItemListener) {
            listener = (OnSectionItemListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initConfig runs first so that createQuoteListener and createPresenter can read columns
        // and widths. The presenter gets the same quoteListener that is stored in the field.
        initConfig();
        quoteListener = createQuoteListener();
        presenter = createPresenter(quoteListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        initHeaderBar((LinearLayout) view.findViewById(R.id.fieldTitle));
        // The header's value columns lead: the rows' value cells follow its horizontal scroll.
        SyncedHorizontalScrollView header = (SyncedHorizontalScrollView) view.findViewById(R.id.headScroll);
        header.setScrollListener(scrollGroup);
        // The header joins the shared group here, and onDestroyView removes it, so the old header
        // is not left in the group when the view is recreated.
        scrollGroup.scrollViews.add(header);
        headerScroll = header;
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (headerScroll != null) {
            // Clearing headerScroll makes a repeated onDestroyView call do nothing.
            scrollGroup.scrollViews.remove(headerScroll);
            headerScroll = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.stop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClicked(position);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the visible window is passed on. For example, rows 10 to 17 on screen give 10 and
        // 8.
        presenter.onVisibleRange(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the move to idle reaches the presenter. Touch scrolling and fling states are
        // ignored.
        if (scrollState == SCROLL_STATE_IDLE) presenter.onScrollIdle();
    }

    @Override
    public OnSectionItemListener getListener() {
        return listener;
    }

    @Override
    public void update() {
        // The first call creates the adapter. If createAdapter returns null, the next call tries
        // again. listView must exist, so update only works after onCreateView.
        if (adapter == null) {
            adapter = createAdapter();
            if (adapter != null) listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
