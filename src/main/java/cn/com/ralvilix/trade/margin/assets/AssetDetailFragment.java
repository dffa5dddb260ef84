/*
 * Shows a read-only list of label and value text pairs passed in through the fragment arguments.
 * onCreate reads the "desc" and "value" string arrays and builds a dialog helper. onViewCreated
 * then either shows the empty-state view or hands both arrays to a DualListAdapter on the
 * RecyclerView.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.widget.DualListAdapter;

/**
 * 资产详细信息
 */
public final class AssetDetailFragment extends Fragment {

    private DialogApi uiHelper;
    private String[] descriptions;
    private String[] values;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both arrays come from the arguments Bundle, so the code that creates this fragment must
        // store them under "desc" and "value" before onCreate runs.
        descriptions = getArguments().getStringArray("desc");
        values = getArguments().getStringArray("value");
        uiHelper = new DialogManager();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rzrq_zcmx_detail_fragment, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rclView);
        ThinDividerDecoration dividerItemDecoration = new ThinDividerDecoration(getContext());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Only the descriptions array decides emptiness: a null or zero-length array shows the
        // empty view over the fragment's root view, and no adapter is set.
        if (descriptions == null || descriptions.length == 0) {
            uiHelper.showEmpty(getContext(), (ViewGroup) getView(), null);
        } else {
            uiHelper.hideEmpty();
            DualListAdapter adapter = new DualListAdapter();
            recyclerView.setAdapter(adapter);
            adapter.setData(descriptions, values);
        }
    }
}
