/*
 * Recycler list page filled by a JzlAppointmentDetailRequest, with the title text "poststr".
 */
package cn.com.ralvilix.trade.jzl;

import cn.com.ralvilix.jzl.JzlAppointmentDetailRequest;
import cn.com.ralvilix.f.l.request.BaseQueryHandler;
import cn.com.ralvilix.trade.query.BaseRecyclerFragment;

public final class PostStrListFragment extends BaseRecyclerFragment {
    /**
     * Creates the handler only once and keeps it in the inherited presenter field, so later calls
     * reuse it.
     */
    @Override
    protected BaseQueryHandler createPresenter() {

        if (presenter == null) {
            presenter = new JzlAppointmentDetailRequest(this);
        }

        return presenter;
    }

    @Override
    protected String getTitleText() {
        return "poststr";
    }
}
