/*
 * Shows one meeting's vote form, lets the user fill in its items and submits the ballot. On view
 * creation it binds the meeting fields passed in the "data" argument and sends a voting_query
 * request. The reply comes back through VoteResponseHandler to onVoteList, which stores the item
 * tree and hands it to VoteItemAdapter. Adapter edits and the vote dialog call onVoteChanged or
 * submitVote, and these keep the vote button enabled only while some item is valid. Tapping the
 * button opens a confirm dialog with code 1. onOk(1) serialises the items and sends the voting
 * request, onVoteResult shows a summary alert with code 2, and onConfirm(2) tells the host that
 * the submit is finished.
 */
package cn.com.ralvilix.trade.networkvoting;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.f.l.request.QueryField;
import cn.com.ralvilix.fund.vote.VoteItem;
import cn.com.ralvilix.fund.vote.VoteResponseHandler;
import cn.com.ralvilix.fund.vote.VoteType;
import cn.com.ralvilix.trade.LegacyTradeFragment;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.format.FieldMapUtil;
import cn.com.ralvilix.util.RefreshThrottle;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.net.task.ErrorCode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own listener for the button, both dialog kinds, the presenter's replies, the vote
 * dialog and adapter edits, so every flow comes back to methods of this class.
 */
public final class NetworkVotingFragment extends TradeBaseFragment implements View.OnClickListener, ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener, VoteResponseHandler.VoteCallback, VoteDialogFragment.VoteSubmitListener, VoteItemAdapter.VoteChangeListener {

    private ViewGroup backLayout;
    private TextView titleView;
    private TextView stateView;
    private TextView displayView;
    private RecyclerView itemList;

    private View voteButton;
    /**
     * Host activity, cast in onAttach; onViewCreated calls its onResumeTrade each time the view is
     * built.
     */
    private LegacyTradeFragment.LegacyResumeListener pageListener;

    /**
     * Created in onCreate with this fragment as its callback and passed to HttpRequest.send by
     * both requests, so replies arrive in onVoteList, onVoteResult, onRawResult or onError.
     */
    private VoteResponseHandler presenter;

    private KeyboardAttacher keyboard;
    /**
     * Meeting fields from the "data" argument; turned into a key map in onViewCreated and again in
     * onOk.
     */
    private ArrayList<QueryField> meetingData;
    /**
     * Null until the first onVoteList reply; fillVoteFields and buildVoteParams walk it as a tree
     * through each item's children.
     */
    public ArrayList<VoteItem> voteItems;

    /**
     * Host activity, cast in onAttach; receives the page title and the signal that the submit is
     * finished.
     */
    private NetworkVotingListener votingListener;
    public interface NetworkVotingListener {
        void setTitle(String title);
        void onSubmitFinished();
    }

    private DialogApi dialogHelper = new DialogManager();
    /**
     * Gates the toasts and error dialogs in onError and onRawResult; progress is dismissed whether
     * or not the message is shown.
     */
    private RefreshThrottle networkMonitor = new RefreshThrottle();

    /**
     * Writes the codes chosen in the vote dialog into the whole tree, depth first: typeOther items
     * get secuId as primaryCode, typeLocal items get tcHint as secondaryCode, and other types are
     * left alone. A null or empty list ends that branch.
     */
    private void fillVoteFields(ArrayList<VoteItem> items, String secuId, String tcHint) {
        if (items == null || items.size() == 0) return;

        for (VoteItem item : items) {
            if (item.voteType == VoteType.typeOther) {
                item.primaryCode = secuId;
            } else if (item.voteType == VoteType.typeLocal) {
                item.secondaryCode = tcHint;
            }
            fillVoteFields(item.children, secuId, tcHint);
        }
    }

    /**
     * Serialises valid leaf items into the vidbundles value, each segment ending in "|". An item
     * with children adds only its children's segments. Example: a valid typeLocal leaf with voteId
     * 7 and secondaryCode 2 gives "7,2,1|", and a valid typeOther leaf with voteId 8 and
     * primaryCode 5 gives "8,0,5|", so together they give "7,2,1|8,0,5|". Invalid leaves and other
     * types add nothing, so the result can be empty.
     */
    private String buildVoteParams(ArrayList<VoteItem> items) {
        if (items == null) return "";
        String vidBundles = "";
        for (VoteItem item : items) {
            if (!item.children.isEmpty()) {
                vidBundles = vidBundles + buildVoteParams(item.children);
            } else if (item.voteType == VoteType.typeLocal) {
                if (item.isValid()) {
                    vidBundles = vidBundles + (item.voteId + "," + item.secondaryCode + "," + "1") + "|";
                }
            } else if (item.voteType == VoteType.typeOther) {
                if (item.isValid()) {
                    vidBundles = vidBundles + (item.voteId + "," + "0" + "," + item.primaryCode) + "|";
                }
            }
        }
        return vidBundles;
    }

