/*
 * Shows MoreItem menu entries as grid cells with a category name and an icon, and reports taps as
 * the entry's category. Entries are kept in items2, and the base adapter is given null. As a
 * result getItemCount and binding read items2, getItem returns null, and the base's section-item
 * listener is switched off. Taps go only through clickListener, which MoreFragment sets.
 */
package cn.com.ralvilix.hq.home;

import cn.com.ralvilix.hq.R;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.MarketCategory;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.EnumMap;

public final class MoreItemAdapter extends BaseStockAdapter {


    ArrayList<MoreDataSource.MoreItem> items2;
    OnMoreItemClickListener clickListener;
    public MoreItemAdapter(ArrayList items) {
        // The base gets no stock rows; all cell data comes from items2.
        super(null);
        items2 = items;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MoreItemHolder holderx = (MoreItemHolder)holder;
        final MoreDataSource.MoreItem item = items2.get(position);
        if(item != null){
            if(item.stock != null){
                holderx.nameView.setText(item.stock.name);
            }
            // A textColor or iconRes of 0 falls back to the colors and drawable the holder
            // captured from the layout. This keeps a recycled cell from showing another entry's
            // override.
            if(item.textColor != 0){
                holderx.nameView.setTextColor(item.textColor);
            } else {
                holderx.nameView.setTextColor(holderx.defaultTextColors);
            }

            if(item.iconRes != 0){
                holderx.iconView.setImageResource(item.iconRes);
            } else {
                holderx.iconView.setImageDrawable(holderx.defaultIcon);
            }

            if(clickListener != null){
                // The handler captures this row's item, so a tap reports the category bound to
                // this position.
                holderx.itemView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View v) {
                        clickListener.onMoreItemClick(item.stock);
                    }
                });
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateRow(parent, R.layout.main_more_list_item);
        return new MoreItemHolder(view);
    }

    @Override
    @Deprecated
    public final void setItemListener(OnSectionItemListener listener) {
      return;
    }

    @Override
    public final EnumMap<StockField, Object> getItem(int position) {
        // Always null, because this adapter holds menu entries rather than stock field maps.
        return null;
    }

    @Override
    public final int getItemCount() {
        // A null entry list counts as empty.
        return items2 == null ? 0 : items2.size();
    }

    public interface OnMoreItemClickListener {
        void onMoreItemClick(MarketCategory item);
    }

    public static final class MoreItemHolder extends RecyclerView.ViewHolder {
        TextView nameView ;
        ImageView iconView ;
        ColorStateList defaultTextColors;
        Drawable defaultIcon;

        public MoreItemHolder(View view) {
            super(view);
            nameView= (TextView) view.findViewById(R.id.nameTv);
            iconView = (ImageView) view.findViewById(R.id.iconIv);
            // The defaults are captured from the freshly inflated layout, before any bind changes
            // the view.
            defaultTextColors = nameView.getTextColors();
            defaultIcon = iconView.getDrawable();
        }
    }
}
