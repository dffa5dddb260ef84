/*
 * Compound view for one function entry. It reads an icon and a name from XML attributes, falling
 * back to the TradeMainFuncItemStyle theme attribute, and shows them in an inflated horizontal
 * row.
 */
package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public class TradeMainFuncItem extends LinearLayout {

    public TradeMainFuncItem(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.TradeMainFuncItemStyle);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TradeMainFuncItem,
                R.attr.TradeMainFuncItemStyle, 0);
        Drawable icon = a.getDrawable(R.styleable.TradeMainFuncItem_icon);
        String name = a.getString(R.styleable.TradeMainFuncItem_name);
        // Both values are copied out before recycle, because a recycled TypedArray cannot be read.
        a.recycle();

        LayoutInflater.from(context).inflate(R.layout.trade_main_func_item, this);
        ImageView iconView = (ImageView)findViewById(R.id.icon);
        TextView nameView = (TextView)findViewById(R.id.name);

        // Without an icon the image view is set to GONE so it takes no space; a missing name
        // leaves the layout's own text.
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else {
            iconView.setVisibility(GONE);
        }

        if (name != null) {
            nameView.setText(name);
        }
    }
}
