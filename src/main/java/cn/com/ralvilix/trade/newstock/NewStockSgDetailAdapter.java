/*
 * Shows new-share subscription detail rows in a list. inflateItemView builds each row from the
 * item layout, and createViewHolder wraps it in a DetailViewHolder whose bind copies one EnumMap
 * of FieldKey values into the row's text views. A row with a non-empty remark gets a "?" badge,
 * and tapping the badge or the status opens a popup with the remark text. That popup is built once
 * per holder and reused on later binds.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.TextFormatter;
import cn.com.ralvilix.util.MarketLabels;

import java.util.EnumMap;

/**
 * 新股申购-申购明细适配器
 */
public final class NewStockSgDetailAdapter extends MapListAdapter {
    /**
     * Holds the row's views and one lazily built remark popup. Holders are reused for other rows,
     * so bind resets every view and listener it touches.
     */
    protected final class DetailViewHolder extends MapItemViewHolder implements View.OnClickListener {
        private TextView timeView, secuIdView, stockNameView, stockCodeView, marketView, orderQtyView, orderPriceView, statusView, remarkView;
        private PopupWindow remarkPopup;

        public DetailViewHolder(View view) {
            super(view);
            timeView = view.findViewById(R.id.time);
            secuIdView = view.findViewById(R.id.secuId);
            stockNameView = view
                    .findViewById(R.id.stockName);
            stockCodeView = view
                    .findViewById(R.id.stockCode);
            marketView = view.findViewById(R.id.hs);
            orderQtyView = view.findViewById(R.id.sgl);
            orderPriceView = view.findViewById(R.id.sgj);
            statusView = view
                    .findViewById(R.id.status);
            remarkView = view
                    .findViewById(R.id.remark);
            // The badge background is resolved from a theme attribute against this row's context.
            remarkView.setBackgroundResource(ResUtil.resolveAttrResId(view.getContext(), R.attr.market_remark_bg));
        }

        @Override
        public void bind(EnumMap<FieldKey, Object> map) {
            setTextOrDash(map, FieldKey.ORDERDATE, timeView);
            setTextOrDash(map, FieldKey.NAME, stockNameView);
            setTextOrDash(map, FieldKey.CODE, stockCodeView);
            setTextOrDash(map, FieldKey.ORDERQTY, orderQtyView);
            setTextOrDash(map, FieldKey.ORDERPRICE, orderPriceView);
            setTextOrDash(map, FieldKey.ORDERSTATUSDESC, statusView);
            // The shareholder account is shown only through maskString. A missing value clears the
            // view so a reused row shows no old account.
            Object secuId = map.get(FieldKey.SECUID);
            if (secuId != null) {
                secuIdView.setText(TextFormatter.maskString(secuId.toString()));
            } else {
                secuIdView.setText("");
            }

            Object market = map.get(FieldKey.MARKET);
            if (market != null) {
                MarketLabels.setMarketMark(marketView, market.toString());
            } else {
                // INVISIBLE rather than GONE keeps the badge's space in the layout when no market
                // is given.
                marketView.setVisibility(View.INVISIBLE);
            }
            Object remark = map.get(FieldKey.REMARK);
            if (remark != null && remark.toString().length() != 0) {
                remarkView.setVisibility(View.VISIBLE);
                remarkView.setText("?");
                remarkView.setOnClickListener(this);
                statusView.setOnClickListener(this);
                String remarkText = remark.toString();
                // Built on first use and kept for the holder's lifetime, so later binds only swap
                // the text. It is focusable and dismisses on outside touches, and PopupWindow
                // needs the non-null background drawable to react to those touches.
                if (remarkPopup == null) {
                    View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.trade_newstock_sgmx_remark, null);
                    remarkPopup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    remarkPopup.setOutsideTouchable(true);
                    remarkPopup.setBackgroundDrawable(new BitmapDrawable());
                    remarkPopup.setTouchable(true);
                    // Returning false means the interceptor never consumes a touch, so the popup
                    // handles touches normally.
                    remarkPopup.setTouchInterceptor((view, motionEvent) -> false);
                }
                TextView remarkTv = remarkPopup.getContentView().findViewById(R.id.remark);
                remarkTv.setText(remarkText);
            } else {
                // Clearing both listeners stops a reused row from opening a popup left over from
                // an earlier remark.
                remarkView.setVisibility(View.GONE);
                remarkView.setOnClickListener(null);
                statusView.setOnClickListener(null);
            }
        }

        /**
         * The badge and the status view both land here, and the popup is anchored under the badge
         * either way. It is non-null because both listeners are set only after it is created.
         */
        @Override
        public void onClick(View v) {
            remarkPopup.showAsDropDown(remarkView);
        }
    }

    @Override
    protected MapItemViewHolder createViewHolder(View root) {
        return new DetailViewHolder(root);
    }

    @Override
    protected View inflateItemView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.trade_newstock_sgmx_item, container, false);
    }
}
