/*
 * Builds a vertically scrolling column of name/value rows, one for each field returned by
 * getHqFields(), and fills the row values from a quote row map. The constructor calls initView,
 * which calls getHqFields() before a subclass's own field initialisers have run, so an override
 * can rely only on static data. Each row is tagged with its StockField. bindData walks the
 * container's children and uses that tag to look up the formatted text and colour for the row in
 * the map.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.com.ralvilix.quote.StockField;
import cn.com.ralvilix.hq.widget.NameValueView;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.ValueFormatter;

import java.util.EnumMap;

/**
 * 带滚动功能的行情指标显示
 */
public abstract class AbstractHqFieldView extends ScrollView implements HqFieldSource {
    protected LinearLayout fieldContainer;

    public AbstractHqFieldView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        fieldContainer = new LinearLayout(context);
        fieldContainer.setOrientation(LinearLayout.VERTICAL);

        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. For
        // example, 4dp at density 2.625 is 10.5, which becomes 11.
        int paddingSize = (int) (ResUtil.dpToPx(context, 4) + 0.5);
        // Fill-viewport stretches the container to the viewport height when the rows are shorter
        // than the screen, so the weight-1 rows below share the spare height.
        this.setFillViewport(true);
        this.addView(fieldContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // One LayoutParams instance is shared by every row. Its weight of 1 spreads any extra
        // height evenly across the rows.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        NameValueView nvView;
        for (StockField field : getHqFields()) {
            nvView = new NameValueView(getContext());
            nvView.setGravity(Gravity.CENTER_VERTICAL);
            nvView.setPadding(0, paddingSize, 0, paddingSize);

            nvView.setName(field.desc);
            // The tag is the only link bindData uses to know which field a row shows.
            nvView.setTag(field);
            fieldContainer.addView(nvView, lParams);
        }
    }

    @Override
    public void bindData(EnumMap<StockField, Object> row, String code) {
        if (this.getContext() != null) {
            NameValueView hv;
            View view;
            StockField field;

            for (int i = 0; i < fieldContainer.getChildCount(); i++) {
                view = fieldContainer.getChildAt(i);

                // Children without a StockField tag are skipped, so other views added to the
                // container are left untouched.
                if (view instanceof NameValueView && view.getTag() instanceof StockField) {
                    field = (StockField)view.getTag();
                    hv = (NameValueView)view;
                    hv.setValue(ValueFormatter.formatCell(row, field));
                    hv.setValueColor(ValueFormatter.colorOf(row, field));
                }
            }
        }
    }
}
