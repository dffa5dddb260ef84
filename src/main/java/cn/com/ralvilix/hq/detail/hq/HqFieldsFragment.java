/*
 * Shows a reduced quote page built on StockHqFragment. getFields always returns the same set of
 * sixteen StockField values. onCreate turns off showBs5 before the views are built, and once the
 * parent has built them, the last-transaction view is hidden and setShowCjjj(false) is applied to
 * the minute selection view.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.os.Bundle;
import android.view.View;

import cn.com.ralvilix.quote.StockField;

import java.util.EnumSet;

public final class HqFieldsFragment extends StockHqFragment {
    private static EnumSet<StockField> fieldSet = EnumSet.of(StockField.CODE,
            StockField.EXCHID,
            StockField.CLASSID,
            StockField.NAME,
            StockField.ZJCJ,
            StockField.ZHD,
            StockField.ZDF,
            StockField.ZGCJ,
            StockField.ZDCJ,
            StockField.CJSL,
            StockField.JRKP,
            StockField.CJJE,
            StockField.ZRSP,
            StockField.UPS,
            StockField.NORMALS,
            StockField.DOWNS
    );

    @Override
    public final EnumSet<StockField> getFields() {
        return fieldSet;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after the parent's onCreate but before onViewCreated, so the parent's view setup
        // sees it.
        showBs5 = false;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, because both views must already exist.
        lastTransactionView.setVisibility(View.GONE);
        minuteSelectionView.setShowCjjj(false);
    }
}
