/*
 * Shows the e-contract to sign, with a link line that asks the host to show the risk announcement
 * step. onAttach binds the host as ContractSignListener, and onCreate reads the offer code and
 * builds the agreement and sign helpers with this fragment as their callback. onCreateView wires
 * the inherited checkbox, OK button and content views. onRetry fetches the agreement, and
 * onConfirm sends the sign request for the same offer code.
 */
package cn.com.ralvilix.trade.econtract;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.fund.query.sign.EconAgreementHandler;
import cn.com.ralvilix.fund.query.sign.SignEconRequest;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class ContractSignFragment extends SignAgreementFragment {

    private String offerCode;
    private TextView netSignLinkTv;


    /**
     * Host activity set in onAttach; the link click still checks it for null before calling it.
     */
    ContractSignListener listener;

    private EconAgreementHandler contractHelper;
    private SignEconRequest signHelper;

    public interface ContractSignListener{
        void showRiskAnnounceStep();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement ContractSignListener; a mismatch is rethrown as a
            // ClassCastException whose message names the context.
            listener = (ContractSignListener)context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement SignEContractFraListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if(null != args) {
            offerCode = args.getString("ofCode");
        }
        contractHelper = new EconAgreementHandler(this);
        signHelper = new SignEconRequest(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.econtract_signecon_fragment, container, false);

        // Fills the view fields inherited from SignAgreementFragment; the checkbox reports clicks
        // to this fragment, and both the checkbox and OK start disabled.
        this.container = (ViewGroup)view.findViewById(R.id.content);
        extraInfoTv = (TextView) view.findViewById(R.id.extraInfoTv);

        acceptedCb = (CheckBox) view.findViewById(R.id.acceptedCb);
        acceptedCb.setOnClickListener(this);
        acceptedCb.setEnabled(false);

        okBtn = (Button) view.findViewById(R.id.okBtn);
        // OK clicks reach onConfirm through dispatchClick, so signing starts only from this
        // button.
        okBtn.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                onConfirm();
            }
        });
        okBtn.setEnabled(false);

        this.netSignLinkTv = view.findViewById(R.id.wqxzLinkTv);

        String netSignTip = getString(R.string.signEconTip);
        String hintStr = getString(R.string.netSignTip);

        // Only the appended hint gets the link colour from the theme attribute; the tip text
        // before it keeps the default colour, and a click anywhere on the TextView fires the
        // listener below.
        SpannableString linkSpannable = new SpannableString(hintStr);

        Activity activity = getActivity();

        linkSpannable.setSpan(
                new ForegroundColorSpan(ResUtil.getAttrColor(activity, R.attr.global_text_color_link)),
                0, hintStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        this.netSignLinkTv.setText(netSignTip);
        this.netSignLinkTv.append(linkSpannable);


        this.netSignLinkTv.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if(null != listener) {
                    listener.showRiskAnnounceStep();
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onRetry(){
        LoginAccount account = AccountSession.getAccount(loginType);
        if(null != account){
            // Same fetch as ContractReadFragment, but with 4 as the last argument; nothing is
            // requested without a login account.
            contractHelper.requestAgreement(account, this.offerCode,4);
        }
    }

    @Override
    protected void onConfirm(){
        LoginAccount account = AccountSession.getAccount(loginType);
        if(null != account) {
            // Progress is shown only when a login account exists, and the sign request then goes
            // out for the offer code read in onCreate.
            stateHelper.showProgressInActivity(getActivity(), null);
            signHelper.requestSignEcon(account, this.offerCode);
        }
    }

}
