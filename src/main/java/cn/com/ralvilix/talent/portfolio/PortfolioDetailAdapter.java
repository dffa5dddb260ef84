/*
 * Shows a portfolio's holdings as a RecyclerView list: a title row, a column header row, one row
 * per HoldingPosition and a closing total-weight row. setPositions replaces the data and rebinds
 * everything. getItemCount and getItemViewType derive the row layout from the list size,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it, shifting
 * positions by two to index the list. A click on a holding row hands the whole list and the
 * clicked index to the ListCallback given at construction.
 */
package cn.com.ralvilix.talent.portfolio;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.talent.ListCallback;
import cn.com.ralvilix.talent.consultant.EmptyViewHolder;
import cn.com.ralvilix.talent.consultant.NameViewHolder;
import cn.com.ralvilix.talent.focus.HoldingPosition;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.util.ValueFormatter;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class PortfolioDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference. When it is null or empty, the adapter shows no rows at all, not even the
     * title.
     */
    ArrayList<HoldingPosition> items;
    /**
     * Percentage text without the sign; TotalWeightViewHolder appends "%".
     */
    String totalWeight;
    ListCallback clickListener;

    public PortfolioDetailAdapter(ListCallback clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Both values are replaced together, and then the whole list is rebound.
     */
    public final void setPositions(ArrayList<HoldingPosition> items, String totalWeight) {
        this.items = items;
        this.totalWeight = totalWeight;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vholder, final int position) {
        // The title row only ever gets a fixed label.
        if (vholder instanceof NameViewHolder) {
            final NameViewHolder holder = (NameViewHolder)vholder;
            NameViewHolder.setName(holder, "组合持仓");
        } else if (vholder instanceof PositionViewHolder) {
            // Rows 0 and 1 are the title and the header, so row 2 maps to items index 0. For
            // example, with three holdings, rows 2 to 4 map to indices 0 to 2.
            final HoldingPosition pos = items.get(position - 2);
            PositionViewHolder holder = (PositionViewHolder) vholder;
            PositionViewHolder.bind(holder, pos);
            // A new listener is set on every bind, so a recycled row reports the position it now
            // shows; the final position is captured here.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    // With no listener, clicks do nothing.
                    if (clickListener != null)
                        clickListener.onItemsLoaded(items, position - 2);
                }
            });
        } else if (vholder instanceof TotalWeightViewHolder) {
            final TotalWeightViewHolder holder = (TotalWeightViewHolder)vholder;
            TotalWeightViewHolder.bind(holder, totalWeight);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type matches no case and returns null.
        RecyclerView.ViewHolder holder = null;
        View v;
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.consultant_listtitle, parent, false);
                holder = new NameViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_position_listtitle, parent, false);
                return new EmptyViewHolder(v);
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_position_list_item, parent, false);
                return new PositionViewHolder(v);
            case 3:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolio_position_totalcw, parent, false);
                holder = new TotalWeightViewHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // Three extra rows wrap the holdings: title, header and total. For example, 4 holdings
        // give 7 rows, while an empty list gives 0, so neither header nor total appears.
        return items == null || items.size() == 0 ? 0 : items.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for the title, 1 for the header, 3 for the last row (items.size() + 2, the
        // total) and 2 for each holding; with 4 holdings, row 6 is the total. This reads
        // items.size(), so it relies on getItemCount returning 0 whenever items is null.
        return position ==0 ? 0 : position == 1 ? 1 : position == items.size() + 2 ? 3 : 2;
    }

    /**
     * Looks up the text views of one holding row once, when the row is created.
     */
    static final class PositionViewHolder extends RecyclerView.ViewHolder {
        private TextView stockNameView;
        private TextView stockCodeView;
        private TextView costPriceView;
        private TextView curPriceView;
        private TextView profitView;
        private TextView numView;
        private TextView weightView;

        PositionViewHolder(View v) {
            super(v);
            stockNameView = (TextView) v.findViewById(R.id.stockNameTv);
            stockCodeView = (TextView) v.findViewById(R.id.stockCodeTv);
            costPriceView = (TextView) v.findViewById(R.id.costPriceTv);
            curPriceView = (TextView) v.findViewById(R.id.curPriceTv);
            profitView = (TextView) v.findViewById(R.id.ykTv);
            numView = (TextView) v.findViewById(R.id.numTv);
            weightView = (TextView) v.findViewById(R.id.cwTv);
        }

        /**
         * costPriceView shows pos.sold and curPriceView shows pos.snowball. The profit text colour
         * comes from ValueFormatter.colorForChangeText applied to the raw rate.
         */
        static void bind(PositionViewHolder holder, HoldingPosition pos) {
            holder.stockNameView.setText(pos.name);
            holder.stockCodeView.setText(pos.code);
            holder.costPriceView.setText(pos.sold);
            holder.curPriceView.setText(pos.snowball);
            // A null rate shows empty text rather than "null%"; for example, "3.5" becomes "3.5%".
            holder.profitView.setText(pos.profitRate == null ? "" : pos.profitRate + "%");
            holder.profitView.setTextColor(ValueFormatter.colorForChangeText(pos.profitRate));
            holder.numView.setText(pos.shares);
            holder.weightView.setText(pos.position == null ? "" : pos.position + "%");
        }
    }

    static final class TotalWeightViewHolder extends RecyclerView.ViewHolder {
        TextView totalWeightView;

        TotalWeightViewHolder(View v) {
            super(v);
            totalWeightView = (TextView) v.findViewById(R.id.totalCWTv);
        }

        static void bind(TotalWeightViewHolder holder, String totalWeight) {
            // A null total still shows the label, with nothing after it.
            String weight = totalWeight == null ? "" : totalWeight + "%";
            holder.totalWeightView.setText("总仓位  " + weight);
        }
    }
}
