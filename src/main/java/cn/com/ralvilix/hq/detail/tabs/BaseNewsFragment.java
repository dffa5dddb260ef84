/*
 * Provides a tabbed news host that keeps one ToggleListener per tab page and asks the selected
 * page to refresh when the host becomes visible or resumes. A subclass supplies the content
 * layout, which must contain R.id.tvMore, and reports the selected index; it must also fill the
 * fragments array in onCreate. Pages are registered and cleared through onItemAction and
 * onIndexChanged, which the pager adapter calls. The hosting context must implement
 * OnNewsMoreClickListener.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.hq.StockItem;
import cn.com.ralvilix.hq.detail.ItemActionListener;
import cn.com.ralvilix.hq.detail.ToggleListener;

public abstract class BaseNewsFragment extends Fragment implements ItemActionListener {

    protected OnNewsMoreClickListener moreListener;
    protected StockItem stock;
    protected ToggleListener[] fragments;
    protected View moreView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast runs on attach, so a host that lacks the interface fails at once instead of
            // at the first click on the more view.
            moreListener = (OnNewsMoreClickListener) context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + "must implements OnNewsMoreClickListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fragment needs arguments holding a "stock" parcelable; without arguments
        // getArguments() returns null and this line throws.
        stock = args.getParcelable("stock");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = createContentView(inflater, container);
        moreView = contentView.findViewById(R.id.tvMore);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container);

    protected abstract int getCurrentItem();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        // The old hint is read before super stores the new one, so a refresh runs only on a change
        // from hidden to visible, not on repeated visible calls.
        boolean visible = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (!visible && isVisibleToUser) {
            refreshCurrent(false);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            refreshCurrent(false);
        }
    }

    public final void refreshCurrent(boolean userAction) {
        // Calls made before the view exists or after detach are skipped; the fragments array is
        // assumed to be set by this point.
        if (getContext() == null || getView() == null) {
            return;
        }

        int index = getCurrentItem();
        if (index >= 0 && index < fragments.length && fragments[index] != null) {
            // 刷新当前页面
            fragments[index].onToggled(userAction);
        }
    }

    @Override
    public final void onItemAction(ToggleListener fragment, int index) {
        // Positions past the end are dropped; for example, index 3 with a three-slot array is
        // never stored, so that page is not refreshed here.
        if (index < fragments.length) {
            fragments[index] = fragment;
        }
    }

    @Override
    public final void onIndexChanged(int index) {
        if (index < fragments.length) {
            fragments[index] = null;
        }
    }
}
