/*
 * Supplies two fixed rows for the price color convention: position 0 shows red_grenn with red_up,
 * and position 1 shows green_red with green_up. The selection marker follows
 * AppConfig.getHqRedGreenFlag(): row 0 when it is true and row 1 when it is false, so exactly one
 * row is marked. Each row's tag holds its position for the click listener.
 */
package cn.com.ralvilix.home.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.home.R;

public class RedGreenAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    public RedGreenAdapter(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public final Object getItem(final int position) {
        // Rows carry no data object; the click listener reads the view tag instead.
        return null;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView,
                              final ViewGroup parent) {
        View itemView = convertView;
        if (itemView == null) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(R.layout.red_green_list_item, parent, false);
            itemView.setTag(position);
            itemView.setOnClickListener(clickListener);
        }

        final ImageView image = itemView.findViewById(R.id.color);
        final TextView textView = itemView.findViewById(R.id.text);
        final View select = itemView.findViewById(R.id.select);
        // Each branch sets the text, image and marker every time, so a recycled row shows the
        // content for its current position.
        if (position == 0) {
            textView.setText(parent.getResources().getString(R.string.red_grenn));
            image.setImageResource(R.drawable.red_up);
            if (AppConfig.getHqRedGreenFlag()) {
                select.setVisibility(View.VISIBLE);
            } else {
                select.setVisibility(View.GONE);
            }
        } else {
            textView.setText(parent.getResources().getString(R.string.green_red));
            image.setImageResource(R.drawable.green_up);
            if (AppConfig.getHqRedGreenFlag()) {
                select.setVisibility(View.GONE);
            } else {
                select.setVisibility(View.VISIBLE);
            }
        }
        return itemView;
    }
}
