/*
 * Drives a GEM transfer flow. A status check fragment comes first. onTransferSuccess saves the
 * account details in fields and pushes a sign-agreement fragment with the notice and read tip. A
 * sign result of 1 pops that agreement and replaces the container with the confirm fragment, built
 * from the saved fields. The fields are the only state linking onTransferSuccess to onSignResult,
 * so the two must run in that order. Fragments set the toolbar through showTitle, onViewReady and
 * setCybzqTitle, and text content adds a font-size button.
 */
package cn.com.ralvilix.trade;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.com.ralvilix.LoginRequiredActivity;
import cn.com.ralvilix.trade2.Notice;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.trade.business.SignAgreementFragment;
import cn.com.ralvilix.trade.gemtransfer.GemCheckStatusFragment;
import cn.com.ralvilix.trade.gemtransfer.GemConfirmFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class RzrqGemTransferActivity extends LoginRequiredActivity implements SignAgreementFragment.SignAgreementListener, ContentFragment.ContentFragmentListener, GemCheckStatusFragment.CheckGemStatusListener, GemConfirmFragment.ConfirmGemTransferListener {
    /**
     * name, mobile, secuid and market stay null until onTransferSuccess sets them.
     */
    private String name;
    private String mobile;
    private String secuid;
    private String market;

    private CommonToolBar toolbar;

    @Override
    public final void onTransferSuccess(Notice notice, String readtip, String name, String mobile, String secuid, String market) {
        this.name = name;
        this.mobile = mobile;
        this.secuid = secuid;
        this.market = market;

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment fragment = new SignAgreementFragment();

        final Bundle args = new Bundle();
        args.putSerializable("loginType", loginType);
        args.putInt("code", 1);
        args.putParcelable("protocolContent", notice);
        args.putString("readTip", readtip);
        fragment.setArguments(args);

        // add, not replace, leaves the status fragment underneath. The back-stack entry lets Back
        // or a pop remove only the agreement.
        fragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public final void onSignResult(int result) {
        // Only result 1 moves on; any other value leaves the agreement on screen.
        switch (result) {
            case 1: {
                final FragmentManager fragmentManager = getSupportFragmentManager();
                // The pop and the following commit run in the order they were queued. The
                // agreement goes first, then the confirm fragment replaces the status fragment
                // with its own back-stack entry, so Back from confirm returns to status.
                fragmentManager.popBackStack();
                final Fragment fragment = new GemConfirmFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                bundle.putString("name", name);
                bundle.putString("mobile", mobile);
                bundle.putString("secuid", secuid);
                bundle.putString("market", market);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack(null)
                        .commit();
                break;
            }
        }
    }

    @Override
    public final void showTitle(String title) {
        if(toolbar!=null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // Only a ContentFragment gets its text size updated; other fragments rely on the
        // superclass handling alone.
        if (fragment instanceof ContentFragment) {
            ((ContentFragment) fragment).updateTextSize();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loginLaunched) {
            final FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager.findFragmentById(R.id.container) == null) {
                final Fragment fragment = new GemCheckStatusFragment();
                final Bundle bundle = new Bundle();
                bundle.putSerializable("loginType", loginType);
                fragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .add(R.id.container, fragment)
                        .commit();
            }
        }
    }

    @Override
    public final void onTextContentShown() {
        // Called when text content appears; puts the font-size control in the RIGHT1 slot.
        addFontSizeButton(toolbar, CommonToolBar.Slot.RIGHT1);
    }

    @Override
    public final void onConfirmed() {
        finish();
    }

    @Override
    public final void onViewReady() {
        if(toolbar!=null) {
            toolbar.setTitle(getString(R.string.gemTransfer));
            // Puts an empty text button with no listener into RIGHT1, the slot onTextContentShown
            // uses for the font-size button.
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    /**
     * Not part of any listener interface. It does what onViewReady does but sets a different
     * title.
     */
    public final void setCybzqTitle() {
        if(toolbar!=null) {
            toolbar.setTitle(getString(R.string.cybzqTitle));
            toolbar.addTextButton(CommonToolBar.Slot.RIGHT1, "", null);
        }
    }

    @Override
    public final void onReconfirm() {
        // Pops one back-stack entry, e.g. from confirm back to the status check.
        getSupportFragmentManager().popBackStack();
    }
}
