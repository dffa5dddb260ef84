/*
 * Extends the stock quote screen with related-price rows. A RelationStockPresenter, built on the
 * first resume from the stock item's code and market, delivers two sparse maps to onDataChanged.
 * That method fills an A/H price holder, created lazily on pricesView, and the related-sector row.
 * Resume, refresh and becoming visible all call the presenter's onResume, while pause and becoming
 * invisible cancel its pending requests. The host context must be a StockClickListener: onAttach
 * captures it and onCreateView hands it to pricesView, with this fragment as the section-click
 * listener.
 */
package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.core.util.DecimalValue;
import cn.com.ralvilix.quote.Exchange;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.detail.prices.AhPriceHolder;
import cn.com.ralvilix.hq.detail.prices.SectionHolder;
import cn.com.ralvilix.hq.detail.prices.StockClickListener;
import cn.com.ralvilix.hq.detail.prices.StockPricesView;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class HqPricesFragment extends StockHqFragment implements SparseDataListener {
    /**
     * Stays null until the first onResume, so onRefresh and setUserVisibleHint check for null
     * before using it.
     */
    private RelationStockPresenter requestTask;
    private StockClickListener stockClickListener;


    /**
     * Only the entry at key 0 of each map is read. A null or empty map leaves its section of the
     * view unchanged.
     */
    @Override
    public final void onDataChanged(SparseArray<EnumMap<StockField, Object>> stockMap, SparseArray<EnumMap<StockField, Object>> relatedMap) {
        if (stockMap != null && stockMap.size() > 0) {
            EnumMap<StockField, Object> stockValues = stockMap.get(0);
            StockPricesView view = this.pricesView;
            // The holder is created on the first data and stored on the view, so later updates
            // reuse the same instance.
            if (view.stockView == null) {
                view.stockView = new AhPriceHolder(view.getContext(), view);
            }
            AhPriceHolder ahHolder = view.stockView;
            ahHolder.quoteValues = stockValues;
            // Fields are written only when values exist and the A/H container has a context, which
            // the theme color lookup below needs.
            if (stockValues != null && ahHolder.ahContainer != null && ahHolder.ahContainer.getContext() != null) {
                Object exchange = stockValues.get(StockField.EXCHID);
                if (exchange != null) {
                    int exchangeId = 0;
                    // A value that is not an Integer is caught here and leaves exchangeId at 0.
                    try {
                        exchangeId = (Integer) exchange;
                    } catch (Exception e) { }
                    // Any exchange other than Shanghai or Shenzhen gets the first label, and those
                    // two exchanges get the second.
                    if (exchangeId != Exchange.SHANGHAI.code && exchangeId != Exchange.SHENZHEN.code) {
                        ahHolder.nameView.setText("H\u80a1");
                    } else {
                        ahHolder.nameView.setText("A\u80a1");
                    }
                }
                // The theme's primary text color is handed to colorFor as the default for each of
                // the three fields below.
                int defaultColor = ResUtil.getAttrColor(ahHolder.ahContainer.getContext(),
                        R.attr.global_text_color_primary);
                ahHolder.zjcjView.setText(ValueFormatter.formatCell(stockValues, StockField.ZJCJ));
                ahHolder.zjcjView.setTextColor(ValueFormatter.colorFor(stockValues, StockField.ZJCJ, defaultColor));
                ahHolder.zdfView.setText("" + ValueFormatter.formatCell(stockValues, StockField.ZDF));
                ahHolder.zdfView.setTextColor(ValueFormatter.colorFor(stockValues, StockField.ZDF, defaultColor));
                ahHolder.diffView.setText(ValueFormatter.formatCell(stockValues, StockField.AH_DIFF));
                ahHolder.diffView.setTextColor(ValueFormatter.colorFor(stockValues, StockField.AH_DIFF, defaultColor));
                ahHolder.ahContainer.setVisibility(View.VISIBLE);
            }
        }
        if (relatedMap != null && relatedMap.size() > 0) {
            StockPricesView view = this.pricesView;
            EnumMap<StockField, Object> relatedValues = relatedMap.get(0);
            // The related row is filled only if pricesView already holds a relationView; unlike
            // the A/H holder, it is never created here.
            if (view.relationView != null) {
                SectionHolder sectionHolder = view.relationView;
                if (relatedValues != null) {
                    Object name = relatedValues.get(StockField.NAME);
                    if (name != null) {
                        sectionHolder.nameView.setText(name.toString());
                    }
                    // With no leader name the label keeps just the prefix and its trailing space.
                    String leader = "\u9886\u6da8 ";
                    Object leaderName = relatedValues.get(StockField.BK_LZ_NAME);
                    if (leaderName != null) {
                        leader = "\u9886\u6da8 " + leaderName.toString();
                    }
                    Object leaderChange = relatedValues.get(StockField.BK_LZ_ZDF);
                    // The change value is read through toString, parsed as a double and narrowed
                    // to float, then formatted by DecimalValue with 2 as the digit argument and
                    // suffixed with "%". For example, 1.5 is passed as 1.5f. A non-numeric value
                    // throws NumberFormatException, which is not caught here.
                    String leaderText = leaderChange != null
                            ? leader + " "
                            + new DecimalValue(Double.valueOf(leaderChange.toString()).floatValue(), 2).toString()
                            + "%" : leader;
                    sectionHolder.sectionNameView.setText(leaderText);
                    sectionHolder.backView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public final void onRefresh() {
        // The base refresh runs first, and then the presenter re-requests its related data.
        super.onRefresh();
        if (requestTask != null) {
            requestTask.onResume();
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement StockClickListener fails attachment with a
            // ClassCastException carrying the context's text.
            stockClickListener = (StockClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + "must implements OnAhItemClickListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // This must follow super.onCreateView, because that call is what assigns pricesView.
        pricesView.setOnClickStockRelationListener(this);
        pricesView.setOnStockClickListener(stockClickListener);
        return root;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pending related requests are cancelled while paused; onResume restarts them through the
        // same presenter.
        requestTask.request.cancelAll();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The presenter is built once, from the stock item's code and marketId with 0 as the last
        // argument, and reused on every later resume.
        if (this.requestTask == null) {
            this.requestTask = new RelationStockPresenter(this, stockItem.code, stockItem.marketId, 0);
        }
        this.requestTask.onResume();
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before the first onResume; then requestTask is still null and
        // nothing happens.
        if (requestTask != null) {
            if (isVisibleToUser) {
                requestTask.onResume();
            } else {
                requestTask.request.cancelAll();
            }
        }
    }
}
