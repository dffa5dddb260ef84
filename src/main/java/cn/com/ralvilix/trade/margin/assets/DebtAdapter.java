/*
 * Lists debt records in a RecyclerView, one row per field map; tapping a row's top area toggles
 * its back panel. The owning fragment sets items and expanded directly and must keep them the same
 * length, because binding and clicks index expanded by row position. Button clicks read the row's
 * map and call RzrqAssetsListener, and the first two buttons trigger different actions depending
 * on the DebtType. Expanding a row also passes the row view to the OnScrollListener.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.MarketLabels;

import java.util.EnumMap;
import java.util.List;

public final class DebtAdapter extends RecyclerView.Adapter {
    List<EnumMap<FieldKey, Object>> items; // getItemCount()的依赖数据
    boolean[] expanded; // 与items等长
    RzrqAssetsListener listener;
    DebtType type;
    OnScrollListener scrollListener;

    /**
     * The type is read both when binding and when each holder is built, so it must not change once
     * the adapter is in use.
     */
    public DebtAdapter(RzrqAssetsListener listener, DebtType debtType, OnScrollListener scrollListener) {
        this.listener = listener;
        this.type = debtType;
        this.scrollListener = scrollListener;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        DebtViewHolder debtViewHolder = (DebtViewHolder) holder;
        // Saves the bound position for onClick; it is rewritten on every rebind as holders are
        // recycled.
        debtViewHolder.position = i;

        EnumMap<FieldKey, Object> enumMap = items.get(i);
        DebtViewHolder.bindText(debtViewHolder.nameView, enumMap, FieldKey.NAME);
        DebtViewHolder.bindText(debtViewHolder.codeView, enumMap, FieldKey.CODE);
        DebtViewHolder.bindText(debtViewHolder.timeView, enumMap, FieldKey.ENDDATE1);
        // The amount column reads FUNDREMAIN for RZ and STKREMAIN for any other type.
        if (type == DebtType.RZ) {
            DebtViewHolder.bindText(debtViewHolder.amountView, enumMap, FieldKey.FUNDREMAIN);
        } else {
            DebtViewHolder.bindText(debtViewHolder.amountView, enumMap, FieldKey.STKREMAIN);
        }

        Object exchId = enumMap.get(FieldKey.MARKET);
        // The market mark is skipped when the record has no MARKET value or the row layout has no
        // hs view.
        if (exchId != null && debtViewHolder.hsView != null) {
            MarketLabels.setMarketMark(debtViewHolder.hsView, exchId.toString());
        }

        // Visibility is set from expanded on every bind, because a recycled holder may still show
        // another row's panel state.
        if (expanded[i]) {
            debtViewHolder.backView.setVisibility(View.VISIBLE);
        } else {
            debtViewHolder.backView.setVisibility(View.GONE);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.rzrq_my_assets_debt_item,
                                viewGroup, false);
        return new DebtViewHolder(view);
    }

    @Override
    public final int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * One row, with four action buttons and a top area that toggles backView; this holder handles
     * the clicks of all five.
     */
    public final class DebtViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView codeView;
        TextView timeView;
        TextView amountView;
        TextView hsView;

        private TextView firstButton;
        private TextView secondButton;
        private TextView hqButton;
        private TextView detailButton;

        private View topView;
        View backView;

        int position;

        public DebtViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            codeView = (TextView) view.findViewById(R.id.code);
            amountView = (TextView) view.findViewById(R.id.amount);
            timeView = (TextView) view.findViewById(R.id.time);
            hsView = (TextView) view.findViewById(R.id.hs);
            firstButton = (TextView) view.findViewById(R.id.btn1);
            secondButton = (TextView) view.findViewById(R.id.btn2);
            hqButton = (TextView) view.findViewById(R.id.ckhq);
            detailButton = (TextView) view.findViewById(R.id.hymx);

            firstButton.setOnClickListener(this);
            secondButton.setOnClickListener(this);
            hqButton.setOnClickListener(this);
            detailButton.setOnClickListener(this);

            backView = view.findViewById(R.id.back);
            topView = view.findViewById(R.id.top);
            topView.setOnClickListener(this);

            // For RQ the first two buttons get other labels, matching the different actions
            // onClick sends for that type.
            if (type == DebtType.RQ) {
                Context context = view.getContext();
                firstButton.setText(context.getString(R.string.rzrq_mqhq));
                secondButton.setText(context.getString(R.string.rzrq_xqhq));
            }
        }

        /**
         * Writes the value's string form, or "--" when the map or the value is null.
         */
        static void bindText(
                TextView textView, EnumMap<FieldKey, Object> map, FieldKey fieldKey) {
            if (map == null) {
                textView.setText("--");
            } else {
                Object text = map.get(fieldKey);
                if (text == null) {
                    textView.setText("--");
                } else {
                    textView.setText(text.toString());
                }
            }
        }

        /**
         * Works like bindText but returns null instead of "--", so callers can tell when a field
         * is missing.
         */
        private static String getText(EnumMap<FieldKey, Object> map, FieldKey fieldKey) {
            if (map == null) {
                return null;
            } else {
                Object text = map.get(fieldKey);
                return text == null ? null : text.toString();
            }
        }

        @Override
        public final void onClick(View view) {
            // A row with no data or no CODE ignores every click, including the expand toggle.
            EnumMap<FieldKey, Object> data = items.get(position);
            if (data == null) {
                return;
            }

            Object code = data.get(FieldKey.CODE);
            if (code == null) {
                return;
            }

            // Example: on an RZ row firstButton calls onMarginSell with the code; on an RQ row it
            // calls onRepayStock.
            if (view.equals(firstButton)) {
                if (type == DebtType.RZ) {
                    listener.onMarginSell(code.toString());
                } else {
                    listener.onRepayStock(code.toString());
                }
                return;
            }

            if (view.equals(secondButton)) {
                if (type == DebtType.RZ) {
                    // Unlike the other actions, this call passes no code.
                    listener.onCloseAssets();
                } else {
                    listener.onRepayCash(code.toString());
                }
                return;
            }

            if (view.equals(hqButton)) {
                StockItem stockItem = new StockItem();
                stockItem.code = code.toString();
                stockItem.extra = getText(data, FieldKey.SECUID);
                stockItem.name = getText(data, FieldKey.NAME);

                // EXCHID and CLASSID are parsed as integers; a value that fails to parse leaves
                // marketId or typeId unset by this code.
                String exchId = getText(data, FieldKey.EXCHID);
                if (exchId != null) {
                    try {
                        stockItem.marketId = Integer.parseInt(exchId);
                    } catch (NumberFormatException ignored) {
                    }
                }

                String classId = getText(data, FieldKey.CLASSID);
                if (classId != null) {
                    try {
                        stockItem.typeId = Integer.parseInt(classId);
                    } catch (NumberFormatException ignored) {
                    }
                }

                listener.onQuoteSelected(stockItem);
                return;
            }

            if (view.equals(detailButton)) {
                // POSTSTR is passed on as it is, which is null when the field is absent.
                String postStr = getText(data, FieldKey.POSTSTR);
                listener.onMarginBuy(postStr);
                return;
            }

            if (view.equals(topView)) {
                // The flag changes in expanded as well as on the view, so a later rebind keeps the
                // same state.
                expanded[position] = !expanded[position];
                if (expanded[position]) {
                    backView.setVisibility(View.VISIBLE);
                    // Only expanding asks for a scroll, so the opened panel can be brought into
                    // view; collapsing leaves the scroll position as it is.
                    scrollListener.onScroll(itemView);
                } else {
                    backView.setVisibility(View.GONE);
                }
            }
        }
    }
}
