/*
 * Shows a paged list of digest items for one column category and passes taps to the host activity.
 * The category comes from the "CAT" argument, and onCreateView builds a ListLoader and a
 * DigestListAdapter over it, with this fragment as the list's scroll and click listener. onScroll
 * sends BBI_LIST queries through QuerySender with the loader as receiver, and the loader calls
 * back onItemsLoaded, onNetworkError or onError. Loaded rows live in loader.items, which the
 * adapter and the click handler both read.
 */
package cn.com.ralvilix.bbi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ralvilix.article.ColumnType;
import cn.com.ralvilix.article.ListLoader;
import cn.com.ralvilix.article.QuerySender;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.home.R;

import com.net.task.ErrorCode;

import java.util.ArrayList;

public final class BbiListFragment extends Fragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ListLoader.ListCallback {
    private OnStockSelectedListener listener;
    private ListLoader loader;

    private ColumnType category;
    private DialogApi dialogHelper;

    private DigestListAdapter adapter;

    public interface OnStockSelectedListener {
        void onStockSelected(ArrayList<ListLoader.ListItem> stockList, int selectedIndex);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnStockSelectedListener; any other context fails here with a
        // ClassCastException that names the context.
        try {
            listener = (OnStockSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogManager();
        // Requires arguments holding an int under "CAT"; if fromId returns null, no view is built.
        category = ColumnType.fromId(getArguments().getInt("CAT"));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View result;
        // Without a category the fragment has no view, and loader and adapter stay unset.
        if (category == null) {
            result = null;
        } else {
            result = inflater.inflate(R.layout.bbi_list_fragment, container, false);
            loader = new ListLoader(category, this);
            final ListView listView = (ListView) result.findViewById(R.id.listView);
            adapter = new DigestListAdapter(getActivity(), loader);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
            listView.setOnItemClickListener(this);
        }
        return result;
    }

    @Override
    public final void onNetworkError(ErrorCode errorCode) {
        dialogHelper.showError(getActivity(), errorCode);
    }

    @Override
    public final void onItemsLoaded() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hands over the loader's own list object, so the position indexes the same rows the
        // adapter shows.
        listener.onStockSelected(loader.items, position);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Nothing is requested until at least one row is laid out, because page sizes come from
        // the visible row count.
        if (visibleItemCount > 0) {
            if (loader.items.size() == 0) {
                // first page: request twice the visible rows, only once
                if (loader.lastQuery == null) {
                    // The empty string marks the first request as sent, so later scroll events
                    // skip this branch until items arrive; with 8 visible rows, count=16 is
                    // requested.
                    loader.lastQuery = "";
                    loader.expectedCount = visibleItemCount * 2;
                    QuerySender.sendQuery("BBI_LIST",
                            "tc_mfuncno=1100&tc_sfuncno=44&categoryid=" + loader.columnType.id + "&count=" + loader.expectedCount, loader);
                }
            } else if (loader.hasSameCount && firstVisibleItem + visibleItemCount == loader.items.size()) {
                // next page continues after the publish time of the last loaded item
                String publishTime = loader.items.get(loader.items.size() - 1).publishTime;
                // Reached only while loader.hasSameCount holds and the last loaded item is the
                // last visible row; comparing with lastQuery stops repeated scroll events at the
                // bottom from requesting the same page twice.
                if (!publishTime.equals(loader.lastQuery)) {
                    loader.lastQuery = publishTime;
                    // Later pages ask for one screen of rows, e.g. 8 rows for 8 visible.
                    loader.expectedCount = visibleItemCount;
                    QuerySender.sendQuery("BBI_LIST",
                            "tc_mfuncno=1100&tc_sfuncno=44&categoryid=" + loader.columnType.id + "&publishtime=" + publishTime + "&count="
                            + visibleItemCount, loader);
                }
            }
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // do nothing
    }

    @Override
    public final void onError(String msg) {
        dialogHelper.showShortToast(getActivity(), msg);
    }
}