    @Override
    public void onError(String err) {
        // Progress is dismissed before anything else so a failed request does not leave the
        // spinner showing.
        dialogHelper.dismissProgress();
        if (this.networkMonitor.allowRefresh()) {
            dialogHelper.showToast(getContext(), err, null);
        }
    }

    @Override
    public void onVoteList(ArrayList<VoteItem> items) {
        dialogHelper.dismissProgress();
        // Stored before binding because submitVote, onVoteChanged and onOk later read this same
        // list. The button is not re-evaluated here, so it stays disabled until an edit calls
        // onVoteChanged.
        this.voteItems = items;
        final VoteItemAdapter adapter = (VoteItemAdapter)itemList.getAdapter();
        adapter.setGroups(items);
    }

    @Override
    public void submitVote(String secuId, String tcHint) {
        // Codes go into the whole tree first, then the adapter is rebound so the rows show them,
        // and last the button state is recomputed.
        fillVoteFields(this.voteItems, secuId, tcHint);
        final VoteItemAdapter adapter = (VoteItemAdapter)itemList.getAdapter();
        adapter.setGroups(this.voteItems);

        onVoteChanged();
    }

    @Override
    public void onConfirm(int identity) {
        // Code 2 is the one given to the result alert in onVoteResult, so only closing that alert
        // reports the finished submit.
        if (identity == 2){
            votingListener.onSubmitFinished();
        }
    }

    @Override
    public void onOk(int identity) {
        // Code 1 comes from the confirm dialog opened in onClick. If no account exists for
        // loginType, or the account has no security entry for the meeting's market, nothing is
        // sent and no message is shown.
        if (identity == 1) {
            HashMap<String, QueryField> fields = FieldMapUtil.toFieldMap(meetingData);
            final LoginAccount account = AccountSession.getAccount(loginType);
            if (account != null) {
                String market = FieldMapUtil.getFieldValueByKey(fields, FieldKey.MARKET);
                SecuItem secu = account.findSecu(market);
                if (secu != null) {
                    // Built at confirm time from the current tree, so every edit made before
                    // confirming is included.
                    String vidBundles = buildVoteParams(voteItems);
                    VoteResponseHandler handler = this.presenter;
                    String meetingSeq = FieldMapUtil.getFieldValueByKey(fields, FieldKey.MEETINGSEQ);
                    String code = FieldMapUtil.getFieldValueByKey(fields, FieldKey.CODE);
                    String secuId = secu.secuId;
                    // A non-empty message from the login check goes to the handler's callback
                    // instead of a request.
                    String loginError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
                    boolean sent;
                    if (loginError != null && loginError.length() > 0) {
                        if (handler.callback != null) {
                            handler.callback.onError(loginError);
                        }
                        sent = false;
                    } else {
                        // The session key part is inserted as is after the function numbers;
                        // market, meeting seq, bundles, security id and stock code follow.
                        String params = "tc_mfuncno=1400&tc_sfuncno=288&" + account.sessionKey
                                + "&market=" + market
                                + "&meetingseq=" + meetingSeq
                                + "&vidbundles=" + vidBundles
                                + "&secuid=" + secuId;
                        HttpRequest.send("voting", params + "&stkcode=" + code, handler);
                        sent = true;
                    }
                    // Progress is shown only when a request actually went out; each reply path
                    // dismisses it.
                    if (sent) {
                        dialogHelper.showProgressInActivity(getActivity(), null);
                    }
                }
            }
        }
    }

    @Override
    public void onCancelPressed(int identity) {}

    @Override
    public void onRawResult(ErrorCode errorCode) {
        dialogHelper.dismissProgress();
        // Same throttle as onError: progress always ends, and the error dialog only shows when the
        // throttle allows it.
        if (this.networkMonitor.allowRefresh()) {
            dialogHelper.showError(getContext(), errorCode);
        }
    }

