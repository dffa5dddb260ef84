/*
 * Base fragment for a sortable quote list. It draws the column header row, holds the list view and
 * adapter, and forwards lifecycle, visibility, scroll, click and sort events to a presenter.
 * onCreate reads the category arguments through initData, then creates the model and, only if that
 * is non-null, the presenter. Every forward is skipped while the presenter is null. The presenter
 * calls update to build the adapter once and refresh it afterwards, and header clicks cycle the
 * sort state here.
 */
package cn.com.ralvilix.hq.list;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.quote.StockRequest;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ViewUtil;

public abstract class SortListFragment<P extends BasePresenter, M extends QuoteListener> extends Fragment
        implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener, SortListContract.View {
    protected M model;
    protected BaseAdapter adapter;
    protected StockField[] columns;
    protected ListView listView;
    protected OnSectionItemListener listener;
    protected P presenter;
    protected StockField sortField;
    protected SortOrder sortOrder;
    protected TextView sortedHeader;
    protected StockRequest rankType;

    public abstract BaseAdapter createAdapter();

    protected abstract M createModel();

    public abstract P createPresenter(M model);

    protected abstract void initData();

    /**
     * Reads the "rankType" parcelable. Any failure, such as missing arguments, is printed and
     * swallowed, which leaves rankType null and sortField, sortOrder and columns unset. fieldFlag
     * true takes getDefaultFields(); false takes buildFields().
     */
    protected final void readRankArgs(boolean fieldFlag) {
        try {
            rankType = getArguments().getParcelable("rankType");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (rankType != null) {
            sortField = rankType.sortField;
            sortOrder = rankType.sortOrder;
            columns = fieldFlag ? rankType.getDefaultFields() : rankType.buildFields();
        }
    }

    @Override
    public final OnSectionItemListener getListener() {
        return listener;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnSectionItemListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            listener = (OnSectionItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnStockItemClickListener");
        }
    }

    @Override
    public void onClick(View view) {
        StockField field = (StockField) view.getTag();
        TextView header = (TextView) view;
        // Only price columns sort, and addHeaderCell attaches this listener only to those.
        if (field.isPriceField()) {
            //同一列再次点击：降序→升序→(可取消时)不排序→降序
            if (sortField != null && sortField.equals(field)) {
                if (sortOrder == SortOrder.DESCEND) {
                    sortOrder = SortOrder.ASCEND;
                } else if (sortOrder == SortOrder.ASCEND && rankType.isCacheable()) {
                    sortField = null;
                    sortOrder = null;
                } else {
                    sortOrder = SortOrder.DESCEND;
                }
            } else {
                // A new column clears the arrow on the previously sorted header before it takes
                // over.
                if (sortField != null && sortedHeader != null) {
                    ViewUtil.setSortIndicator(sortedHeader, sortField, null);
                }
                sortField = field;
                sortOrder = SortOrder.DESCEND;
                sortedHeader = header;
            }
            ViewUtil.setSortIndicator(header, field, sortOrder);
            if (presenter != null)
                presenter.onSort(sortField, sortOrder);
            // Jumps back to the first row because the order has changed.
            listView.setSelection(0);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // initData must come first, because createModel and the header rely on the rankType,
        // sortField and columns it sets.
        initData();
        model = createModel();
        if (model != null) presenter = createPresenter(model);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sort_list_fragment, container, false);
        // Titles are shown by default. When shown, columns must be non-null, because each entry
        // adds a header cell with equal weight.
        boolean isShowListTitle = getArguments().getBoolean("isShowTitle", true);

        LinearLayout layout = (LinearLayout) view.findViewById(R.id.fieldTitle);
        if (isShowListTitle) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            addHeaderCell(layout, StockField.NAME, params, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            for (StockField f : columns) {
                addHeaderCell(layout, f, params, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        listView = (ListView) view.findViewById(android.R.id.list);
        // Only item clicks are wired here; StockListFragment adds the scroll listener in
        // onViewCreated.
        listView.setOnItemClickListener(this);
        return view;
    }

    private void addHeaderCell(LinearLayout layout, StockField field, LinearLayout.LayoutParams params,
                               int gravity) {
        if (layout == null || layout.getContext() == null)
            return;
        TextView textView = new TextView(layout.getContext());
        textView.setTag(field);
        ViewUtil.setSelectableBackground(textView);
        layout.addView(textView, params);

        //设置字体大小&颜色
        float dimenTitle = layout.getContext().getResources().getDimension(R.dimen.global_textsize_secondary);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenTitle);
        int colorTitle = ResUtil.getAttrColor(layout.getContext(), R.attr.global_text_color_secondary);
        textView.setTextColor(colorTitle);

        textView.setGravity(gravity);
        String title = field.desc;
        textView.setText(title);

        // The name header, and every header of an unsortable category, gets no arrow and no click
        // listener.
        if (field == StockField.NAME || !rankType.isSortable())
            return;

        // The header of the initial sort field becomes sortedHeader, so a later click on another
        // column can clear its arrow.
        if (field == sortField) {
            sortedHeader = textView;
            ViewUtil.setSortIndicator(textView, field, sortOrder);
        } else {
            ViewUtil.setSortIndicator(textView, field, null);
        }

        if (field.isPriceField())
            textView.setOnClickListener(this);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // After detach, getListener returns null, which onItemClicked checks.
        listener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (presenter != null) presenter.onItemClicked(position);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (presenter != null) presenter.start();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (presenter != null) presenter.onVisibleRange(firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && presenter != null) presenter.onScrollIdle();
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (presenter != null) presenter.stop();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility starts and stops loading, so the list loads only while it is shown to the
        // user.
        if (presenter != null) {
            if (isVisibleToUser) presenter.start();
            else presenter.stop();
        }
    }

    @Override
    public final void update() {
        if (presenter != null) {
            // The adapter is created on the first update and needs listView from onCreateView. A
            // null result leaves adapter null, so the next update tries again.
            if (adapter == null) {
                adapter = createAdapter();
                if (adapter != null) listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
