/*
 * Sets up TextView widgets for list headers. setSortIndicator shows a field's description and, for
 * price fields, a right-hand icon for the sort direction. setSelectableBackground applies the
 * theme's selectableItemBackground.
 */
package cn.com.ralvilix.util;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cn.com.ralvilix.quote.SortOrder;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.jl.R;

public final class ViewUtil {
    public static void setSortIndicator(TextView textView, StockField stockField, SortOrder sortOrder) {
        // stockField must not be null. Fields that are not price fields get their text and are
        // disabled, with no icon set.
        if (stockField.isPriceField()) {
            Drawable drawable;
            // ASCEND shows the up icon and DESCEND the down icon. A null order, or any other
            // order, shows the neutral icon.
            if (sortOrder == null || sortOrder != SortOrder.ASCEND) {
                if (sortOrder == null || sortOrder != SortOrder.DESCEND) {
                    textView.setText(stockField.desc);
                    drawable = textView.getContext().getResources().getDrawable(R.drawable.icon_order_no);
                } else {
                    textView.setText(stockField.desc);
                    drawable = textView.getContext().getResources().getDrawable(R.drawable.icon_order_down);
                }
            } else {
                textView.setText(stockField.desc);
                drawable = textView.getContext().getResources().getDrawable(R.drawable.icon_order_up);
            }
            // The padding value is in pixels, so the gap does not scale with screen density.
            textView.setCompoundDrawablePadding(5);
            // The icon goes to the right of the text at its own size and replaces any compound
            // drawables set earlier.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            return;
        }
        textView.setText(stockField.desc);
        textView.setEnabled(false);
    }

    public static void setSelectableBackground(TextView textView) {
        TypedArray values = textView.getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        // The drawable is taken out before recycle, because the TypedArray cannot be read
        // afterwards.
        Drawable drawable = values.getDrawable(0);
        values.recycle();
        textView.setBackgroundDrawable(drawable);
    }
}
