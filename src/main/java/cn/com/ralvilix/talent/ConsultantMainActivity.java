/*
 * Shows one of three consultant screens in a single container: the main page, the viewpoint list
 * or the profile. The "funcType" extra set by launch picks the screen. Fragments call back into
 * the activity through the listener interfaces it implements. The activity retitles the toolbar as
 * each fragment resumes, opens detail, portfolio or further consultant screens, and passes follow
 * and consult requests to its TalentController. Leaving the main page with back returns that
 * consultant's id and follow count to the screen that opened it.
 */
package cn.com.ralvilix.talent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.callback.ConsultCallback;
import cn.com.ralvilix.talent.callback.FocusCallback;
import cn.com.ralvilix.talent.callback.FundCallback;
import cn.com.ralvilix.talent.callback.TextCallback;
import cn.com.ralvilix.talent.consult2.FocusDataCallback;
import cn.com.ralvilix.talent.consultant.ConsultantBasicFragment;
import cn.com.ralvilix.talent.consultant.ConsultantListAdapter;
import cn.com.ralvilix.talent.consultant.ConsultantMainFragment;
import cn.com.ralvilix.talent.consultant.ConsultantViewListFragment;
import cn.com.ralvilix.talent.consultant.ContentViewHolder;
import cn.com.ralvilix.talent.focus.ConsultantDetail;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.portfolio.ItemClickListener;
import cn.com.ralvilix.widget.CommonToolBar;

public class ConsultantMainActivity extends BaseToolBarActivity implements ConsultCallback, FundCallback,
        ConsultantListAdapter.ListListener, ConsultantBasicFragment.FragListener,
        ConsultantMainFragment.ConsultantMainListener, ConsultantViewListFragment.ConsultantViewListListener,
        ContentViewHolder.ViewItemClickListener, ItemClickListener {

    /**
     * 投顾页类型：
     * 0:投顾主页
     * 1:投顾观点
     * 2:投顾简介
     */
    private int funcType;

    /**
     * The controller keeps its text listener in a single field, so each onConsultResult replaces
     * the callback of the one before.
     */
    private TalentController controller = new TalentController(this);
    /**
     * Holds the FocusDataCallback of the detail opened last by onItemUpdated, so the result
     * arriving in onActivityResult can reach it.
     */
    private TalentResultHandler selection = new TalentResultHandler();

    private CommonToolBar toolbar;

    /**
     * Only the main page (funcType 0) is started with request code 120, the code
     * FindConsultantActivity checks before reading back "id" and "count". Types 1 and 2 use 0; for
     * example, launch(a, 2, args) starts with request 0. The bundle travels as "functionArgs" and
     * becomes the fragment's arguments in onCreate.
     */
    public static void launch(Activity activity, int funcType, Bundle args) {
        Intent intent = new Intent(activity, ConsultantMainActivity.class);
        intent.putExtra("funcType", funcType);
        intent.putExtra("functionArgs", args);
        int resultCode = 0;
        if (funcType == 0) resultCode = 120;
        activity.startActivityForResult(intent, resultCode);
    }

    @Override
    public final void onItemUpdated(final TalentDetail item, FocusDataCallback callback) {
        // The callback must be stored before the detail opens, because the detail's result comes
        // back later through onActivityResult.
        selection.resultListener = callback;
        TalentLauncher.openDetail(this, item);
    }

    @Override
    public final void refresh() {
        toolbar.setTitle("投顾观点");
    }

    @Override
    public final void onMainPageResumed() {
        toolbar.setTitle("投顾主页");
    }

    @Override
    public final void onConsultInfoChanged(ConsultantDetail detail) {
        Bundle args = new Bundle();
        args.putSerializable("consultantDetail", detail);
        // Opens a new instance of this activity as the profile page (type 2), with the detail
        // under "consultantDetail".
        launch(this, 2, args);
    }

    @Override
    public final void onFundResult(String fundUid, boolean isCancel, FocusCallback according) {
        controller.loadWithCallback(fundUid, isCancel, according);
    }

    @Override
    public final void onConsultResult(final String customId, boolean isConsult, TextCallback callback) {
        // Set the listener before enqueueing. Request kind 1 puts customId in the first id slot
        // and null in the second.
        controller.textListener = callback;
        controller.enqueueRequest(1, customId, null, isConsult);
    }

    @Override
    public final void onFragmentResumed() {
        toolbar.setTitle("投顾简介");
    }

    @Override
    public final void onFocusClick(String consultantId) {
        Bundle args = new Bundle();
        args.putString("consultantId", consultantId);
        // Opens a new instance of this activity as the viewpoint list (type 1) for the tapped
        // consultant.
        launch(this, 1, args);
    }

    @Override
    public final void onItemClick(String id) {
        TalentLauncher.openPortfolioDetail(this, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both handlers receive every result, whatever request code it carries, and both run
        // before the base class.
        controller.onActivityResult(requestCode, resultCode, intent);
        selection.onActivityResult(requestCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        // Only the main page returns data. It sends its summary's uid and focusCount back with
        // RESULT_OK and finishes instead of popping. The other pages use the default back
        // behaviour.
        if (fragment instanceof ConsultantMainFragment) {
            ConsultantDetail data = ((ConsultantMainFragment) fragment).buildSummary();
            Intent result = new Intent();
            result.putExtra("id", data.uid);
            result.putExtra("count", data.focusCount);
            setResult(RESULT_OK, result);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_activity);
        toolbar = (CommonToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButton(true, backClickListener);

        funcType = getIntent().getIntExtra("funcType", 0);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        // After recreation the fragment manager has already restored the fragment, so returning
        // here avoids adding a second one. The toolbar setup above still runs.
        if (fragment != null) return;
        switch (funcType) {
            case 1:
                fragment = new ConsultantViewListFragment();
                break;
            case 2:
                fragment = new ConsultantBasicFragment();
                break;
            default:
                // Any funcType other than 1 or 2, including the default 0 when the extra is
                // missing, shows the main page.
                fragment = new ConsultantMainFragment();
        }
        Bundle args = getIntent().getBundleExtra("functionArgs");
        // With no "functionArgs" extra, the fragment is left without arguments.
        if (args != null) fragment.setArguments(args);

        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment).commit();

    }
}
