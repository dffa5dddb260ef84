/*
 * Turns each record, a map from FieldKey to value, into one row of a list. LszqAdapter gives
 * MapListAdapter the row layout and a view holder; LszqViewHolder looks up the row's text views
 * once and fills them in bind. Plain fields go through setTextOrDash, the account id is masked
 * with TextFormatter, and the market value is drawn as a mark by MarketLabels.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.util.MarketLabels;
import cn.com.ralvilix.util.TextFormatter;

import java.util.EnumMap;

public final class LszqAdapter extends MapListAdapter {
    @Override
    protected final MapItemViewHolder createViewHolder(View itemView) {
        return new LszqViewHolder(itemView);
    }

    @Override
    protected final View inflateItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_newstock_lszq_item, parent, false);
    }

    /**
     * Keeps the row's views so that bind only sets text and visibility and does no lookups.
     */
    protected final class LszqViewHolder extends MapItemViewHolder {
        private TextView timeView;
        private TextView secuIdView;
        private TextView nameView;
        private TextView codeView;
        private TextView marketView;
        private TextView priceView;
        private TextView qtyView;

        /**
         * Each id must exist in trade_newstock_lszq_item, since findViewById returns null for a
         * missing id and bind would then fail on that view.
         */
        public LszqViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            secuIdView = (TextView) itemView.findViewById(R.id.secuId);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            marketView = (TextView) itemView.findViewById(R.id.hs);
            priceView = (TextView) itemView.findViewById(R.id.cjjg);
            qtyView = (TextView) itemView.findViewById(R.id.zqsl);
        }

        @Override
        public final void bind(EnumMap<FieldKey, Object> recordItem) {
            // These five keys are read as they are, and any null value is left to setTextOrDash.
            setTextOrDash(recordItem, FieldKey.MATCHDATE3, timeView);
            setTextOrDash(recordItem, FieldKey.NAME, nameView);
            setTextOrDash(recordItem, FieldKey.CODE, codeView);
            setTextOrDash(recordItem, FieldKey.MATCHPRICE2, priceView);
            setTextOrDash(recordItem, FieldKey.HITGTY, qtyView);

            // The account id is shown masked. When SECUID is null the view goes through
            // setTextOrDash, like the fields above.
            Object secuId = recordItem.get(FieldKey.SECUID);
            if (secuId != null) {
                secuIdView.setText(TextFormatter.maskString(secuId.toString()));
            } else {
                setTextOrDash(recordItem, FieldKey.SECUID, secuIdView);
            }
            // The market mark is set from the MARKET string. A null market hides the view.
            Object market = recordItem.get(FieldKey.MARKET);
            if (market != null)
                MarketLabels.setMarketMark(marketView, market.toString());
            else
                marketView.setVisibility(View.INVISIBLE);
        }
    }
}
