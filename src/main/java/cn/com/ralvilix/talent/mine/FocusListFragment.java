/*
 * Extends the selectable-list screen with three things: an initial data list from the arguments, a
 * tip chosen through the subclass's TipKey, and a sign record loaded on every resume. When that
 * record has a non-empty account, the account becomes queryText and is passed to onQueryChanged.
 */
package cn.com.ralvilix.talent.mine;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.talent.focus.TalentStateStore;
import cn.com.ralvilix.util.RefreshThrottle;

import java.util.ArrayList;

public abstract class FocusListFragment<T extends Parcelable> extends FocusEditFragment<T>
        implements TalentStateStore.StateListener {
    protected ArrayList<T> dataList;
    protected String queryText;
    private TalentStateStore registrar;
    protected DialogPresenter loadingController = null;
    protected RefreshThrottle helper = new RefreshThrottle();

    @Override
    public final void onLoaded(SignRecord signRecord) {
        // A null record or an empty account leaves the previous query in place.
        if (signRecord != null && signRecord.account.length() > 0) {
            queryText = signRecord.account;
            onQueryChanged(queryText);
        }
    }

    protected abstract void onQueryChanged(String bizId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registrar = new TalentStateStore();
        // The arguments must hold a Parcelable list under "data". It becomes the adapter's first
        // set of items.
        dataList = getArguments().getParcelableArrayList("data");
        loadingController = DialogFactory.forActivity(getActivity());
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The record is loaded on every resume, so onLoaded can refresh the query when the user
        // returns.
        registrar.load(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TipInfo tip = TipManager.getTip(getQueryType());
        if (tip != null) {
            setTip(tip.content);
        }
        SelectableAdapter<T> adapter = (SelectableAdapter<T>) recyclerView.getAdapter();
        adapter.setItems(dataList);
        // Resets the bottom bar to its no-selection state: the delete button is disabled and the
        // box is unchecked.
        onSelectionChanged(0);
    }

    protected abstract TipKey getQueryType();
}
