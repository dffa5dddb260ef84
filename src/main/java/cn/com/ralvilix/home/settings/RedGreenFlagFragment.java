/*
 * Hosts the two-row RedGreenAdapter list and acts as its click listener: a click stores whether
 * the first row was chosen and closes the activity.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.home.R;

public class RedGreenFlagFragment extends Fragment implements View.OnClickListener {

    private RedGreenAdapter adapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.red_green_flag_fragment, container, false);
        final ListView listView = view.findViewById(R.id.list);
        adapter = new RedGreenAdapter(this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void onClick(View view) {
        final int tag = (int) view.getTag();
        // Tag 0, the first row, stores true and any other tag stores false. This matches
        // RedGreenAdapter, which marks row 0 when the flag is true.
        AppConfig.setHqRedGreenFlag(tag == 0);
        // The flag is set before finish, so the next screen to resume reads the new value.
        getActivity().finish();
    }
}
