/*
 * Portrait list of indicator types. The host activity must implement KTecSettingListener, and the
 * list is backed by a TypeListAdapter that reports its selections back here. A row click stores
 * that type as the selected one in the shared settings, saves it and redraws the list. Adapter
 * selections are forwarded unchanged to the host.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.hq.TypeListAdapter;
import cn.com.ralvilix.indicator.AppConfig;

public final class PortraitSettingFragment extends Fragment implements AdapterView.OnItemClickListener, TypeListAdapter.OnTypeSelectedListener {
    public interface KTecSettingListener {
        void onSettingChanged(IndicatorType indicatorType);
    }

    private KTecSettingListener listener;
    private BaseAdapter adapter;

    @Override
    public void onAttach(Context context) {
        // A host that does not implement the listener fails here, with a ClassCastException naming
        // the host, rather than later when a selection is forwarded.
        super.onAttach(context);
        try {
            listener = (KTecSettingListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement KTecSettingListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ktec_setting_portrait_fragment, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item becomes AppConfig's selectedType and is saved at once;
        // notifyDataSetChanged then makes the rows redraw.
        IndicatorType item = (IndicatorType) adapter.getItem(position);
        AppConfig.getSettings().selectedType = item;
        AppConfig.save();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) view.findViewById(R.id.list);
        // The adapter gets this fragment as its listener, so its selections arrive in
        // onTypeSelected. The adapter field is set only here, so clicks rely on the view having
        // been created.
        TypeListAdapter typeAdapter = new TypeListAdapter(this);
        list.setAdapter(typeAdapter);
        list.setOnItemClickListener(this);
        adapter = typeAdapter;
    }

    @Override
    public void onTypeSelected(IndicatorType type) {
        // listener is assigned in onAttach, so this relies on the fragment being attached to its
        // host.
        listener.onSettingChanged(type);
    }
}
