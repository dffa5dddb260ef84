/*
 * Extends the basic quote-field list to sixteen fields by adding CJJJ and four fields (ZGB, ZMV,
 * LTGB, LTMV) whose rows start hidden. bindData walks the child rows of fieldContainer. It fills
 * each tagged NameValueView with a formatted value and colour from ValueFormatter. It then shows
 * or hides the four gated rows according to a Boolean stored under ZGB_VALID. The constructor
 * relies on the base constructor having already built fieldContainer's tagged rows.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;
import android.view.View;

import cn.com.ralvilix.hq.widget.NameValueView;
import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

public final class ExtendedPankouView extends AbstractHqFieldView {

    /**
     * The last four entries are the rows gated by ZGB_VALID in bindData.
     */
    private static StockField[] fields = new StockField[] {StockField.ZGCJ, StockField.ZDCJ,
            StockField.CJSL, StockField.CJJE,
            StockField.JRKP, StockField.ZRSP,
            StockField.CJJJ, StockField.LIMUP, StockField.LIMDOWN,
            StockField.HSL, StockField.NP, StockField.WP,
            StockField.ZGB, StockField.ZMV,
            StockField.LTGB, StockField.LTMV};

    public ExtendedPankouView(Context context) {
        super(context);
        // share capital and market value rows stay hidden until the data marks them valid
        for (int i = 0; i < fieldContainer.getChildCount(); i++) {
            View child = fieldContainer.getChildAt(i);
            StockField tag = (StockField) child.getTag();
            switch (tag) {
                case ZGB:
                case ZMV:
                case LTGB:
                case LTMV:
                    child.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void bindData(EnumMap<StockField, Object> dataMap, String symbol) {
        // Without a context nothing is bound at all, so every row keeps its previous value and
        // visibility.
        Context ctx = getContext();
        if (ctx != null) {
            // If ZGB_VALID is missing or is not a Boolean, visibility stays GONE and show stays
            // false, so the four gated rows are hidden. Boolean.TRUE gives VISIBLE.
            int visibility = View.GONE;
            boolean show = false;
            Object visibilityObj = dataMap.get(StockField.ZGB_VALID);
            if (visibilityObj instanceof Boolean) {
                show = (Boolean) visibilityObj;
                visibility = show ? View.VISIBLE : View.GONE;
            }

            for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                View child = fieldContainer.getChildAt(i);
                // Children that are not NameValueView, or whose tag is not a StockField, are
                // skipped instead of cast.
                if (child instanceof NameValueView && child.getTag() instanceof StockField) {
                    StockField tag = (StockField) child.getTag();
                    ((NameValueView) child).setValue(ValueFormatter.formatCell(dataMap, tag));
                    ((NameValueView) child).setValueColor(ValueFormatter.colorOf(dataMap, tag));
                    
                    // Visibility of the gated rows is set again on every bind, so a later update
                    // with ZGB_VALID false hides rows that an earlier update showed.
                    switch (tag) {
                        case ZGB:
                        case ZMV:
                        case LTGB:
                        case LTMV:
                            if (show) {
                                ((NameValueView) child).setValue(ValueFormatter.formatCell(dataMap, tag));
                            }
                            child.setVisibility(visibility);
                    }
                }
            }
        }
    }

    @Override
    public StockField[] getHqFields() {
        return fields;
    }
}
