/*
 * Supplies a fixed list of eleven quote fields to the shared field-view base class through
 * getHqFields.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;

import cn.com.ralvilix.quote.StockField;

public final class BasicPankouView extends AbstractHqFieldView {

    /**
     * The order here is the order handed out by getHqFields; the array is static, so every
     * instance shares it.
     */
    private static StockField[] fields = new StockField[] {StockField.ZGCJ, StockField.ZDCJ,
            StockField.CJSL, StockField.CJJE,
            StockField.JRKP, StockField.ZRSP,
            StockField.LIMUP, StockField.LIMDOWN,
            StockField.HSL, StockField.NP, StockField.WP};

    public BasicPankouView(Context context) {
        super(context);
    }

    @Override
    public StockField[] getHqFields() {
        return fields;
    }
}
