/*
 * Binds query records, each a FieldKey-to-value map, into list rows. PhcxAdapter hands
 * MapListAdapter the row layout and a holder; PhcxViewHolder caches the row's text views and fills
 * them in bind. Five keys go through setTextOrDash, the account id is masked with TextFormatter,
 * and the market value becomes a mark through MarketLabels.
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

public final class PhcxAdapter extends MapListAdapter {
    @Override
    protected final MapItemViewHolder createViewHolder(View itemView) {
        return new PhcxViewHolder(itemView);
    }

    @Override
    protected final View inflateItemView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.trade_newstock_phcx_item, parent, false);
    }

    /**
     * Views are found once per holder, so each bind only writes text and visibility.
     */
    protected final class PhcxViewHolder extends MapItemViewHolder {
        private TextView timeView;
        private TextView secuIdView;
        private TextView nameView;
        private TextView codeView;
        private TextView marketView;
        private TextView startNumView;
        private TextView subscribeQtyView;

        /**
         * Each id must be present in trade_newstock_phcx_item; findViewById returns null for a
         * missing id and bind would then fail on that view.
         */
        public PhcxViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.time);
            secuIdView = (TextView) itemView.findViewById(R.id.secuId);
            nameView = (TextView) itemView.findViewById(R.id.stockName);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            marketView = (TextView) itemView.findViewById(R.id.hs);
            startNumView = (TextView) itemView.findViewById(R.id.qsph);
            subscribeQtyView = (TextView) itemView.findViewById(R.id.rgsl);
        }

        @Override
        public final void bind(EnumMap<FieldKey, Object> recordItem) {
            // Each plain field is read by its key, and any null value is handled inside
            // setTextOrDash.
            setTextOrDash(recordItem, FieldKey.BIZDATE1, timeView);
            setTextOrDash(recordItem, FieldKey.NAME, nameView);
            setTextOrDash(recordItem, FieldKey.CODE, codeView);
            setTextOrDash(recordItem, FieldKey.MATENO, startNumView);
            setTextOrDash(recordItem, FieldKey.MATCHQTY1, subscribeQtyView);

            // The account id is shown masked. When SECUID is null the view shows a dash,
            // like the setTextOrDash fields above.
            Object secuId = recordItem.get(FieldKey.SECUID);
            if (secuId != null) {
                secuIdView.setText(TextFormatter.maskString(secuId.toString()));
            } else {
                setTextOrDash(recordItem, FieldKey.SECUID, secuIdView);
            }
            // A null MARKET hides the market mark.
            Object market = recordItem.get(FieldKey.MARKET);
            if (market != null)
                MarketLabels.setMarketMark(marketView, market.toString());
            else
                marketView.setVisibility(View.INVISIBLE);
        }
    }
}
