/*
 * Binds each row of a ProductListQuery result to an inflated otc_product_item view and reports row
 * taps to a ProductsFragment.ProductSelectListener. setData swaps in the whole result and redraws
 * the list, and getItemCount reads its row count. onBindViewHolder pulls the named fields of one
 * row and splits coloured values through ColorText into text and colour. Each ProductViewHolder
 * keeps the product code of the row it last showed, so a tap can pass that code on without going
 * back to the data.
 */
package cn.com.ralvilix.trade.otc;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.otc.ProductListQuery;
import cn.com.ralvilix.util.ColorText;

public final class ProductAdapter extends RecyclerView.Adapter {
    @NonNull private final Context context;
    @Nullable final ProductsFragment.ProductSelectListener listener;
    /**
     * Null until setData is called, and set back to null to empty the list; getItemCount then
     * reports 0, so no row is bound against it.
     */
    ProductListQuery data;

    public ProductAdapter(@NonNull Context context, @Nullable ProductsFragment.ProductSelectListener listener) {
        super();
        this.context = context;
        this.listener = listener;
    }

    final class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView name, payoffTitle, termTitle, statusTag;
        final TextView payoffRate, investTerm;
        /**
         * Rewritten on every bind, so a recycled holder reports the row it currently shows; it
         * stays null until the first bind.
         */
        String prdCode;
        private ProductViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            statusTag = itemView.findViewById(R.id.trdsts);
            payoffTitle = itemView.findViewById(R.id.aprLabel);
            termTitle = itemView.findViewById(R.id.termLabel);
            payoffRate = itemView.findViewById(R.id.apr);
            investTerm = itemView.findViewById(R.id.term);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap does nothing when no listener was given or the holder has not been bound yet;
            // otherwise the code is sent under the key "prdcode".
            if (listener != null && prdCode != null) {
                Bundle args = new Bundle();
                args.putString("prdcode", prdCode);
                listener.onProductSelected(args);
            }
        }
    }

    public void setData(ProductListQuery data) {
        this.data = data;
        // Redraws every row, since the new result may differ in both size and content.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = inflater.inflate(R.layout.otc_product_item, parent, false);
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ProductViewHolder instances.
        ProductViewHolder holder = (ProductViewHolder)viewHolder;

        holder.prdCode = data.getValueAt(position,"prdcode");
        holder.name.setText(data.getValueAt(position, "prdname"));

        // A non-empty title field is shown as is; otherwise the raw rate value stands in, so a row
        // with an empty payoffratetitle shows getRawValue(position, "payoffrate") as its label.
        // The term title below follows the same rule.
        String s = data.getValueAt(position, "payoffratetitle");
        if (s.length() > 0) {
            holder.payoffTitle.setText(s);
        }
        else {
            holder.payoffTitle.setText(data.getRawValue(position, "payoffrate"));
        }
        s = data.getValueAt(position, "prdinvesttermtitle");
        if (s.length() > 0) {
            holder.termTitle.setText(s);
        }
        else {
            holder.termTitle.setText(data.getRawValue(position, "prdinvestterm"));
        }

        //trdsts
        ColorText tag = ColorText.parse(data.getValueAt(position,"~trdsts"));
        holder.statusTag.setText(tag.text);
        // The status colour is applied by tinting the label's background; only ShapeDrawable,
        // GradientDrawable and ColorDrawable backgrounds are recoloured, and any other kind keeps
        // its own colour.
        Drawable tagBackground = holder.statusTag.getBackground();
        if (tagBackground instanceof ShapeDrawable) {
            ((ShapeDrawable)tagBackground).getPaint().setColor(tag.getColor(Color.BLACK));
        }
        else if (tagBackground instanceof GradientDrawable) {
            ((GradientDrawable)tagBackground).setColor(tag.getColor(Color.BLACK));
        }
        else if (tagBackground instanceof ColorDrawable) {
            ((ColorDrawable)tagBackground).setColor(tag.getColor(Color.BLACK));
        }

        //payoffrate
        ColorText payoffRate = ColorText.parse(data.getValueAt(position,"payoffrate"));
        holder.payoffRate.setText(payoffRate.text);
        // The colour comes from the parsed value, with black passed to getColor as the default.
        holder.payoffRate.setTextColor(payoffRate.getColor(Color.BLACK));

        ColorText invest = ColorText.parse(data.getValueAt(position,"prdinvestterm"));
        holder.investTerm.setText(invest.text);
        holder.investTerm.setTextColor(invest.getColor(Color.BLACK));
    }
    @Override
    public int getItemCount() {
        return data == null ? 0 : data.result.rowCount;
    }
}
