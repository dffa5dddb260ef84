/*
 * Feeds a RecyclerView with one row per quote from a QuoteListener, plus one tip row at the end.
 * Stock rows show name, exchange-prefixed code, last price and change, an optional margin tag
 * looked up in the signals map, and a button that adds the stock to the "default" watchlist. Each
 * StockViewHolder keeps the code, name and exchange id it last bound, and its click handler uses
 * them to add the entry. The tip row's text comes from TipManager.
 */
package cn.com.ralvilix.bbi;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.quote.QuoteListener;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;
import java.util.Map;

public final class StockListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final QuoteListener stocks;
    /**
     * Margin signals keyed by code, a dot and the exchange id; the values "1" and "2" choose the
     * two tag styles, and anything else hides the tag.
     */
    private final Map<String, String> signals;

    public StockListAdapter(final QuoteListener stocks, final Map<String, String> signals) {
        this.stocks = stocks;
        this.signals = signals;
    }

    /**
     * onBindViewHolder writes code, exchangeId and name before attaching this holder as click
     * listener, so onClick acts on the row bound last.
     */
    public static final class StockViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        String code;
        int exchangeId;
        String name;
        final TextView marginTag;
        final TextView nameView;
        final TextView codeView;
        final TextView priceView;
        final TextView changeView;
        final ImageView addButton;

        public StockViewHolder(View view) {
            super(view);
            marginTag = (TextView) view.findViewById(R.id.rzrq);
            nameView = (TextView) view.findViewById(R.id.name);
            codeView = (TextView) view.findViewById(R.id.code);
            priceView = (TextView) view.findViewById(R.id.price);
            changeView = (TextView) view.findViewById(R.id.zhd);
            addButton = (ImageView) view.findViewById(R.id.zx);
        }

        @Override
        public final void onClick(View v) {
            // Adds to the "default" list and switches to the checked icon; the listener stays
            // attached until the next bind.
            WatchlistManager.getInstance().addEntry("default", code, name, exchangeId);
            addButton.setImageResource(R.drawable.check_btn_select);
        }
    }

    /**
     * Holds the footer tip; its text is read once, when the holder is created, not on each bind.
     */
    public static final class TipViewHolder extends RecyclerView.ViewHolder {
        private TextView tipView;

        public TipViewHolder(View view) {
            super(view);
            tipView = (TextView) view.findViewById(R.id.listTip);
            final TipInfo tipInfo = TipManager.getTip(TipKey.DKB_STKLIST_TIPS);
            // With no tip stored, the text from the layout is kept.
            if (tipInfo != null) {
                tipView.setText(tipInfo.content);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder result;
        switch (viewType) {
            // getItemViewType returns 1 only for the last position, so exactly one tip holder is
            // needed per list.
            case 1:
                final View tipView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbi_stock_list_tip, parent, false);
                result = new TipViewHolder(tipView);
                break;
            default:
                final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bbi_stock_list_item, parent, false);
                result = new StockViewHolder(view);
        }
        return result;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder v, int position) {
        if (v instanceof StockViewHolder) {
            final StockViewHolder holder = (StockViewHolder) v;
            // Tip holders fail the instanceof check, so position here is always below
            // stocks.getCount().
            final EnumMap<StockField, Object> row = stocks.getRowFields(position);
            final Map<String, String> signalsMap = this.signals;
            // When the row is null, nothing is rebound and the holder keeps its previous views and
            // fields.
            if (row != null) {
                holder.code = String.valueOf(row.get(StockField.CODE));
                final Object objExch = row.get(StockField.EXCHID);
                // A missing or non-Integer exchange id becomes 0, which gets no SZ/SH prefix and a
                // signals key ending in ".0".
                holder.exchangeId = (objExch instanceof Integer) ? (Integer) objExch : 0;
                holder.name = String.valueOf(row.get(StockField.NAME));
                // For code 000001 on exchange 1 the key is "000001.1".
                final String rz = signalsMap.get(holder.code + "." + holder.exchangeId);
                if (rz != null) {
                    switch (rz) {
                        case "1":
                            holder.marginTag.setBackgroundResource(R.drawable.bbi_relevant_rz_bg);
                            holder.marginTag.setText("融资");
                            holder.marginTag.setVisibility(View.VISIBLE);
                            break;
                        case "2":
                            holder.marginTag.setBackgroundResource(R.drawable.bbi_relevant_rq_bg);
                            holder.marginTag.setText("融券");
                            holder.marginTag.setVisibility(View.VISIBLE);
                            break;
                        default:
                            // INVISIBLE rather than GONE keeps the tag's space in the layout.
                            holder.marginTag.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.marginTag.setVisibility(View.INVISIBLE);
                }
                    holder.nameView.setText(holder.name);
                    final String exchangeIdLabel;
                    // Exchange 1 is labeled SZ and 2 is labeled SH; other ids show the bare code.
                    switch (holder.exchangeId) {
                        case 1:
                            exchangeIdLabel = "SZ";
                            break;
                        case 2:
                            exchangeIdLabel = "SH";
                            break;
                        default:
                            exchangeIdLabel = "";
                    }
                    holder.codeView.setText(exchangeIdLabel + holder.code);
                    holder.priceView.setText(ValueFormatter.formatCell(row, StockField.ZJCJ));
                    CharSequence zhd = ValueFormatter.formatCell(row, StockField.ZHD);
                    CharSequence zdf = ValueFormatter.formatCell(row, StockField.ZDF);
                    // A ZHD cell of "0.12" and a ZDF cell of "1.05" render as "0.12(1.05)".
                    holder.changeView.setText(zhd + "(" + zdf + ")");
                    // Price and change are both colored from the ZHD field, so the two always
                    // share one color.
                    holder.priceView.setTextColor(ValueFormatter.colorOf(row, StockField.ZHD));
                    holder.changeView.setTextColor(ValueFormatter.colorOf(row, StockField.ZHD));
                    // A true result is treated as the stock already being listed: the checked icon
                    // is shown and clicks are removed; otherwise the plus icon gets this holder as
                    // listener and the row map as its tag.
                    if (WatchlistManager.getInstance().renameEntry("default", holder.code, holder.name, holder.exchangeId)) {
                        holder.addButton.setImageResource(R.drawable.check_btn_select);
                        holder.addButton.setTag(null);
                        holder.addButton.setOnClickListener(null);
                    } else {
                        holder.addButton.setImageResource(R.drawable.plus_gold2);
                        holder.addButton.setTag(row);
                        holder.addButton.setOnClickListener(holder);
                    }
            }
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // With 5 quotes, getItemCount is 6 and position 5 is the tip row.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public final int getItemCount() {
        // The extra slot is the tip row, present even when there are no quotes.
        return stocks.getCount() + 1;
    }
}
