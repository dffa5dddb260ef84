/*
 * Binds related-stock rows, held in a SparseArray of field maps, into a RecyclerView showing name,
 * code, last price, change and exchange badges. RelationFragment supplies the data through setData
 * and sets the listener field directly. Each row's click passes its adapter position together with
 * a list of StockItems built from every row, so the listener receives the whole related list and
 * the index that was tapped.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.OnSectionItemListener;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.widget.StockBadgesView;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.ArrayList;
import java.util.EnumMap;

public final class RelationStockAdapter extends RecyclerView.Adapter<RelationStockAdapter.RelationViewHolder> {

    private SparseArray<EnumMap<StockField, Object>> data;
    OnSectionItemListener listener;

    /**
     * Replaces the whole data set and redraws every row; the array reference itself is kept.
     */
    public final void setData(SparseArray<EnumMap<StockField, Object>> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(final RelationViewHolder viewHolder, int position) {
        EnumMap<StockField, Object> item = null;
        // The position is used as the SparseArray key, so rows show the entries keyed 0 to
        // size()-1; a row whose key has no entry is left unbound.
        if (data != null && position < data.size()) {
            item = data.get(position);
        }

        if (item != null) {
            Object value = item.get(StockField.NAME);
            if (value != null)
                viewHolder.nameView.setText(value.toString());
            final Object code = item.get(StockField.CODE);
            if (code != null)
                viewHolder.codeView.setText(code.toString());
            // Price and change text and colours come from ValueFormatter, with the theme's primary
            // text colour as the fallback colour.
            final int defaultColor = ResUtil.getAttrColor(viewHolder.nameView.getContext(), R.attr.global_text_color_primary);
            viewHolder.priceView.setText(ValueFormatter.formatCell(item, StockField.ZJCJ));
            viewHolder.priceView.setTextColor(ValueFormatter.colorFor(item, StockField.ZJCJ, defaultColor));
            viewHolder.changeView.setText(ValueFormatter.formatCell(item, StockField.ZDF));
            viewHolder.changeView.setTextColor(ValueFormatter.colorFor(item, StockField.ZDF, defaultColor));
            if (listener != null) {
                // The list is rebuilt on every bind and captured by this row's click handler; each
                // entry copies NAME and CODE as strings and CLASSID and EXCHID only when they are
                // numbers, leaving other fields at their defaults.
                final ArrayList<StockItem> list = new ArrayList<>();
                int count = getItemCount();
                for (int i = 0; i < count; i++) {
                    EnumMap<StockField, Object> stockFieldData = data.get(i);
                    StockItem stockItem = new StockItem();

                    final Object stockName = stockFieldData.get(StockField.NAME);
                    if (stockName != null)
                        stockItem.name = stockName.toString();
                    final Object stockCode = stockFieldData.get(StockField.CODE);
                    if (stockCode != null)
                        stockItem.code = stockCode.toString();

                    Object typeId = stockFieldData.get(StockField.CLASSID);
                    if (typeId instanceof Number)
                        stockItem.typeId = ((Number) typeId).intValue();
                    Object marketId = stockFieldData.get(StockField.EXCHID);
                    if (marketId instanceof Number)
                        stockItem.marketId = ((Number) marketId).intValue();
                    list.add(stockItem);
                }
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Reads the position at click time instead of capturing the bind-time
                        // position, so the index follows rows that have moved since binding.
                        final int position = viewHolder.getAdapterPosition();
                        listener.onSectionItemSelected(position, list);
                    }
                });
            }

            int marketId;
            // The badge needs both a code and an exchange id; an Integer id is used directly, any
            // other value is parsed from its text, and a non-numeric one makes parseInt throw.
            String codeText = (String) code;
            if (codeText != null && (value = item.get(StockField.EXCHID)) != null) {
                if (value instanceof Integer)
                    marketId = (Integer) value;
                else
                    marketId = Integer.parseInt(value.toString());
                viewHolder.badgesView.updateBadges(codeText, marketId);
                viewHolder.badgesView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final RelationViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater li = LayoutInflater.from(context);
        View v = li.inflate(R.layout.optional_list_item, viewGroup, false);
        return new RelationViewHolder(v);
    }

    @Override
    public final int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Looks up the row's child views once per inflated row; priceView and changeView are the
     * layout's v0 and v1 cells.
     */
    public static final class RelationViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView priceView;
        public TextView changeView;
        public final StockBadgesView badgesView;
        public RelationViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            priceView = (TextView) itemView.findViewById(R.id.v0);
            changeView = (TextView) itemView.findViewById(R.id.v1);
            badgesView = (StockBadgesView) itemView.findViewById(R.id.stockBadges);
        }
    }
}
