/*
 * ListView adapter over a fixed String array. It draws each row's text and shows a select marker
 * on the one row whose position equals selectedIndex. Callers move the marker with
 * setSelectedIndex, which redraws the list.
 */
package cn.com.ralvilix.trade.pref;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.trade.R;

public final class PriceCheckAdapter extends BaseAdapter{

    private String[] items;

    /**
     * Starts at 0. A value such as -1 matches no position, so no row is marked.
     */
    private int selectedIndex;

    public PriceCheckAdapter(String[] items){
        this.items = items;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty list.
        return items==null?0:items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled, so the marker and text color are set on every call to overwrite the
        // previous row's state.
        if (view == null)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.check_array_item, viewGroup, false);
        TextView textView = (TextView)view.findViewById(R.id.text);
        View select = view.findViewById(R.id.select);
        textView.setText(this.items[i]);
        if (i == this.selectedIndex){
            select.setVisibility(View.VISIBLE);
            textView.setTextColor(ResUtil.getAttrColor(view.getContext(), R.attr.global_text_color_primary2));
        }else {
            select.setVisibility(View.GONE);
            textView.setTextColor(ResUtil.getAttrColor(view.getContext(), R.attr.global_text_color_primary));
        }
        return view;
    }
}
