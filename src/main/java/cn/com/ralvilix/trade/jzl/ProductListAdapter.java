/*
 * Shows product cards, optionally under a header row that holds a term-filter spinner and a menu
 * entry. The owning fragment fills allProducts, expiryOptions and filteredProducts and sets both
 * listeners directly. When hasTitle is set, getItemCount, getItemViewType and onBindViewHolder
 * treat position 0 as the header and shift each product position down by one. Picking a spinner
 * entry changes selectedIndex and rebuilds filteredProducts, either through filterProducts or by
 * copying every product for entry 0, then redraws the list. Product taps go to clickListener, and
 * menu taps ask interactionListener to open the menu page.
 */
package cn.com.ralvilix.trade.jzl;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.ralvilix.jzl.JzlProduct;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ColorText;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed at construction; every position mapping below depends on it.
     */
    private boolean hasTitle = false;
    /**
     * Index into expiryOptions, where 0 is the unfiltered entry. The value is kept across reloads,
     * so ProductListFragment can reapply the last chosen term.
     */
    int selectedIndex = 0;
    ArrayList<String> expiryOptions;
    /**
     * Full result of the last query; filteredProducts holds the subset currently shown.
     */
    ArrayList<JzlProduct> allProducts;
    ArrayList<JzlProduct> filteredProducts;

    ProductClickListener clickListener;
    NavigationListener interactionListener;

    public static final class ProductViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView lastRateLabel;
        TextView lastRateView;
        TextView daysLabel;
        TextView daysView;
        TextView amountView;
        TextView amountDescView;

        private ProductViewHolder(View view) {
            super(view);

            nameView = (TextView)view.findViewById(R.id.nameTv);
            lastRateLabel = (TextView)view.findViewById(R.id.lastRateLbl);
            lastRateView = (TextView)view.findViewById(R.id.lastRateTv);
            daysLabel = (TextView)view.findViewById(R.id.daysLbl);
            daysView = (TextView)view.findViewById(R.id.daysTv);
            amountView = (TextView)view.findViewById(R.id.amtTv);
            amountDescView = (TextView)view.findViewById(R.id.amtDescTv);
        }
    }

    public static final class DaysViewHolder extends RecyclerView.ViewHolder {
        private ViewGroup daysRoot;
        private Spinner  daysSpinner;
        private ViewGroup menuRoot;
        private View  menuView;

        private DaysViewHolder(View view) {
            super(view);

            daysRoot = (ViewGroup)view.findViewById(R.id.daysRootView);
            daysSpinner = (Spinner)view.findViewById(R.id.daysSp);
            menuRoot = (ViewGroup)view.findViewById(R.id.menuRootView);
            menuView = view.findViewById(R.id.menuTv);
        }
    }

    public ProductListAdapter(boolean withTitle) {
        hasTitle = withTitle;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProductViewHolder) {
            // With a header, position 1 is the first product: positions 1 to 3 map to indices 0 to
            // 2.
            final JzlProduct product = filteredProducts.get(hasTitle ? position - 1 : position);

            ProductViewHolder viewHolder = (ProductViewHolder) holder;

            viewHolder.nameView.setText(product.pdctName);
            viewHolder.lastRateLabel.setText(product.lastRate.desc);

            // Black is passed as the default colour for a value that carries no colour of its own.
            ColorText sty = ColorText.parse(product.lastRate.value);
            viewHolder.lastRateView.setText(sty.text);
            viewHolder.lastRateView.setTextColor(sty.getColor(Color.BLACK));

            viewHolder.daysLabel.setText(product.remainDays.desc);
            viewHolder.daysView.setText(product.remainDays.value);
            viewHolder.amountDescView.setText(product.bondBalance.desc);

            sty = ColorText.parse(product.bondBalance.value);
            viewHolder.amountView.setText(sty.text);
            viewHolder.amountView.setTextColor(sty.getColor(Color.BLACK));

            // The product is captured at bind time, so a recycled view reports the product it was
            // last bound to.
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (clickListener != null) {
                        clickListener.onProductClick(product);
                    }
                }
            });
        } else if (holder instanceof DaysViewHolder){
            final DaysViewHolder viewHolder = (DaysViewHolder) holder;

            // The spinner's adapter is rebuilt from the current options on each header bind. With
            // no options yet, the spinner keeps whatever adapter it already had.
            if (expiryOptions != null){
                String[] arr = new String[expiryOptions.size()];
                expiryOptions.toArray(arr);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(viewHolder.daysSpinner.getContext(),
                        R.layout.spinner_item, arr);
                viewHolder.daysSpinner.setAdapter(adapter);
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                adapter.notifyDataSetChanged();
            }


            viewHolder.menuRoot.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    if (interactionListener != null) {
                        interactionListener.navigate(Page.Menu, null);
                    }
                }
            });

            // A tap anywhere in the days area opens the spinner's list, as though the spinner
            // itself had been tapped.
            viewHolder.daysRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.daysSpinner.performClick();
                }
            });

            // Android also calls this when setSelection below or a newly set adapter selects an
            // entry. Comparing with selectedIndex turns that echo of the stored choice into a
            // no-op.
            viewHolder.daysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (selectedIndex != position){
                        // Entry 0 and any out-of-range position fall back to showing every
                        // product. For example, with options 全部期限, 7天, 30天, position 2 filters to
                        // the 30-day products.
                        if (position> 0 && position < expiryOptions.size()){
                            selectedIndex = position;
                            filterProducts();
                        }else{
                            selectedIndex = 0;
                            if (filteredProducts != null){
                                filteredProducts.clear();
                            }
                            if (allProducts != null){
                                filteredProducts.addAll(allProducts);
                            }
                        }

                        // A full refresh is needed because both the product count and the header's
                        // selection may change.
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Restores the remembered term whenever the header view is bound again, including
            // after recycling.
            viewHolder.daysSpinner.setSelection(selectedIndex);

        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The types match getItemViewType: 0 is the header and 2 is a product. That method returns
        // no other value.
        switch(viewType){
            case 0: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.jzl_main_title, parent, false);
                holder = new DaysViewHolder(v);
                break;
            }
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View v = inflater.inflate(R.layout.ttl_productlist_item, parent, false);
                holder = new ProductViewHolder(v);
                break;
            }
            default:
                holder = null;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // For example, three filtered products with a header give four items; a null list with a
        // header gives one.
        return (filteredProducts == null? 0 : filteredProducts.size()) + (hasTitle ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return (hasTitle && position == 0) ? 0 :2;
    }

    /**
     * Refills filteredProducts in place with the products whose ghDays equals the selected option
     * minus its last character. It needs expiryOptions and allProducts to be set and selectedIndex
     * to be in range. Callers here only invoke it with selectedIndex above 0, because entry 0
     * holds no day count.
     */
    final void filterProducts() {

        if (filteredProducts != null){
            filteredProducts.clear();
        }else{
            filteredProducts = new ArrayList<>();
        }

        // options look like "<days>天"; strip the unit to compare with the product's days
        String option = expiryOptions.get(selectedIndex);
        // For example, "30天" gives "30". The comparison is on strings, so a ghDays of "030" would
        // not match.
        String days = option.substring(0, option.length() - 1);

        for (JzlProduct cur: this.allProducts) {
            // A product without ghDays never matches a specific term.
            if (cur.ghDays != null && cur.ghDays.equals(days)){
                filteredProducts.add(cur);
            }
        }
    }

}
