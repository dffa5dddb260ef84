/*
 * One row of an order book: a horizontal view inflated from a layout holding name, price and
 * amount text views. When the view is inflated from XML, the name comes from the styled name
 * attribute, and it can be changed later. Price, amount and price color are set by the caller, and
 * getPrice reads the price back exactly as displayed.
 */
package cn.com.ralvilix.hq.widget;

import cn.com.ralvilix.hq.R;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;


public class BS5ItemView extends LinearLayout {
    private TextView nameView;
    private TextView priceView;
    private TextView amountView;

    public BS5ItemView(Context context) {
        super(context);
        init(context, null);
    }

    public BS5ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BS5ItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.bs5_item_view, this);

        // With null attrs, as from the single-argument constructor, no attribute is found, so name
        // is null and the label shows empty text.
        TypedArray att = context.obtainStyledAttributes(attrs,
                R.styleable.BS5ItemView);
        String name = att.getString(R.styleable.BS5ItemView_name);
        // The typed array is recycled right after the one value is read, before the views are
        // looked up.
        att.recycle();

        nameView = (TextView) findViewById(R.id.name);
        priceView = (TextView) findViewById(R.id.price);
        amountView = (TextView) findViewById(R.id.amount);
        nameView.setText(name);
    }

    public final void clear() {
        // Clearing empties price and amount but keeps the name and the last price color.
        priceView.setText(null);
        amountView.setText(null);
    }

    /**
     * Returns the displayed text, so after clear it is an empty string rather than null.
     */
    public String getPrice() {
        return priceView.getText().toString();
    }

    public void setAmount(String text) {
        amountView.setText(text);
    }

    public void setName(String text) {
        nameView.setText(text);
    }

    public void setPrice(String text) {
        priceView.setText(text);
    }

    public void setPriceColor(int color) {
        priceView.setTextColor(color);
    }
}
