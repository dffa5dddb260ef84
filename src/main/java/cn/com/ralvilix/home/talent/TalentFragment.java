/*
 * Shows a short list of talent entries loaded through TalentPresenter and hands clicks to the host
 * activity. onAttach requires the host to implement both InteractionListener and TalentListView,
 * and onViewCreated makes the TalentListView the adapter's click callback. Every onResume empties
 * the list and asks the presenter's loader for a page; the loaded items come back through onLoaded
 * into the adapter. The showList button forwards to the host's onMoreClicked.
 */
package cn.com.ralvilix.home.talent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.home.R;
import cn.com.ralvilix.account.query.AccountInfo;
import cn.com.ralvilix.account.query.AccountInfoStore;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class TalentFragment extends Fragment implements TalentPresenter.TalentLoadCallback {
    private InteractionListener interactionListener;
    private TalentListView talentClickListener;

    private TalentPresenter presenter;
    private RecyclerView talentList;

    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public TalentFragment() {
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // A failed cast is rethrown with a message naming the host, so a host that lacks either
        // interface fails at attach time.
        try {
            interactionListener = (InteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement InteractionListener");
        }

        try {
            talentClickListener = (TalentListView) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnClickTalentViewListener");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TalentPresenter(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.talent_view_fragment, container, false);

        talentList = (RecyclerView) root.findViewById(R.id.list);

        root.findViewById(R.id.showList).setOnClickListener(moreClickListener);

        return root;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // onViewCreated has already installed the TalentAdapter by the time onResume runs, so the
        // cast on the next line finds it.
        if (presenter != null) {
            ((TalentAdapter) talentList.getAdapter()).setItems(null);
            // The account id comes from the first stored account, or is empty when no account is
            // stored.
            AccountInfo account = AccountInfoStore.getFirstAccountInfo();
            String accountId = account == null ? "" : account.accountId;
            // The loader is cleared before requestNextPage, so the new request is issued on a
            // reset loader.
            presenter.request.clear();
            presenter.request.requestNextPage(accountId);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TalentAdapter adapter = new TalentAdapter(talentClickListener);
        talentList.setNestedScrollingEnabled(false);
        talentList.setAdapter(adapter);
    }

    @Override
    public final void onLoaded(ArrayList<TalentDetail> talents) {
        // Results that arrive after the fragment has left its activity are dropped instead of
        // being bound to the list.
        if (getActivity() != null) {
            ((TalentAdapter) talentList.getAdapter()).setItems(talents);
        }
    }


    private DebouncedClickListener moreClickListener = new DebouncedClickListener() {
        @Override
        public final void dispatchClick(View v) {
            // Forwards the showList click to the host that was set in onAttach.
            interactionListener.onMoreClicked();
        }
    };

    public interface InteractionListener {
        void onMoreClicked();
    }

}
