/*
 * Image dialog that, once ready, creates a JzlBusiInfoQuery presenter and queries it with type
 * "11".
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.orderquery.JzlBusiInfoQuery;
import cn.com.ralvilix.trade.ImageDialogFragment;

public final class PresenterFragment extends ImageDialogFragment {

    @Override
    public final void onDialogReady() {
        presenter = new JzlBusiInfoQuery(this);
        ((JzlBusiInfoQuery)presenter).queryByType("11");
    }
}
