/*
 * Shows the default-menu choices in a list. When a row is tapped, it stores that row's StartMenu
 * as the current one and closes the host activity.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.indicator.StartMenu;

public final class DefaultMenuFragment extends Fragment implements View.OnClickListener {

    @Override
    public final void onClick(final View view) {
        // DefaultMenuAdapter sets the tag on every bind, so it names the menu the tapped row is
        // showing.
        final StartMenu type = (StartMenu)view.getTag();
        StartMenu.setCurrent(type);
        getActivity().finish();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.default_menu_fragment, container, false);
        final ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(new DefaultMenuAdapter(this));
        return view;
    }
}
