/*
 * Reuses RightListFragment with a presenter taken from HkscRightQuery; the nested class is named
 * in full because its simple name clashes with the imported RightQuery.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.trade.right.RightQuery;
import cn.com.ralvilix.trade.rightset.RightListFragment;

public final class TradeActivityFragment extends RightListFragment {

    @Override
    public final RightQuery createPresenter() {
        return new cn.com.ralvilix.f.l.hkstock.HkscRightQuery.RightQuery(this);
    }
}