    @Override
    public void onVoteResult(String success, String fail, String msg) {
        dialogHelper.dismissProgress();

        // Example: success "3", fail "1" and msg "done" give the submitted line, a success line
        // with 3, a fail line with 1 and a last line "done"; a null or empty msg adds no line.
        String comment = "您的网络投票请求已提交。\n成功：" + success + "条\n失败：" + fail + "条";
        if (msg != null && msg.length() > 0) {
            comment += ("\n" + msg);
        }

        // Code 2 ties this alert to onConfirm, which reports the finished submit to the host.
        dialogHelper.showAlertMessageWithCode(null, comment, this, 2);
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement both interfaces; a host missing either one fails here with a
        // ClassCastException that names the context.
        super.onAttach(context);
        try {
            pageListener = (LegacyTradeFragment.LegacyResumeListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BasePageFragmentListener");
        }
        try {
            votingListener = (NetworkVotingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement NetworkVotingListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the vote button is handled; confirming the dialog leads to onOk with code 1.
        if (v.equals(voteButton)) {
            String title = getString(R.string.orderConfirm);
            String comment = "您确认提交本次网络投票委托吗？";
            dialogHelper.showConfirm(title, comment, null, null, this, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is built before any view exists so the request in onViewCreated can use
        // it; meetingData needs a Serializable list under "data" in the arguments.
        presenter = new VoteResponseHandler(this);
        meetingData = (ArrayList<QueryField>)getArguments().getSerializable("data");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_networkvoting_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released here because onViewCreated creates a new attacher each time the view is built.
        if (keyboard != null) keyboard.release();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = (TextView)view.findViewById(R.id.name);
        stateView = (TextView)view.findViewById(R.id.status);
        displayView = (TextView)view.findViewById(R.id.display);

        backLayout = (ViewGroup)view.findViewById(R.id.back);
        itemList = (RecyclerView) view.findViewById(R.id.rcvView);

        keyboard = new KeyboardAttacher(getActivity());
        // The adapter shares this keyboard attacher and reports edits back through onVoteChanged.
        final VoteItemAdapter adapter = new VoteItemAdapter(keyboard, getActivity(), this);
        itemList.setAdapter(adapter);

        voteButton = view.findViewById(R.id.voteBtn);
        // Disabled until onVoteChanged finds at least one valid item.
        voteButton.setEnabled(false);
        voteButton.setOnClickListener(this);

        pageListener.onResumeTrade();

        HashMap<String, QueryField> fields = FieldMapUtil.toFieldMap(meetingData);
        FieldMapUtil.bindField(titleView, fields, FieldKey.MEETINGDESC);
        FieldMapUtil.bindField(stateView, fields, FieldKey.MEETINGSTATE);
        FieldMapUtil.bindField(displayView, fields, FieldKey.DISPLAY);

        // Title is the name, a space, then the code; name "ABC" with code "123" gives "ABC 123".
        String title = FieldMapUtil.getFieldValueByKey(fields, FieldKey.NAME) +
                " " +
                FieldMapUtil.getFieldValueByKey(fields, FieldKey.CODE);
        votingListener.setTitle(title);

        final LoginAccount account = AccountSession.getAccount(loginType);
        // Only the meeting seq is read from this second map, for the item query.
        HashMap<String, QueryField> fields2 = FieldMapUtil.toFieldMap(meetingData);
        VoteResponseHandler handler = this.presenter;
        String meetingSeq = FieldMapUtil.getFieldValueByKey(fields2, FieldKey.MEETINGSEQ);
        // Same login check as in onOk: on failure the callback gets the message and no progress
        // shows; on success the voting_query reply lands in onVoteList.
        String loginError = LoginInfoChecker.checkLoginInfo(account == null ? "" : account.sessionKey);
        boolean sent;
        if (loginError != null && loginError.length() > 0) {
            if (handler.callback != null) {
                handler.callback.onError(loginError);
            }
            sent = false;
        } else {
            String params = "tc_mfuncno=1400&tc_sfuncno=286&" + account.sessionKey;
            HttpRequest.send("voting_query", params + "&meetingseq=" + meetingSeq, handler);
            sent = true;
        }
        if (sent) {
            dialogHelper.showProgressInActivity(getActivity(), null);
        }
    }

    @Override
    public void onVoteChanged() {
        // Reads voteItems, so it assumes onVoteList has run. It enables the button if any
        // top-level item is valid or any direct child of one is; deeper descendants are not
        // checked. An invalid parent with one valid child enables the button.
        boolean isVoted = false;
        for (VoteItem item : voteItems) {
            if (item.isValid()) {
                isVoted = true;
                break;
            } else {
                boolean hasValidChild = false;
                for (VoteItem child : item.children) {
                    if (child.isValid()) {
                        hasValidChild = true;
                        break;
                    }
                }
                if (hasValidChild) {
                    isVoted = true;
                    break;
                }
            }
        }
        voteButton.setEnabled(isVoted);
    }
}
