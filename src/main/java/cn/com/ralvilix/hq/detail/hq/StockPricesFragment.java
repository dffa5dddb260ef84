/*
 * Price fragment that adds a separate quote row on top of StockHqFragment. onCreate makes a
 * QuoteRequester for stockItem.code; onResume and onRefresh load it, onPause cancels pending work,
 * and each reply fills the prices view's BondZgHolder. onAttach requires the host to be a
 * ZgClickListener, which onCreateView passes to the prices view. setUserVisibleHint also sends or
 * cancels the inherited stockDataState request as the page is shown or hidden.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.detail.prices.BondZgHolder;
import cn.com.ralvilix.hq.detail.prices.StockPricesView;
import cn.com.ralvilix.hq.detail.prices.ZgClickListener;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class StockPricesFragment extends StockHqFragment implements QuoteRequester.QuoteCallback {
    private QuoteRequester quoteRequester;
    private ZgClickListener zgClickListener;

    public StockPricesFragment() {
    }

    public final void onQuoteReceived(EnumMap<StockField, Object> quotes) {
        StockPricesView pricesView = this.pricesView;
        // The holder is created on the first reply and reused for later ones.
        if (pricesView.zgView == null) {
            pricesView.zgView = new BondZgHolder(pricesView.getContext(), pricesView);
        }
        BondZgHolder holder = pricesView.zgView;
        // Shows name, code, price and change of the quoted security
        if (quotes != null && holder.view != null && holder.view.getContext() != null) {
            // The whole map is kept on the holder, not only the fields shown here.
            holder.values = quotes;
            holder.nameView.setText(quotes.get(StockField.NAME).toString());
            // The code is appended in parentheses, with only that bracketed part recolored to the
            // tertiary text color.
            SpannableString codeText = new SpannableString("(" + quotes.get(StockField.CODE).toString() + ")");
            int tertiaryColor = ResUtil.getAttrColor(holder.view.getContext(), R.attr.global_text_color_tertiary);
            codeText.setSpan(new ForegroundColorSpan(tertiaryColor), 0, codeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameView.append(codeText);
            int primaryColor = ResUtil.getAttrColor(holder.view.getContext(), R.attr.global_text_color_primary);
            // Price, change percent and change each get their text and color from ValueFormatter,
            // with the primary text color passed as the color argument.
            holder.latestPriceView.setText(ValueFormatter.formatCell(quotes, StockField.ZJCJ));
            holder.latestPriceView.setTextColor(ValueFormatter.colorFor(quotes, StockField.ZJCJ, primaryColor));
            holder.changePctView.setText("" + ValueFormatter.formatCell(quotes, StockField.ZDF));
            holder.changePctView.setTextColor(ValueFormatter.colorFor(quotes, StockField.ZDF, primaryColor));
            holder.changeView.setText("" + ValueFormatter.formatCell(quotes, StockField.ZHD));
            holder.changeView.setTextColor(ValueFormatter.colorFor(quotes, StockField.ZHD, primaryColor));
            // The row stays hidden until a reply arrives while the holder has a view with a
            // context.
            holder.view.setVisibility(View.VISIBLE);
        }
    }

    public final void onRefresh() {
        super.onRefresh();
        // Reloads this fragment's own quote after the inherited refresh has run.
        quoteRequester.request.load();
    }

    public final void onAttach(Context ctx) {
        super.onAttach(ctx);

        try {
            this.zgClickListener = (ZgClickListener)ctx;
        } catch (Exception e) {
            throw new ClassCastException(ctx.toString() + "must implements OnBondZgClickListener");
        }
    }

    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Depends on super.onCreate having already read stockItem from the arguments.
        this.quoteRequester = new QuoteRequester(this.stockItem.code, this);
    }

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = super.onCreateView(inflater, container, state);
        // Set after super.onCreateView so that pricesView exists when the listener is attached.
        this.pricesView.setOnZgClickListener(this.zgClickListener);
        return view;
    }

    public final void onPause() {
        super.onPause();
        // Pairs with the load in onResume.
        quoteRequester.request.cancelPending();
    }

    public final void onResume() {
        super.onResume();
        quoteRequester.request.load();
    }

    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // stockDataState is inherited and may be null. A visible page sends its request and a
        // hidden page cancels it.
        if (this.stockDataState != null) {
            if (isVisibleToUser) {
                this.stockDataState.sendRequest();
            } else {
                this.stockDataState.request.cancel();
            }
        }

    }
}
