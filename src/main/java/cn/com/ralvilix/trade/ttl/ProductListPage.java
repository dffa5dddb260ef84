/*
 * Dialog page that, once ready, creates a JzlBusiInfoQuery presenter on itself and queries type
 * "1".
 */
package cn.com.ralvilix.trade.ttl;

import cn.com.ralvilix.orderquery.JzlBusiInfoQuery;
import cn.com.ralvilix.trade.ImageDialogFragment;

public final class ProductListPage extends ImageDialogFragment {
    @Override
    public final void onDialogReady() {
        this.presenter = new JzlBusiInfoQuery(this);
        ((JzlBusiInfoQuery)this.presenter).queryByType("1");
    }
}
