/*
 * Drives a ViewListLoader for the FocusTabType.First tab with a page size of 3 and acts as its
 * PagedQuery listener. Pages of items go on to the TalentLoadCallback, while response, finish and
 * error events are ignored.
 */
package cn.com.ralvilix.home.talent;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.talent.consult2.FocusTabType;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.ViewListLoader;

import com.net.task.ErrorCode;
import java.util.ArrayList;

public final class TalentPresenter implements PagedQuery.Listener<TalentDetail> {
    /**
     * Package-private so that TalentFragment can clear it and request pages directly.
     */
    ViewListLoader request = new ViewListLoader(FocusTabType.First, this);
    private TalentLoadCallback callback;

    public TalentPresenter(TalentLoadCallback callback) {
        // The page size is set before any request is made through this loader.
        request.setPageSize(3);
        this.callback = callback;
    }

    @Override
    public final void onResponse(ErrorCode error) {

    }

    @Override
    public final void onItems(ArrayList<TalentDetail> list) {
        callback.onLoaded(list);
    }

    @Override
    public final void onFinished() {

    }

    @Override
    public final void onError(String message) {

    }

    public interface TalentLoadCallback {
        void onLoaded(ArrayList<TalentDetail> talents);
    }
}
