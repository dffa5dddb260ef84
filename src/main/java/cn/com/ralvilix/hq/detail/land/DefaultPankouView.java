/*
 * Reports a fixed list of twelve quote fields through getHqFields, which returns the same static
 * array on every call and for every instance.
 */
package cn.com.ralvilix.hq.detail.land;

import android.content.Context;

import cn.com.ralvilix.quote.StockField;

final public class DefaultPankouView extends AbstractHqFieldView {
    private static StockField[] fields = {StockField.ZGCJ, StockField.ZDCJ, StockField.CJSL, StockField.CJJE, StockField.JRKP, StockField.ZRSP, StockField.CJJJ, StockField.LIMUP, StockField.LIMDOWN, StockField.HSL, StockField.NP, StockField.WP};

    public DefaultPankouView(Context context) {
        super(context);
    }

    @Override
    public final StockField[] getHqFields() {
        return fields;
    }
}
