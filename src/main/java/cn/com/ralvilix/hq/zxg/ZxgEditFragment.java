/*
 * Screen for editing the "default" watchlist. A TouchListView shows the entries through
 * ZxgEditAdapter, and a drag-drop or a tap on a row's top area moves an entry through
 * WatchlistManager and reloads the list. A select-all checkbox fills or empties the adapter's
 * selection, and the delete button removes the selected entries from the manager's cached list and
 * persists it. onSelectionCountChanged keeps the delete label, its enabled state, the bottom bar
 * colour and the select-all box in step with the count. The hosting context must implement
 * ZxgRefreshListener, whose onRefresh runs when the search view is clicked.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.f.watchlist.WatchlistEntry;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.TouchListView;

import java.util.ArrayList;
import java.util.Iterator;

public final class ZxgEditFragment extends Fragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, ZxgEditAdapter.SelectionListener, TouchListView.DropListener {
    private DialogApi dialogHelper;

    private ZxgEditAdapter adapter;

    private TextView deleteButton;
    private CheckBox selectAllBox;
    private View bottomBar;

    /**
     * 由于 setChecked() 会触发 {@link #onCheckedChanged(CompoundButton, boolean)} 事件，
     * 因此屏蔽其中的事件处理逻辑
     */
    private boolean suppressCheckEvents;
    /**
     * Set in onAttach from the hosting context and called by searchClickListener.
     */
    private ZxgRefreshListener searchCallback;

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            searchCallback.onRefresh();
        }
    };

    @Override
    public void onDrop(int from, int to) {
        // from and to are list positions from the drag. Reloading from the manager makes the rows
        // mirror the stored order, and because the reordered list is no longer equal, setStocks
        // clears the selection and reports zero.
        WatchlistManager.getInstance().moveEntry("default", from, to);
        adapter.setStocks(WatchlistManager.getInstance().getList("default"));
    }

    /**
     * 选择数量变化
     */
    @Override
    public void onSelectionCountChanged(int count) {
        // For example, three selected entries give the label 删除(3).
        deleteButton.setText("删除(" + count + ")");

        if (count == 0) { // 无选择
            deleteButton.setEnabled(false);

            bottomBar.setBackgroundColor(ResUtil.getAttrColor(getContext(), R.attr.global_background_darkgrey));

            // The flag is set around setChecked so the onCheckedChanged this triggers returns
            // early; otherwise unchecking select-all here would call clearSelection(true) and wipe
            // a partial selection.
            suppressCheckEvents = true;
            selectAllBox.setChecked(false);
            selectAllBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
            suppressCheckEvents = false;
        } else { // 有选择
            deleteButton.setEnabled(true);

            bottomBar.setBackgroundColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2));

            // When every row is selected, for example 5 of 5 chosen one by one, the box is left as
            // it is and is not checked here.
            if (count != adapter.getCount()) {
                suppressCheckEvents = true;
                selectAllBox.setChecked(false);
                selectAllBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
                suppressCheckEvents = false;
            }
        }
    }

    @Override
    public void onTopClick(int position) {
        // Moves the tapped entry to index 0, then reloads the rows in their new order.
        WatchlistManager.getInstance().moveEntry("default", position, 0);
        adapter.setStocks(WatchlistManager.getInstance().getList("default"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that cannot be cast is reported as a ClassCastException naming the
            // context.
            searchCallback = (ZxgRefreshListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OnSearchListener");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (suppressCheckEvents)
            return;

        // Every row is added to the set, then the redraw flips the visible row checkboxes. Their
        // listener in the adapter reports the count, which is how the delete button learns of it;
        // this method does not report it itself.
        if (isChecked) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                adapter.selected.add(adapter.stocks.get(i));
            }

            adapter.notifyDataSetChanged();

            selectAllBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_blue));
        } else {
            // clearSelection(true) redraws the rows, and each visible box that turns off reports
            // the falling count through the adapter.
            adapter.clearSelection(true);
            selectAllBox.setTextColor(ResUtil.getAttrColor(getContext(), R.attr.global_text_color_invalid));
        }

    }

    @Override
    public void onClick(View v) {
        // The selection is copied into an array before anything is removed; entries stays null
        // when nothing is selected.
        if (v == deleteButton) {
            // 进行删除
            WatchlistEntry[] entries;
            if (adapter.selected.isEmpty()) {
                entries = null;
            } else {
                entries = new WatchlistEntry[adapter.selected.size()];
                Iterator<WatchlistEntry> iterator = adapter.selected.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    entries[i] = iterator.next();
                    i++;
                }
            }

            WatchlistManager manager = WatchlistManager.getInstance();
            // Entries are only removed when the manager's cache is loaded and holds a "default"
            // list; otherwise nothing changes, but the screen still reloads and resets below.
            // list.remove drops the first element equal to each selected entry.
            if (manager.cacheLoaded && entries != null) {
                ArrayList<WatchlistEntry> list = manager.listCache.get("default");
                if (list != null) {
                    for (int i = 0; i < entries.length; i++) {
                        list.remove(entries[i]);
                    }
                    manager.persist("default");
                }
            }

            // When nothing was removed, the reloaded list equals the current one and setStocks
            // returns early, so the selection is cleared and zero reported explicitly afterwards.
            adapter.setStocks(WatchlistManager.getInstance().getList("default"));

            // 强制刷新选择
            adapter.clearSelection(true);
            onSelectionCountChanged(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHelper = new DialogManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.zxg_edit_fragment, container, false);

        deleteButton = (TextView) view.findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);

        selectAllBox = (CheckBox) view.findViewById(R.id.selectAl);
        selectAllBox.setOnCheckedChangeListener(this);

        view.findViewById(R.id.search).setOnClickListener(searchClickListener);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The list is reloaded on every resume; if it is unchanged, setStocks keeps the current
        // selection.
        adapter.setStocks(WatchlistManager.getInstance().getList("default"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TouchListView listView = (TouchListView) view.findViewById(R.id.list);

        // The adapter is built here, before onResume first fills it, with this fragment as its
        // selection listener.
        adapter = new ZxgEditAdapter(getContext(), this);

        listView.setAdapter(adapter);
        listView.setDropListener(this);

        ((ImageView) view.findViewById(R.id.searchImage)).setColorFilter(
                ResUtil.getAttrColor(getContext(), R.attr.global_text_color_primary2)
        );
        // bottomBar, like deleteButton and selectAllBox from onCreateView, must be set before
        // onSelectionCountChanged can run.
        bottomBar = view.findViewById(R.id.background);
    }


}
