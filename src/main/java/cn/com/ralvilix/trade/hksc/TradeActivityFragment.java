package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.data.query.right.RightQuery;
import cn.com.ralvilix.trade.rightset.RightListFragment;

public final class TradeActivityFragment extends RightListFragment {

    @Override
    protected final RightQuery getRightQuery() {
        if (rightQuery == null) {
            // Fully qualified because the imported RightQuery is the base type. Created once and
            // reused.
            rightQuery = new cn.com.ralvilix.data.query.hkstock.RightQuery(this);
        }
        return rightQuery;
    }
}
