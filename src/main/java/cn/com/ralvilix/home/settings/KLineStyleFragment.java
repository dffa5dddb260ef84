/*
 * Lets the user pick a candle style from a two-row list. KLineStyleAdapter builds the rows with
 * this fragment as their click listener, and a click saves the choice and closes the hosting
 * activity.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.f.f.cache.CandleStyle;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.indicator.IndicatorConfig;
import cn.com.ralvilix.home.R;

public class KLineStyleFragment extends Fragment implements View.OnClickListener {
    @Override
    public final View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.kline_style_setting_fragment, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(new KLineStyleAdapter(this));
    }

    @Override
    public final void onClick(View view) {
        final IndicatorConfig settings = AppConfig.getIndicatorConfig();
        // The tag is the row position set by KLineStyleAdapter: 0 means SOLID and any other value
        // means HOLLOW.
        final int tag = (int) view.getTag();
        if (tag == 0) {
            settings.candleStyle = CandleStyle.SOLID;
        } else {
            settings.candleStyle = CandleStyle.HOLLOW;
        }
        AppConfig.saveIndicatorConfig();
        // The choice is saved before finish, so whichever screen resumes next reads the new value.
        getActivity().finish();
    }
}
