/*
 * Base for the quote detail fragments. onAttach requires the host to be a StatusViewFactory, and
 * onCreate reads the StockItem from the "item" argument. Subclasses call showPublishDate to push a
 * time string into the factory's simple status view, which happens only while the fragment is
 * visible to the user.
 */
package cn.com.ralvilix.hq.detail.hq;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.hq.StockItem;

public abstract class BaseHqFragment extends Fragment {
    private StatusViewFactory titleView;
    protected StockItem stockItem;

    public BaseHqFragment() {

    }

    protected final void showPublishDate(String time) {
        if (this.getUserVisibleHint()) {
            this.titleView.createView(this.stockItem, StatusViewFactory.StatusViewType.TYPE_SIMPLE).setCode(time);
        }

    }

    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        try {
            this.titleView = (StatusViewFactory)ctx;
        } catch (Exception e) {
            // A host without StatusViewFactory fails here at attach time, not later in
            // showPublishDate.
            throw new ClassCastException(ctx.toString() + "must implements TitleView");
        }
    }

    public void onCreate(Bundle state) {
        super.onCreate(state);
        Bundle args = this.getArguments();
        if (args != null) {
            this.stockItem = (StockItem)args.getParcelable("item");
        }
    }
}
