/*
 * Edit screen for followed views or portfolios, chosen by the TalentFunction extra
 * (FocusConsultEdit or FocusPortfolioEdit), which also sets the toolbar title in onCreate. The
 * edit fragment is not added in onCreate. onResume calls checkPushRegistration and loads the
 * fragment at once when pushRegistered is set. When startPushService runs, a loading view covers
 * the container until onPushReceived hides it and loads the fragment. The "TalentFunctionArgs"
 * bundle, or an empty one, becomes the fragment's arguments.
 */
package cn.com.ralvilix.talent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.ralvilix.PushNoticeActivity;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.mine.FocusPortfolioEditFragment;
import cn.com.ralvilix.talent.mine.FocusTalentEditFragment;
import cn.com.ralvilix.widget.CommonToolBar;

public class TalentViewEditActivity extends PushNoticeActivity {

    private CommonToolBar toolBar;
    private ViewGroup container;
    private TalentFunction function;

    private DialogApi dialogHelper = new DialogManager();

    /**
     * The bundle is stored even when null; loadEditFragment then falls back to an empty Bundle.
     */
    public static void launch(Context context, TalentFunction target, Bundle args) {
        Intent intent = new Intent(context,TalentViewEditActivity.class);
        intent.putExtra("TalentFunction", target);
        intent.putExtra("TalentFunctionArgs", args);
        context.startActivity(intent);
    }

    /**
     * Repeated calls add nothing once the container holds a fragment, so the onResume and
     * onPushReceived paths do not add two.
     */
    private void loadEditFragment() {
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null && getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = null;

            // A null or unlisted function adds no fragment.
            if(function != null){
                switch (function) {
                    case FocusConsultEdit:
                        fragment = new FocusTalentEditFragment();
                        break;
                    case FocusPortfolioEdit:
                        fragment = new FocusPortfolioEditFragment();
                        break;
                }
            }

            if (fragment != null) {
                Bundle args = getIntent().getBundleExtra("TalentFunctionArgs");
                if(args == null){
                    args = new Bundle();
                }
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }
    }

    @Override
    public final LoginType getLoginType () {
        // This screen always uses the common login type.
        return LoginType.LOGIN_TYPE_COMMON;
    }

    @Override
    public final void startPushService() {
        super.startPushService();
        // The loading view covers the container until onPushReceived hides it.
        dialogHelper.showLoading(this, this.container);
    }

    @Override
    public final void onPushReceived() {
        dialogHelper.hideLoading();
        loadEditFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        this.container = (FrameLayout) findViewById(R.id.container);
        this.toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        this.toolBar.setBackButton(true, this.backClickListener);

        function = (TalentFunction) getIntent().getSerializableExtra("TalentFunction");

        if(function != null && function != null){
            switch (function){
                case FocusConsultEdit:
                    toolBar.setTitle("观点管理");
                    break;
                case FocusPortfolioEdit:
                    toolBar.setTitle("组合管理");
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPushRegistration();
        // When not yet registered, the fragment waits for onPushReceived.
        if (this.pushRegistered) {
            loadEditFragment();
        }
    }
}
