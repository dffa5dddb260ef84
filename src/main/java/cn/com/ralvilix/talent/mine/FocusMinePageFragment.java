/*
 * Page of the user's focus items built on consult2's FocusListFragment. It adds a find bar that is
 * created only when first needed and, for the empty state, a header. The bar is created once,
 * either when items arrive or when the empty view is shown. It is appended to the list container
 * that onViewCreated finds.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.consult2.FocusListFragment;
import cn.com.ralvilix.widget.ValueCallback;

import java.util.ArrayList;

public abstract class FocusMinePageFragment<T> extends FocusListFragment<T> implements FindBarView.FindBarListener,
        ValueCallback<T> {

    protected ViewGroup listContainer;

    protected abstract FocusTipView createHeader(Context context);

    protected abstract FindBarView createBar(Context context);

    protected FocusTipView header;
    protected FindBarView bar;

    private void addBar() {
        // The null check keeps the bar from being added twice when both items and the empty state
        // occur.
        if (bar == null) {
            Context context = getContext();
            bar = createBar(context);
            bar.listener = this;
            listContainer.addView(bar.barView);
        }
    }

    @Override
    public final void onItems(ArrayList<T> ts) {
        super.onItems(ts);
        addBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.talent_focus_mine_fragment, container, false);
    }

    @Override
    public final void onResume() {
        // Both are emptied before the superclass resume handling runs.
        dataSource.clear();
        loader.clear();
        super.onResume();
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        listContainer = v.findViewById(R.id.listBack);
        // The recycler stops using refreshListener for scroll events on this page.
        recyclerView.removeOnScrollListener(refreshListener);
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        if (header == null) {
            Context context = getContext();
            // The header is created and added to the empty view only once, and later empty states
            // reuse it.
            header = createHeader(context);
            emptyView.addView(header.getView());
        }
        addBar();
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // Hiding the content also shows the empty state, which brings in the header and the bar.
        showEmpty();
    }
}
