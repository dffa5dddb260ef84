/*
 * Shows the refresh-rate list; when a row is tapped, it saves that row's rate and closes the
 * hosting activity. The fragment itself is the row click listener that it hands to
 * RefreshRateAdapter.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.indicator.AppConfig;

public final class RefreshRateFragment extends Fragment implements View.OnClickListener {
    private RefreshRateAdapter adapter;

    @Override
    public final void onClick(View view) {
        // The tag is the boxed Integer set in RefreshRateAdapter.getView. The activity is finished
        // right after the rate is saved, so there is no confirm step.
        AppConfig.setHqRefreshRate((Integer) view.getTag());
        getActivity().finish();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.refresh_rate_fragment, viewGroup, false);
        ListView listView = (ListView) root.findViewById(R.id.list);
        // A new adapter is made on every view creation. It reads the saved rate at bind time, so
        // the mark always follows the stored value.
        this.adapter = new RefreshRateAdapter(this);
        listView.setAdapter(this.adapter);
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }
}
