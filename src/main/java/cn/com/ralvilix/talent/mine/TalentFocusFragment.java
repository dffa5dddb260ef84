/*
 * Lists the talents the user follows, built on FocusMinePageFragment through factory methods: a
 * paging loader, a focus list source, the adapter, a no-focus header and a search bar. The host
 * activity must implement OnStockSelectListener and SearchCallback; onAttach checks both. A tap on
 * an active talent opens it through the first, and keyword changes from the bar go to the second.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;

import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.talent.consult2.OnStockSelectListener;
import cn.com.ralvilix.talent.focus.FocusListLoader;
import cn.com.ralvilix.talent.focus.FocusListManager;
import cn.com.ralvilix.talent.focus.FocusTalentPageTask;
import cn.com.ralvilix.talent.focus.TalentStatus;
import cn.com.ralvilix.widget.RecyclerAdapterBase;

public final class TalentFocusFragment extends FocusMinePageFragment{
    protected OnStockSelectListener consultClickListener;
    private SearchCallback findListener;

    @Override
    public final void accept(Object t){
        // Inactive or null items are ignored, so offline or removed talents cannot be opened.
        TalentStatus status = (TalentStatus)t;
        if (status == null || !status.isActive())
            return;
        consultClickListener.onStockSelect(status.uid);
    }

    @Override
    public final boolean loadData(String list) {
        // The cast holds because createLoader below returns a FocusTalentPageTask.
        return ((FocusTalentPageTask)loader).requestTalentsByUids(list);
    }

    @Override
    protected final FocusTipView createHeader(Context context) {
        return new NoFocusTipView(context);
    }

    @Override
    protected final FindBarView createBar(Context context) { return new WatchTalentBar(context, this); }

    /**
     * findListener is set in onAttach, so this relies on the fragment being attached first.
     */
    @Override
    public final void onKeywordChanged(String newText) { findListener.onQueryChanged(newText); }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface is turned into a ClassCastException carrying the context in
        // its message, so the error surfaces at attach time.
        try {
            consultClickListener = (OnStockSelectListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement ConsultViewClickListener");
        }
        try {
            findListener = (SearchCallback)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FindConsultPersonListener");
        }
    }

    @Override
    public final void showEmpty(){ super.showEmpty(); }

    @Override
    public final void hideContent() { super.hideContent(); }

    /**
     * Each factory passes this fragment to the object it builds, so their results come back to it.
     */
    @Override
    public final PagedQuery<TalentStatus> createLoader() { return new FocusTalentPageTask(this); }

    @Override
    public final FocusListManager createDataSource() { return new FocusListLoader(this); }

    @Override
    public final RecyclerAdapterBase<TalentStatus, RecyclerAdapterBase.ItemHolder> createAdapter() { return new TalentFocusAdapter(this); }

}
