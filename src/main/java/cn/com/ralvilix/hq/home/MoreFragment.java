/*
 * Shows the six "more" sections, each in its own RecyclerView, and passes taps on an entry to the
 * hosting activity. onAttach takes the activity as the click listener, and onCreateView looks up
 * the six recyclers. onViewCreated then fills the shared data, builds one MoreItemAdapter per
 * section list and wires each recycler through bindAdapter. The order matters: the recycler fields
 * and the listener must already be set when onViewCreated runs.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.recyclerview.GridDividerDecoration;

public final class MoreFragment extends android.support.v4.app.Fragment {
    private RecyclerView indexRecycler;
    private RecyclerView hushenRecycler;
    private RecyclerView gzRecycler;
    private RecyclerView hkRecycler;
    private RecyclerView hgtRecycler;
    private RecyclerView globalRecycler;
    private MoreItemAdapter.OnMoreItemClickListener listener;
    private MoreDataSource dataSource;
    private MoreItemAdapter indexAdapter;
    private MoreItemAdapter hushenAdapter;
    private MoreItemAdapter gzAdapter;
    private MoreItemAdapter hkAdapter;
    private MoreItemAdapter hgtAdapter;
    private MoreItemAdapter globalAdapter;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnMoreItemClickListener. A failed cast is rethrown with a
        // message that names the host, so the cause is plain.
        try {
            listener = (MoreItemAdapter.OnMoreItemClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement MoreItemAdapter.OnMoreItemClickListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment_more, container, false);
        indexRecycler = (RecyclerView) view.findViewById(R.id.indexRcv);
        hushenRecycler = (RecyclerView) view.findViewById(R.id.hushenRcv);
        gzRecycler = (RecyclerView) view.findViewById(R.id.gzRcv);
        hkRecycler = (RecyclerView) view.findViewById(R.id.hkRcv);
        hgtRecycler = (RecyclerView) view.findViewById(R.id.hgtRcv);
        globalRecycler = (RecyclerView) view.findViewById(R.id.globalRcv);

        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Building the data source is what fills the static lists; without this step every getter
        // below returns an empty list and each section shows no entries.
        dataSource = new MoreDataSource();
        indexAdapter = new MoreItemAdapter(MoreDataSource.getIndexList());
        bindAdapter(indexAdapter, indexRecycler);
        hushenAdapter = new MoreItemAdapter(MoreDataSource.getHushenList());
        bindAdapter(hushenAdapter, hushenRecycler);
        gzAdapter = new MoreItemAdapter(MoreDataSource.getGzList());
        bindAdapter(gzAdapter, gzRecycler);
        hkAdapter = new MoreItemAdapter(MoreDataSource.getHkList());
        bindAdapter(hkAdapter, hkRecycler);
        hgtAdapter = new MoreItemAdapter(MoreDataSource.getHgtList());
        bindAdapter(hgtAdapter, hgtRecycler);
        globalAdapter = new MoreItemAdapter(MoreDataSource.getGlobalList());
        bindAdapter(globalAdapter, globalRecycler);
    }

    private void bindAdapter(MoreItemAdapter adapter, RecyclerView recycler) {
        // Rows are bound during layout rather than inside setAdapter, so assigning clickListener
        // right after setAdapter still reaches onBindViewHolder.
        recycler.setAdapter(adapter);
        adapter.clickListener = listener;
        recycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Each call adds a new divider decoration, so this runs once per recycler each time the
        // view is created.
        GridDividerDecoration divider = new GridDividerDecoration(getActivity());
        recycler.addItemDecoration(divider);
    }

    @Override
    public final Context getContext() {
        return getActivity();
    }
}
