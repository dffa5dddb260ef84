/*
 * Lists the five start menus the user can choose as the default, marking the one
 * StartMenu.getCurrent() returns with a visible select view and a different text color. Each row
 * carries its StartMenu as the view tag. The single click listener passed in reads that tag to
 * learn which menu was chosen.
 */
package cn.com.ralvilix.home.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.indicator.StartMenu;
import cn.com.ralvilix.util.ResUtil;

public final class DefaultMenuAdapter extends BaseAdapter {

    private View.OnClickListener clickListener;

    /**
     * Fixed display order of the choices. getCount, getItem and getView all index into this array,
     * and the position also serves as the item id.
     */
    private StartMenu[] menuItems = {
        StartMenu.MENU_FIRSTPAGE,
        StartMenu.MENU_ZXG,
        StartMenu.MENU_POSITION,
        StartMenu.MENU_HQ,
        StartMenu.MENU_TRADE
    };

    public DefaultMenuAdapter(final View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final int getCount() {
        return menuItems.length;
    }

    @Override
    public final Object getItem(final int position) {
        return menuItems[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        if(convertView == null) {
            final LayoutInflater vi = LayoutInflater.from(parent.getContext());
            view = vi.inflate(R.layout.default_menu_item, parent, false);
            // The listener is attached only when a row is inflated; recycled rows keep it, and the
            // tag set below tells it which menu the row now holds.
            view.setOnClickListener(clickListener);
        }
        // Set on every bind, so a recycled row saves the menu it now shows.
        view.setTag(menuItems[position]);
        final TextView textView = (TextView)view.findViewById(R.id.text);
        final View selectView = view.findViewById(R.id.select);

        switch (menuItems[position]) {
            case MENU_FIRSTPAGE:
                textView.setText(R.string.default_menu_firstpage);
                break;
            case MENU_ZXG:
                textView.setText(R.string.default_menu_zxg);
                break;
            case MENU_POSITION:
                textView.setText(R.string.default_menu_position);
                break;
            case MENU_HQ:
                textView.setText(R.string.default_menu_hq);
                break;
            case MENU_TRADE:
                textView.setText(R.string.default_menu_trade);
                break;
            // A menu without a case here keeps the text from the row's earlier use, because no
            // label is set.
            default:
        }
        // Both branches set the visibility and the color, so a recycled row that was selected
        // before is reset.
        if (menuItems[position].equals(StartMenu.getCurrent())) {
            selectView.setVisibility(View.VISIBLE);
            textView.setTextColor(ResUtil.getAttrColor(view.getContext(), R.attr.global_text_color_primary2));
        } else {
            selectView.setVisibility(View.GONE);
            textView.setTextColor(ResUtil.getAttrColor(view.getContext(),R.attr.global_text_color_primary));
        }
        return view;
    }
}
