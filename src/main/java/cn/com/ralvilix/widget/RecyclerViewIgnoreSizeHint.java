/*
 * A RecyclerView that changes only how measure specs reach the base class's measuring.
 */
package cn.com.ralvilix.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewIgnoreSizeHint extends RecyclerView {

    public RecyclerViewIgnoreSizeHint(Context context) {
        super(context);
    }

    public RecyclerViewIgnoreSizeHint(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewIgnoreSizeHint(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // An unspecified measure spec is passed on as 0, dropping its size hint
    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int specModeW = MeasureSpec.getMode(widthSpec);
        int specModeH = MeasureSpec.getMode(heightSpec);

        // From here on the variables hold whole specs, not modes. An AT_MOST 500 spec passes
        // unchanged, while an unspecified spec with size 800 arrives as size 0.
        specModeW = (specModeW == MeasureSpec.UNSPECIFIED) ? MeasureSpec.UNSPECIFIED : widthSpec;
        specModeH = (specModeH == MeasureSpec.UNSPECIFIED) ? MeasureSpec.UNSPECIFIED : heightSpec;

        super.onMeasure(specModeW, specModeH);
    }

}
