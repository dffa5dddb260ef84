/*
 * Shows quote fields in two RecyclerView grids, a main list and an expandable second list. setData
 * fills each grid with its own PriceDetailAdapter. The down and up buttons, and a click in either
 * grid through expandClickListener, switch the expanded state via setExpandVisible. That state
 * covers the second list, the up button, the divider and the down button together. Quote values
 * reach the adapters from outside, through the package-visible list fields.
 */
package cn.com.ralvilix.hq.detail.prices;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.recyclerview.VerticalDividerDecoration;
import cn.com.ralvilix.util.ResUtil;

public class StockDetailView extends LinearLayout implements View.OnClickListener {
    private View divider;
    private View downButton;
    /**
     * Passed to both adapters, so a click in either grid flips the expanded state.
     */
    private View.OnClickListener expandClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Any state but VISIBLE counts as collapsed and expands.
            if (StockDetailView.this.stockInfoExpandList.getVisibility() == View.VISIBLE) {
                StockDetailView.this.setExpandVisible(false);
            } else {
                StockDetailView.this.setExpandVisible(true);
            }
        }
    };
    /**
     * Package-visible so StockPricesView can reach the adapters and push quote values into them.
     */
    RecyclerView stockInfoExpandList;
    RecyclerView stockInfoList;
    private View upButton;

    public StockDetailView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.stockdetail_view, this);
        this.stockInfoList = (RecyclerView) findViewById(R.id.stockInfo);
        this.stockInfoExpandList = (RecyclerView) findViewById(R.id.stockInfoExpand);
        this.divider = findViewById(R.id.divider);
        // The divider appears only while the second list is expanded.
        this.divider.setVisibility(View.GONE);
        this.downButton = findViewById(R.id.down);
        this.downButton.setOnClickListener(this);
        this.upButton = findViewById(R.id.up);
        this.upButton.setOnClickListener(this);
    }

    /**
     * i is the column count, used both as the grid span and by the divider decoration.
     */
    private void setupList(RecyclerView recyclerView, StockField[] stockFieldArr, int i, View.OnClickListener onClickListener) {
        PriceDetailAdapter priceDetailAdapter = new PriceDetailAdapter(stockFieldArr, onClickListener);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), i));
        recyclerView.setAdapter(priceDetailAdapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        int dpToPx = (int) ResUtil.dpToPx(getContext(), 10.0f);
        // Decorations add up, so each setData call on the same lists adds another divider
        // decoration.
        recyclerView.addItemDecoration(new VerticalDividerDecoration(getContext(), dpToPx, i));
    }

    /**
     * Down and up are never shown together: the expanded state shows up and hides down, and the
     * collapsed state does the reverse.
     */
    private void setExpandVisible(boolean visible) {
        if (visible) {
            this.stockInfoExpandList.setVisibility(View.VISIBLE);
            this.upButton.setVisibility(View.VISIBLE);
            this.divider.setVisibility(View.VISIBLE);
            this.downButton.setVisibility(View.GONE);
            return;
        }
        this.stockInfoExpandList.setVisibility(View.GONE);
        this.upButton.setVisibility(View.GONE);
        this.divider.setVisibility(View.GONE);
        this.downButton.setVisibility(View.VISIBLE);
    }

    /**
     * Both grids share the column count and the toggle listener; the first array fills the main
     * list and the second fills the expandable one.
     */
    public final void setData(StockField[] stockFieldArr, StockField[] stockFieldArr2, int i) {
        setupList(this.stockInfoList, stockFieldArr, i, this.expandClickListener);
        setupList(this.stockInfoExpandList, stockFieldArr2, i, this.expandClickListener);
    }

    @Override
    public void onClick(View view) {
        // Views other than the two buttons are ignored.
        if (view.equals(this.downButton)) {
            setExpandVisible(true);
        } else if (view.equals(this.upButton)) {
            setExpandVisible(false);
        }
    }
}
