/*
 * Shows locally stored portfolio messages, newest first, in a RecyclerView fed by a cursor loader.
 * onViewCreated registers the fragment as an observer of PortfolioStore and starts loader 0. When
 * the store reports a change, update signals a content change on messagesUri, the URI the loader
 * was built with. onLoadFinished swaps the new cursor into MessageAdapter and switches the loading
 * and empty views through DialogPresenter. The host activity must implement TalentNavigator, which
 * is handed to the adapter.
 */
package cn.com.ralvilix.talent.list;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.loader.CursorAsyncLoader;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentNavigator;

import java.util.Observable;
import java.util.Observer;

public final class PortfolioMessageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer {
    /**
     * The loader's cursor comes from raw SQL, not from a query on this URI. The URI only serves as
     * the key that update signals and that the loader is built with.
     */
    private Uri messagesUri = Uri.parse("content://elicons/portfolio/messages");
    private TalentNavigator hostListener;
    private DialogPresenter stateView;
    private ViewGroup container;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private PortfolioStore portfolioData;

    public PortfolioMessageFragment() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorAsyncLoader(this.getContext(), messagesUri) {
            @Override
            public Cursor createCursor() {
                // Queries the store's database directly. rowid is aliased as _id, the id column
                // name Android cursor adapters conventionally use, and rows are sorted by date,
                // newest first.
                return new PortfolioStore.PortfolioCursor(portfolioData.database.database.rawQuery(
                        "select rowid as _id,* FROM elicons_portfolio ORDER BY date DESC", null));
            }
        };
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        stateView.hideLoading();
        // Passing null drops the adapter's reference to the old cursor before the loader releases
        // it.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        stateView.hideLoading();
        // A zero-row result shows the empty view. The adapter is always handed the new cursor.
        if (cursor.getCount() == 0) {
            stateView.showEmptyView(container, null);
            adapter.swapCursor(cursor);
        } else {
            stateView.hideEmpty();
            adapter.swapCursor(cursor);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a TalentNavigator fails here, with a message naming its class,
            // instead of failing at first use.
            hostListener = (TalentNavigator) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + TalentNavigator.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stateView = DialogFactory.forFragment(this);
        // Fetched once per fragment instance. The same store is both observed and queried by the
        // loader.
        portfolioData = PortfolioStore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.recyclerview_framelayout, container, false);
        recyclerView = (RecyclerView) this.container.findViewById(R.id.listView);
        return this.container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with addObserver in onViewCreated. Without it the store would keep calling update
        // on a fragment whose view is gone, and getContext there may be null after detach.
        portfolioData.deleteObserver(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter must exist before any load result arrives, because onLoaderReset and onLoadFinished dereference it.
        adapter = new MessageAdapter(hostListener);
        recyclerView.setAdapter(adapter);

        portfolioData.addObserver(this);
        // initLoader reuses an existing loader 0 when the view is recreated and delivers its last
        // cursor; otherwise it creates one through onCreateLoader.
        getLoaderManager().initLoader(0, null, PortfolioMessageFragment.this);
        stateView.showLoadingIn(container);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Signals a change on messagesUri, the URI the loader was created with.
        getContext().getContentResolver().notifyChange(messagesUri, null);
    }
}
