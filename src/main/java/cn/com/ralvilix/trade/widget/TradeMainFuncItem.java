package cn.com.ralvilix.trade.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralvilix.trade.TradeResources;

public class TradeMainFuncItem extends LinearLayout {

    public TradeMainFuncItem(Context context, AttributeSet attrs) {
        // The style attribute supplies defaults for anything the XML does not set.
        super(context, attrs, TradeResources.AttrRes.TradeMainFuncItemStyle);
        setOrientation(HORIZONTAL);
        // The icon and name are copied out before recycle, so the TypedArray is not needed after
        // that.
        TypedArray a = context.obtainStyledAttributes(attrs, TradeResources.StyleableRes.TradeMainFuncItem);
        Drawable icon = a.getDrawable(TradeResources.StyleableRes.TradeMainFuncItem_icon);
        String name = a.getString(TradeResources.StyleableRes.TradeMainFuncItem_name);
        a.recycle();

        LayoutInflater.from(context).inflate(TradeResources.LayoutRes.trade_main_func_item, this);
        ImageView iconView = (ImageView)findViewById(TradeResources.IdRes.icon);
        TextView nameView = (TextView)findViewById(TradeResources.IdRes.name);

        // With no icon the image view is hidden. With no name the layout's own text stays.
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
