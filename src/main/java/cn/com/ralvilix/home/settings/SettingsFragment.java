/*
 * Main settings screen with four RecyclerView lists, each filled from one SettingGroups array
 * through its own SettingAdapter. The lists are built in onViewCreated, after onCreateView has
 * stored the container they are looked up in. onResume rebinds them so that every holder rereads
 * its value. Row taps go to the host context, which onAttach requires to implement
 * SelectionListener.
 */
package cn.com.ralvilix.home.settings;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;

public final class SettingsFragment extends Fragment {
    private SelectionListener listener;
    private LinearLayout container;

    /**
     * The items are assigned after setAdapter, so the notifyDataSetChanged call is what makes the
     * adapter show them.
     */
    private void setupList(int id, SettingType[] items) {
        RecyclerView list = (RecyclerView) container.findViewById(id);
        SettingAdapter adapter = new SettingAdapter(listener);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        list.addItemDecoration(new ThinDividerDecoration(getContext()));
        adapter.settingItems = items;
        adapter.notifyDataSetChanged();
    }

    /**
     * If the list has no adapter, nothing is refreshed. Otherwise every row is rebound, which
     * calls each holder's update().
     */
    private void refreshList(int id) {
        SettingAdapter adapter = (SettingAdapter) ((RecyclerView) container.findViewById(id)).getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SelectionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnSettingClick");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.setting_main_fragment, viewGroup, false);
        this.container = (LinearLayout) root.findViewById(R.id.back);
        return root;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinds all four lists so that values changed elsewhere show when this screen resumes.
        refreshList(R.id.hqList);
        refreshList(R.id.stationList);
        refreshList(R.id.infoList);
        refreshList(R.id.versionList);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setupList(R.id.hqList, SettingGroups.refreshGroup);
        setupList(R.id.stationList, SettingGroups.websiteGroup);
        setupList(R.id.infoList, SettingGroups.generalGroup);
        setupList(R.id.versionList, SettingGroups.aboutGroup);
    }
}
