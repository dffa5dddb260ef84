/*
 * Lists contract notices in a RecyclerView and opens the chosen one in the EliconsContract screen
 * through the host's TalentNavigator. onCreate builds the dialog presenter and the
 * ContractNoticeQuery before onViewCreated starts the first load, so loadContracts finds both set.
 * The query reports back through onItems, onError or onResponse. Items fill the adapter, an error
 * shows a message, and an error code shows a retry view that runs loadContracts again.
 */
package cn.com.ralvilix.talent.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.common.paging.PagedQuery;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.talent.TalentBaseFragment;
import cn.com.ralvilix.talent.TalentFunction;
import cn.com.ralvilix.talent.TalentNavigator;
import cn.com.ralvilix.talent.focus.ContractNoticeQuery;
import cn.com.ralvilix.talent.focus.SignRecord;
import cn.com.ralvilix.util.RefreshThrottle;
import cn.com.ralvilix.widget.ValueCallback;

import java.util.ArrayList;

public final class ContractFragment extends TalentBaseFragment implements PagedQuery.Listener<Notice>, ValueCallback {
    private RecyclerView recyclerView;
    protected RefreshThrottle helper = new RefreshThrottle();
    private ContractNoticeQuery noticeQuery;
    private TalentNavigator hostListener;
    private ContractListAdapter contractAdapter;
    protected DialogPresenter loadingController = null;

    private void loadContracts() {
        // Removes any earlier retry view before a new request. The progress shown below is
        // dismissed later by each query callback.
        loadingController.hideRetry();
        noticeQuery.requestNextPage("");
        loadingController.showProgressWithCode(null, 0);
    }

    @Override
    public final void onError(String error) {
        loadingController.dismissProgress();
        loadingController.showMessageWithCode(null, error, 0);
    }

    @Override
    public final void accept(Object object) {
        // The adapter holds Notice items, so the cast holds. The notice goes to the next screen as
        // a Parcelable, together with the common login type.
        Notice notice = (Notice) object;
        Bundle bundle = new Bundle();
        bundle.putParcelable("protocolContent", notice);
        bundle.putSerializable("loginType", LoginType.LOGIN_TYPE_COMMON);
        hostListener.navigateTo(TalentFunction.EliconsContract, bundle);
    }

    @Override
    public final void onLoaded(SignRecord signRecord) {
    }

    @Override
    public final void onResponse(com.net.task.ErrorCode error) {
        loadingController.dismissProgress();
        // The retry view is added to the fragment's root view. Clicking it restarts the whole
        // load, including the progress indicator.
        loadingController.showRetryView((ViewGroup) getView(), (String) null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadContracts();
            }
        });
    }

    @Override
    public final void onItems(ArrayList<Notice> noticeArrayList) {
        loadingController.dismissProgress();
        loadingController.hideRetry();
        // A null or empty list hides the recycler and shows the empty view in the fragment view.
        if (noticeArrayList != null && noticeArrayList.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            contractAdapter.setItems(noticeArrayList);
        } else {
            recyclerView.setVisibility(View.GONE);
            loadingController.showEmptyView((ViewGroup) getView(), null);
        }
    }

    @Override
    public final void onFinished() {

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement TalentNavigator fails at attach time, with a message
            // naming both classes, because accept depends on it.
            hostListener = (TalentNavigator) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.getClass().getName() + " must implement " + TalentNavigator.class.getName());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Both objects are created here, before onViewCreated calls loadContracts, which uses
        // them.
        loadingController = DialogFactory.forFragment(this);
        noticeQuery = new ContractNoticeQuery(this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.elicons_contract_fragment, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        contractAdapter = new ContractListAdapter();
        // The adapter reports item clicks to this fragment's accept method.
        contractAdapter.setListener(this);
        RecyclerView rv = v.findViewById(R.id.rclView);
        rv.addItemDecoration(new ThinDividerDecoration(getActivity()));
        rv.setAdapter(contractAdapter);
        recyclerView = rv;

        // The first page is requested only after the list is ready to receive items.
        loadContracts();
    }
}
