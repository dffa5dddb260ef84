/*
 * Shows a list of QueryField label/value pairs in two columns and reports its title to the hosting
 * Activity. newInstance packs three things into the arguments Bundle: the list, a '|'-separated
 * string of field names to hide, and the title; onCreate reads them back. onCreateView builds the
 * RecyclerView with a fresh DualListAdapter, and onViewCreated hands the data to it. Each onResume
 * passes the title to the host's onTitleChanged.
 */
package cn.com.ralvilix.trade.query;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.jl.R;

import java.util.ArrayList;

/**
 * 双列式列表展示
 */

public final class DualColumnFragment extends TradeBaseFragment {

    protected LinearLayout rootLayout;
    protected RecyclerView recyclerView;
    protected DualListAdapter adapter;

    /**
     * 用于获取title以回调已更改布局
     */
    private String title;

    private ArrayList<QueryField> data;
    private String unlistFields;
    private DualColumnListener listener;
    /**
     * The keys written here must match those read in onCreate; the list goes in through
     * putSerializable.
     */
    public static DualColumnFragment newInstance(LoginType loginType, ArrayList<QueryField> data, String unlistFields, String title) {

        final DualColumnFragment fragment = new DualColumnFragment();
        final Bundle arguments = new Bundle();
        arguments.putSerializable("loginType", loginType);
        arguments.putSerializable("data", data);
        arguments.putString("unlist", unlistFields);
        arguments.putString("title", title);

        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Implemented by the host Activity, which receives the title each time this fragment resumes.
     */
    public interface DualColumnListener {
        void onTitleChanged(String title);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        //parent Activity必须实现DualColumnListener
        try {
            // A host that does not implement DualColumnListener makes the attach fail with a
            // ClassCastException whose message carries the host's toString.
            listener = (DualColumnListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DualColumnFragmentListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if(arguments != null) {
            // This is an unchecked cast of what newInstance stored. If there are no arguments,
            // data, unlistFields and title all stay null, and the adapter then shows no rows.
            data = (ArrayList<QueryField>)arguments.getSerializable("data");
            unlistFields = arguments.getString("unlist");
            title = arguments.getString("title");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.trade_rclv_fragment, container, false);

        recyclerView = (RecyclerView) rootLayout.findViewById(R.id.rcvView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ThinDividerDecoration(getActivity()));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Creates a new adapter each time the view is created, so a recreated view gets its data
        // again through onViewCreated.
        adapter = new DualListAdapter();
        recyclerView.setAdapter(adapter);

        return rootLayout;
    }

    @Override
    public final void onResume() {
        super.onResume();
        if(listener != null) {
            // Repeated on every resume, so the host shows this title again whenever the fragment
            // becomes active.
            listener.onTitleChanged(title);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has assigned adapter, which this call needs.
        adapter.setData(data, unlistFields);
    }
}
