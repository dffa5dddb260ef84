/*
 * Runs the fund freeze page: it loads the list of fund accounts and lets the user freeze or
 * unfreeze one after confirming. Requests go out through HttpRequest with FreezeHandler as the
 * handler, and results return via the FreezeHandler.Callback methods. A row tap stores
 * selectedItem and shows confirm dialog 1. For a frozen item, confirming first requests a tip, and
 * onFreezeTip then shows confirm 2 or goes straight to applyFreeze. After a successful set, alert
 * 3 reloads the list. The codes 1, 2 and 3 tie each dialog to its next step.
 */
package cn.com.ralvilix.trade.business;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.f.l.agreement.FreezeHandler;
import cn.com.ralvilix.f.l.agreement.FreezeInfo;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.core.util.QueryStrings;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;

import java.util.List;

public final class FreezeFragment extends TradeBaseFragment implements
        ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, FreezeHandler.Callback,
        FreezeAdapter.FreezeItemListener{

    /**
     * Told once the view is built and the first load has been started.
     */
    public interface FreezeFragmentListener {
        void onFreezePageReady();
    }

    private DialogApi dialogHelper;
    private FreezeHandler presenter;
    private FreezeFragmentListener listener;

    private FreezeAdapter adapter;
    private RecyclerView recyclerView;
    /** The page's root, where the empty and retry views go. */
    private View contentContainer;

    /**
     * The item the pending confirm and tip dialogs refer to; set by onItemClick and read by onOk
     * and onFreezeTip.
     */
    private FreezeInfo selectedItem;

    /**
     * Sends the set request for item, with tofreeze choosing the operation_type value. The query
     * is the fixed prefix plus the session key with fundid set to the item's fund id. If the login
     * check fails, the error goes to the handler callback and nothing is sent.
     */
    private void applyFreeze(FreezeInfo item, boolean tofreeze) {

        LoginAccount loginAccount = AccountSession.getAccount(loginType);

        String fundId = item.fundId;

        String infoType = "";
        if(loginAccount != null) {
            infoType = loginAccount.sessionKey;
        }

        String error = LoginInfoChecker.checkLoginInfo(infoType);
        boolean isParamOk = error == null || error.length() <= 0;
        if (!isParamOk && presenter.callback != null) {
            presenter.callback.onFreezeError(error);
        }

        if (isParamOk) {
            String content = "tc_mfuncno=1400&tc_sfuncno=1605";

            final String url = "freeze_set";
            String paramName = "fundid";
            String query = content + "&" + QueryStrings.setParam(loginAccount.sessionKey, paramName, fundId);

            final String operationType = tofreeze ? "0" : "2";//0-设置冻结，2-解除冻结
            query += ("&operation_type=" + operationType);
            HttpRequest.sendRequestPlain(url, query, presenter);
            dialogHelper.showProgressInActivity(getActivity(), null);
        }
    }

    /**
     * Clears any progress, then asks the user to confirm using the item's own title and content,
     * with type 1.
     */
    @Override
    public void onItemClick(FreezeInfo item) {
        dialogHelper.dismissProgress();
        selectedItem = item;
        dialogHelper.showConfirm(selectedItem.title,selectedItem.content,
                null,null,this,1);
    }

    /**
     * needTip true asks for one more confirmation with type 2; otherwise the toggle is applied
     * now. Either way the new state is the inverse of selectedItem.frozen, e.g. frozen true gives
     * applyFreeze(item, false).
     */
    @Override
    public void onFreezeTip(boolean needTip, String title, String message) {
        dialogHelper.dismissProgress();
        if(needTip){
            dialogHelper.showConfirm(title,message,null,null,this,2);
        } else {
            applyFreeze(selectedItem, !selectedItem.frozen);
        }
    }

    /**
     * The success message uses code 3, so confirming it reloads the list via onConfirm.
     */
    @Override
    public void onFreezeSet(String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, message, this, 3);
    }

    /**
     * An empty list hides the recycler and shows the empty view in contentContainer. A non-empty
     * list replaces adapter.items and refreshes it.
     */
    @Override
    public void onFreezeList(List<FreezeInfo> freezeInfos) {
        dialogHelper.dismissProgress();
        if(freezeInfos.size() == 0){
            recyclerView.setVisibility(View.GONE);
            dialogHelper.showEmpty(getContext(), (ViewGroup) contentContainer, null);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            adapter.items = freezeInfos;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Resets the empty and retry views, shows a fresh progress dialog and hides the list before
     * querying, so only the result callback decides what appears next.
     */
    private void loadFreezeList() {
        dialogHelper.hideEmpty();
        dialogHelper.hideRetry();
        dialogHelper.dismissProgress();
        dialogHelper.showProgressInActivity(getActivity(), null);
        recyclerView.setVisibility(View.GONE);

        LoginAccount loginAccount = AccountSession.getAccount(loginType);


        String infoType = "";
        if(loginAccount != null) {
            infoType = loginAccount.sessionKey;
        }


        String error = LoginInfoChecker.checkLoginInfo(infoType);
        boolean isParamOk = error == null || error.length() <= 0;
        if (!isParamOk && presenter.callback != null) {
            presenter.callback.onFreezeError(error);
        }

        if (isParamOk) {
            String content = "tc_mfuncno=1400&tc_sfuncno=1603&";
            String query = content + loginAccount.sessionKey;

            final String url = "freeze_query";

            HttpRequest.sendRequestPlain(url, query, presenter);
        }
    }

    /**
     * Code -1 matches no case in onConfirm, so confirming a failure triggers nothing further.
     */
    @Override
    public void onFreezeError(String msg) {
        dialogHelper.dismissProgress();
        dialogHelper.showAlertMessageWithCode(null, msg, this, -1);
    }

    /**
     * A network failure offers a retry view whose tap runs loadFreezeList again.
     */
    @Override
    public void onFreezeNetResponse() {
        dialogHelper.dismissProgress();
        dialogHelper.showRetry(getContext(), (ViewGroup) contentContainer,null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFreezeList();
            }
        });
    }

    @Override
    public void onConfirm(int type) {
        switch (type){
            case 3:
                loadFreezeList();
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 comes from the row confirm and type 2 from the tip confirm; other types are ignored.
     */
    @Override
    public void onOk(int type) {
        switch (type){
            case 1:
                // Unfreezing a frozen item first queries the tip endpoint, and the result arrives
                // in onFreezeTip. Freezing an unfrozen item skips the tip and applies at once.
                if(selectedItem.frozen){
                    dialogHelper.showProgressInActivity(getActivity(), null);
                    LoginAccount loginAccount = AccountSession.getAccount(loginType);

                    String infoType = "";
                    if (loginAccount != null) {
                        infoType = loginAccount.sessionKey;
                    }


                    String fundId = selectedItem.fundId;
                    String error = LoginInfoChecker.checkLoginInfo(infoType);
                    boolean isParamOk = error == null || error.length() <= 0;
                    if (!isParamOk && presenter.callback != null) {
                        presenter.callback.onFreezeError(error);
                    }

                    if (isParamOk) {
                        infoType = loginAccount.sessionKey;

                        String content = "tc_mfuncno=1400&tc_sfuncno=1604&";

                        final String url = "freeze_tip";
                        String paramName = "fundid";
                        String query = content + QueryStrings.setParam(infoType, paramName, fundId);

                        HttpRequest.sendRequestPlain(url, query, presenter);
                    }
                } else {
                    applyFreeze(selectedItem, !selectedItem.frozen);
                }
                break;
            case 2:
                applyFreeze(selectedItem, !selectedItem.frozen);
                break;
        }
    }

    /**
     * Cancelling any confirm leaves selectedItem set and sends nothing.
     */
    @Override
    public void onCancelPressed(int type) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FreezeFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement FreezeFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dialogHelper = new DialogManager();
        presenter = new FreezeHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bussiness_freeze_fragment, container, false);
    }

    /**
     * The adapter is attached before the first load so onFreezeList can fill it, and the host is
     * told the page is ready only after that load starts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentContainer = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.rclView);

        adapter = new FreezeAdapter(this);
        recyclerView.setAdapter(adapter);

        loadFreezeList();

        listener.onFreezePageReady();
    }
}
