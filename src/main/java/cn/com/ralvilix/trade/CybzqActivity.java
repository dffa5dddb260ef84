/*
 * Runs a multi-screen flow inside one container. onResume places the information-check screen once
 * login has been launched. submitInformation stacks an agreement-signing screen on top, and a sign
 * result of 1 swaps in the order-submit screen; choosing an account opens an ACL query instead.
 * The four submitted details live in fields between submitInformation and onSignResult, so the
 * order screen is only filled correctly after submitInformation has run. Fragment callbacks also
 * retitle the toolbar and set its right-hand slot, and font-size changes go to whichever
 * ContentFragment is showing.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.f.l.request.QueryFunc;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.cybzq.information.CybzqAclQueryFragment;
import cn.com.ralvilix.trade.cybzq.information.CybzqInformationCheckFragment;
import cn.com.ralvilix.trade.cybzq.information.CybzqOrderSubmitFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class CybzqActivity extends LoginRequiredActivity implements CybzqInformationCheckFragment.InformationCheckListener,
        CybzqAclQueryFragment.AclQueryListener, CybzqOrderSubmitFragment.OrderSubmitListener, SignAgreementFragment.SignAgreementListener, ContentFragment.ContentFragmentListener {
    private CommonToolBar toolBar;
    /**
     * Holds the values given to submitInformation until onSignResult copies them into the
     * order-submit screen's arguments.
     */
    private String name;
    private String mobile;
    private String secuid;
    private String serialNo;

    @Override
    public final void onInformationViewReady() {
        if (toolBar != null) {
            toolBar.setTitle(getString(R.string.cybzqTitle));
            // Sets the right slot to an empty text button with no click listener, in place of the
            // font-size button that onTextContentShown adds for text screens.
            toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onConfirmAccepted() {
        finish();
    }

    @Override
    public final void submitInformation(Notice agreementContent, String name, String mobile, String secuid, String serialNo) {
        this.name = name;
        this.mobile = mobile;
        this.secuid = secuid;
        this.serialNo = serialNo;
        // The agreement screen is added on top of the current one rather than replacing it, and
        // recorded on the back stack, so onSignResult can pop it to get back to the information
        // screen.
        Fragment fragment = new SignAgreementFragment();

        Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        // onSignResult only acts on code 1, the same value passed here.
        args.putInt("code", 1);
        args.putParcelable("protocolContent", agreementContent);
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the transaction go through even if the activity state was
        // already saved, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, null).addToBackStack(null).commitAllowingStateLoss();
    }

    @Override
    public final void onSubmitReady() {
        if (toolBar != null) {
            toolBar.setTitle(getString(R.string.cybzqTitle));
            toolBar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onSubmitConfirmed() {
        // Pops the top back-stack entry, leaving the order-submit screen for the one below it.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public final void onSecuidSelected(String actid) {
        // A null account id is ignored and the current screen stays.
        if (actid != null) {
            Fragment frag = new CybzqAclQueryFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            args.putSerializable("funcno", QueryFunc.CYBZQ_QUERYACL);
            args.putString("secuid", actid);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).addToBackStack(null).commit();
        }
    }

    @Override
    public final void onAclQueryReady() {
        if (toolBar != null)
            toolBar.setTitle(getString(R.string.aclQueryTitle));
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        Fragment frag = getSupportFragmentManager().findFragmentById(R.id.container);
        if (frag instanceof ContentFragment) {
            ((ContentFragment) frag).updateTextSize();
        }
    }

    @Override
    public final void onSignResult(int code) {
        // Any code other than 1 is ignored, so the agreement screen stays on top.
        switch (code) {
            case 1:
                // The pop is queued ahead of the replace committed below, so the agreement screen
                // goes first and the order screen then replaces the information screen; back from
                // it brings the information screen back.
                getSupportFragmentManager().popBackStack();
                Fragment frag = new CybzqOrderSubmitFragment();
                Bundle args = new Bundle();
                args.putSerializable("loginType", loginType);
                args.putString("name", name);
                args.putString("mobile", mobile);
                args.putString("secuid", secuid);
                args.putString("serial_no", serialNo);
                frag.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, frag).addToBackStack(null).commit();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.common_activity);
        this.toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        this.toolBar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first screen is added only after login has been launched and only when the container
        // is empty, so resuming, or a recreation that restored a fragment, does not stack a second
        // copy.
        if (loginLaunched && (getSupportFragmentManager().findFragmentById(R.id.container) == null)) {
            Fragment frag = new CybzqInformationCheckFragment();
            Bundle args = new Bundle();
            args.putSerializable("loginType", loginType);
            frag.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, frag).commit();
        }
    }

    @Override
    public final void showTitle(String title) {
        if (toolBar != null) toolBar.setTitle(title);
    }

    @Override
    public final void onTextContentShown() {
        // Text screens get the inherited font-size button; its changes come back through
        // onFontSizeChanged.
        addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
    }
}
