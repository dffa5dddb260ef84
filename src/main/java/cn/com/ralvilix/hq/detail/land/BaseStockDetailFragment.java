/*
 * Fragment base that reads a StockItem from its arguments and manages a strip of index quotes,
 * zxgIndexView. The strip is shown only when AppConfig.defaultFlag is set and the item is not
 * itself an index. The lifecycle methods are final, and onViewCreated and onResume call
 * zxgIndexView without a null check, so a subclass must assign it before onViewCreated.
 * Auto-scrolling stops on pause or when the fragment is hidden, and the strip refreshes on resume
 * or when it becomes visible.
 */
package cn.com.ralvilix.hq.detail.land;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.com.ralvilix.device.IndexCodes;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.widget.ZxgIndexView;

public abstract class BaseStockDetailFragment extends Fragment {
    protected StockItem item;
    protected ZxgIndexView zxgIndexView;
    protected boolean indexVisible = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, item stays null, and onViewCreated then fails on item.code.
        if (args != null)
            item = args.getParcelable("item");
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (zxgIndexView != null && indexVisible)
            zxgIndexView.stopAutoScroll();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getUserVisibleHint() && indexVisible) {
            zxgIndexView.refresh();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup key has the form code.marketId, the same form used by the codes passed to
        // bindData below.
        indexVisible = AppConfig.defaultFlag && !IndexCodes.isIndex(item.code + "." + item.marketId);
        if (indexVisible)
            zxgIndexView.bindData("000001.2|399001.1|000300.2", 2, 3);
        else
            zxgIndexView.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before the view exists, while indexVisible still holds its default of
        // true, so the null check guards that early call.
        if(this.zxgIndexView != null) {
            if(!isVisibleToUser || !indexVisible)
                this.zxgIndexView.stopAutoScroll();
            else
                this.zxgIndexView.refresh();
        }
    }
}
