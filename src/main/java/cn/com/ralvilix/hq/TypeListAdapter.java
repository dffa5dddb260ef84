/*
 * Supplies one row per IndicatorType constant, in declaration order, for choosing an indicator.
 * The row whose type equals AppConfig's selectedType is highlighted, and if that type isNotVolume
 * its settings label becomes clickable. A click goes through a DebouncedClickListener that reads
 * the type from the label's tag and reports it to OnTypeSelectedListener.
 */
package cn.com.ralvilix.hq;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class TypeListAdapter extends BaseAdapter {

    /**
     * A single listener serves all rows because the IndicatorType is read from the clicked view's
     * tag, which getView sets on each settings label.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void dispatchClick(View v) {
            listener.onTypeSelected((IndicatorType)v.getTag());
        }
    };
    private OnTypeSelectedListener listener;

    public TypeListAdapter(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public final int getCount() {
        return IndicatorType.values().length;
    }

    @Override
    public final Object getItem(int position) {
        return IndicatorType.values()[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final IndicatorType type = (IndicatorType) getItem(position);
        // Rows are inflated only when no recycled view is supplied; a reused view keeps its
        // previous state, so the steps below reset visibility, colours and the click listener on
        // every call.
        if (convertView == null){
            LayoutInflater factory = LayoutInflater.from(parent.getContext());
            convertView = factory.inflate(R.layout.kline_list_item, parent,
                    false);
        }

        TextView tv_set = (TextView) convertView.findViewById(R.id.set);
        // Volume-type rows hide the settings label entirely, so those rows never offer settings.
        if (type.isNotVolume()){
            tv_set.setVisibility(View.VISIBLE);
            tv_set.setTag(type);
        } else {
            tv_set.setVisibility(View.GONE);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.name);
        tv_name.setText(type.mName);

        View view_select = convertView.findViewById(R.id.select);
        // Only the selected row's label gets the click listener. Non-selected rows have it
        // cleared, so a recycled view cannot keep a listener from a row that was selected before.
        if (AppConfig.getInstance().selectedType == type){

            tv_name.setTextColor(ResUtil.getAttrColor(parent.getContext(), R.attr.global_text_color_primary2));
            view_select.setVisibility(View.VISIBLE);
            view_select.setSelected(true);
            tv_set.setTextColor(tv_set.getResources().getColor(R.color.blackgold_background_gold));
            if (type.isNotVolume()){
                tv_set.setOnClickListener(clickListener);
            }
        } else {
            tv_name.setTextColor(ResUtil.getAttrColor(parent.getContext(), R.attr.global_text_color_primary));
            view_select.setVisibility(View.GONE);
            view_select.setSelected(false);
            tv_set.setTextColor(tv_set.getResources().getColor(R.color.blackgold_text_gray));
            tv_set.setOnClickListener(null);
        }
        return convertView;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(IndicatorType type);
    }
}
