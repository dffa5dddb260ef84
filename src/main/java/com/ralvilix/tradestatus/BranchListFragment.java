/*
 * Shows the branches of one area as a list and reports the one the user taps to the hosting
 * activity. The area id comes from the fragment arguments. Each onResume sends a "BranchOrg"
 * request using the handler of a BranchPresenter created in onViewCreated, and the presenter calls
 * back into showBranches, showError or showResult. A loading overlay covers the list while the
 * request runs. Either failure callback replaces it with a retry overlay whose click repeats the
 * request.
 */
package com.ralvilix.tradestatus;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.net.task.ErrorCode;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.OrgQueryHandler.OrgInfo;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;
import cn.com.ralvilix.jl.R;

/**
 * A fragment representing a list of Items.
 * <p/>
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnSelectBranchListener}
 * interface.
 */
public final class BranchListFragment extends Fragment implements AdapterView.OnItemClickListener,
    BranchView {
    private BranchPresenter presenter;
    private ListView listView;
    private ArrayAdapter<String> branchAdapter;
    private LinearLayout rootLayout;
    private OnSelectBranchListener listener;
    /**
     * Last array delivered by showBranches. List positions index straight into it, so it must stay
     * in step with the adapter's names.
     */
    private OrgInfo[] branches = null;
    /**
     * Read from the "areaId" argument in onCreateView. If it is null or empty, loadBranches sends
     * nothing.
     */
    private String areaId = null;
    /**
     * Created lazily in loadBranches and reused by the retry, showBranches and onStop paths.
     */
    DialogApi dialogController;
    /**
     * Built on the first failure and then reused, so every retry overlay repeats loadBranches.
     */
    private View.OnClickListener clickListener;

    public interface OnSelectBranchListener {
        void onBranchSelected(OrgInfo branch);

        void onViewReady();
    }

    /**
     * Maps branches to their names in order, so name i belongs to branches[i]. Returns null when
     * no array has been delivered.
     */
    private List<String> branchNames() {
        if (branches == null) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (OrgInfo e: branches) {
            list.add(e.name);
        }
        return list;
    }

    public BranchListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement the listener. A failed cast is rethrown as a
            // ClassCastException that names the context.
            this.listener = (OnSelectBranchListener) context;
        } catch (Exception ex) {
            throw new ClassCastException(context.toString()
                + " must implement OnSelectBranchListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.rootLayout = (LinearLayout) inflater.inflate(
            R.layout.tradestatus_list_fragment,
            container, false);
        listView = (ListView) rootLayout.findViewById(R.id.list);

        listView.setOnItemClickListener(this);

        // Arguments are optional. Without an areaId the fragment shows an empty list and never
        // sends a request.
        Bundle bundle = getArguments();
        if (null != bundle) {
            areaId = bundle.getString("areaId");
        }

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadBranches passes presenter.request as the response handler, so the presenter must
        // exist before onResume. onViewCreated runs before onResume.
        presenter = new BranchPresenter(this);
        if(listener != null){
            listener.onViewReady();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(listener != null){
            // position indexes branches directly, because the adapter was built from branchNames
            // in the same order.
            listener.onBranchSelected(branches[position]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the screen fetches the list again.
        loadBranches();
    }

    private void loadBranches() {
        if(this.areaId == null || this.areaId.length() == 0){
            return;
        }
        // The area id is appended as given to the query string. The presenter's handler receives
        // the response and routes it to showBranches, showError or showResult.
        HttpRequest.sendRequestCompat("BranchOrg", "tc_mfuncno=1400&tc_sfuncno=1003&area_id=" + areaId, presenter.request);
        if (dialogController == null) {
            dialogController = new DialogManager();
        }
        // The loading overlay stays until showBranches or showRetryDialog hides it. Any earlier
        // retry overlay is hidden, so only one overlay is visible.
        dialogController.showLoading(getActivity(), rootLayout);
        dialogController.hideRetry();
    }

    @Override
    public void showError(String message) {
        // The message is shown as a toast, then the retry overlay is offered.
        DialogManager progress = new DialogManager();
        progress.showToast(getActivity(), message, null);
        showRetryDialog();
    }

    @Override
    public void showResult(ErrorCode errorCode) {
        DialogManager progress = new DialogManager();
        progress.showError(getActivity(), errorCode);
        showRetryDialog();
    }

    /**
     * Hides the loading overlay and shows a retry control. Its debounced click runs loadBranches,
     * which hides the retry overlay again.
     */
    private void showRetryDialog() {
        dialogController.hideLoading();

        if(clickListener == null){
            clickListener = new DebouncedClickListener() {
                @Override
                public void dispatchClick(View v) {
                    loadBranches();
                }
            };
        }
        dialogController.showRetry(getActivity(), rootLayout, null, clickListener);
    }

	@Override
	public void onStop() {
		super.onStop();
		// Clears both overlays when the fragment stops. The next onResume then starts a fresh
		// load.
		dialogController.hideLoading();
        dialogController.hideRetry();
	}

    @Override
    public void showBranches(OrgInfo[] data) {
        // The adapter is rebuilt from the new names only when data is non-null. The loading
        // overlay is hidden in both cases.
        this.branches = data;
        if (branches != null) {
            branchAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, branchNames());
            listView.setAdapter(branchAdapter);
            branchAdapter.notifyDataSetChanged();
        }
        dialogController.hideLoading();
    }
}
