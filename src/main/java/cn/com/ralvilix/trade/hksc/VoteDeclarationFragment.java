/*
 * Plugs vote declarations into the BaseMapFragment list screen with a VoteDeclarationAdapter for
 * rows and a VoteQuery handler constructed with this fragment, keeping the base fragment's layout.
 */
package cn.com.ralvilix.trade.hksc;

import cn.com.ralvilix.f.l.hkstock.VoteQuery;
import cn.com.ralvilix.f.l.request.AbstractDateQueryHandler;
import cn.com.ralvilix.trade.query.BaseListAdapter;
import cn.com.ralvilix.trade.query.BaseMapFragment;

public final class VoteDeclarationFragment extends BaseMapFragment {
    @Override
    protected final BaseListAdapter createAdapter() {
        return new VoteDeclarationAdapter();
    }

    @Override
    protected final AbstractDateQueryHandler createPresenter() {
        return new VoteQuery(this);
    }
}
