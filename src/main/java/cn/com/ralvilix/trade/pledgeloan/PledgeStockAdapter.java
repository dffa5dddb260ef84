/*
 * Binds each PledgeTradeParcel to its PledgeItem, looked up in settings by stkCode, to show name,
 * code, quantity, amount and the box state. The adapter only reads the map. Box clicks pass the
 * stock itself to onSettingToggled, and row taps pass the current adapter position to onItemClick.
 * The list refreshes only when the adapter is notified.
 */
package cn.com.ralvilix.trade.pledgeloan;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.util.ArrayMap;

import cn.com.ralvilix.pledgeloan.PledgeTradeParcel;

/**
 * The pledgeable stocks: a tick selects a stock (when its amount allows), a tap opens its quantity setting.
 */
public final class PledgeStockAdapter extends RecyclerView.Adapter<ListItemRow> {
    public interface ItemClickListener {
        void onItemClick(int position);

        void onSettingToggled(PledgeTradeParcel stock);
    }

    private final PledgeTradeParcel[] stocks;
    private final ArrayMap<String, PledgeItem> settings;
    private final ItemClickListener listener;

    public PledgeStockAdapter(PledgeTradeParcel[] stocks, ArrayMap<String, PledgeItem> settings, ItemClickListener listener) {
        this.stocks = stocks;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public ListItemRow onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListItemRow(parent);
    }

    @Override
    public void onBindViewHolder(final ListItemRow row, int position) {
        final PledgeTradeParcel stock = stocks[position];
        // A stock with no entry in settings shows an empty detail line and an unticked, disabled
        // box.
        PledgeItem item = settings.get(stock.stkCode);
        row.title.setText(stock.secName + " " + stock.stkCode);
        row.detail.setText(item == null ? "" : "质押数量 " + item.qty + "  可借金额 " + item.amount);
        row.check.setOnClickListener(null);
        // Checked and selectable are separate flags, so a ticked item can still show a disabled
        // box.
        row.check.setChecked(item != null && item.checked);
        row.check.setEnabled(item != null && item.selectable);
        // On a click the CheckBox toggles its own tick first; after that, the box matches settings
        // only once the row is bound again.
        row.check.setOnClickListener(v -> listener.onSettingToggled(stock));
        // The position is read when the tap happens, not captured at bind time, so it stays
        // correct after items move.
        row.itemView.setOnClickListener(v -> listener.onItemClick(row.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return stocks == null ? 0 : stocks.length;
    }
}
