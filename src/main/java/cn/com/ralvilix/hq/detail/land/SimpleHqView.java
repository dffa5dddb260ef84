/*
 * Supplies a fixed list of twelve quote fields to the shared field-view base class through
 * getHqFields.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;

import cn.com.ralvilix.quote.StockField;

public final class SimpleHqView extends AbstractHqFieldView {

    /**
     * The order here is the order returned by getHqFields; the static array is shared by all
     * instances.
     */
    private static StockField[] fields = new StockField[] {StockField.ZJCJ, StockField.ZHD,
            StockField.ZDF, StockField.ZGCJ,
            StockField.ZDCJ, StockField.CJSL,
            StockField.CJJE, StockField.JRKP,
            StockField.ZRSP, StockField.UPS, StockField.NORMALS, StockField.DOWNS};

    public SimpleHqView(Context context) {
        super(context);
    }

    @Override
    public StockField[] getHqFields() {
        return fields;
    }
}
