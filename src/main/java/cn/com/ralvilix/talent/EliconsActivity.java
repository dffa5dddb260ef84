/*
 * Serves several sections from one activity class, chosen by the TalentFunction stored under
 * "EliconsFunction" (Main when absent). onCreate picks a layout, inflates a toolbar variant into
 * the ViewStub, then places the matching fragment in the container. navigateTo either starts
 * another instance of this class with a different function or hands off to TalentLauncher or
 * TalentViewActivity. In the default toolbar, a dot reflects the unread state of PortfolioStore
 * and PovManager, which the activity observes from onCreate until onDestroy. The MyProfile variant
 * offers an account switch through a confirm dialog whose OK goes to flowHelper.
 */
package cn.com.ralvilix.talent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.message.PortfolioStore;
import cn.com.ralvilix.message.PovManager;
import cn.com.ralvilix.msgservice.MsgService;
import cn.com.ralvilix.talent.consult2.FocusTabType;
import cn.com.ralvilix.talent.focus.SignFlags;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.list.PortfolioMessageFragment;
import cn.com.ralvilix.talent.list.PovMessageFragment;
import cn.com.ralvilix.talent.mine.ContractFragment;
import cn.com.ralvilix.talent.mine.SearchCallback;
import cn.com.ralvilix.talent.portfolio.PeriodType;
import cn.com.ralvilix.trade.ContentFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.Observable;
import java.util.Observer;

public class EliconsActivity extends BaseToolBarActivity implements ConfirmDialog.ConfirmListener, TalentNavigator,
        SearchCallback, ContentFragment.ContentFragmentListener, Observer{
    /**
     * Inflated once in onCreate, with the layout resource chosen for the current function.
     */
    private ViewStub toolbarStub;
    private TalentFunction function;
    /**
     * Assigned only in the default toolbar branch, which is also the only branch that registers
     * the observers. So updateDot, direct or through update, only runs once this view is set.
     */
    private View dotView;
    DialogPresenter dialogPresenter;
    /**
     * Assigned only in the MyProfile branch. It stays invisible until showToast reveals it.
     */
    private TextView menuView;

    /**
     * Set by showToast and placed in the switch-account confirmation text.
     */
    String accountName;

    /**
     * Starts a fresh instance of this class for another function. When args is null, no extra is
     * added, and onCreate then gives the fragment an empty Bundle.
     */
    private void startFunction(TalentFunction function, Bundle args) {
        Intent intent = new Intent(this, EliconsActivity.class);
        intent.putExtra("EliconsFunction", function);
        if(args != null) intent.putExtra("EliconsFunctionArgs", args);
        startActivity(intent);
    }

    @Override
    public final void navigateTo(TalentFunction function, Bundle args) {
        // The message pages drop args and the contract pages forward them. The other cases read
        // single keys from args: "ConsultantId", "Pov", "PortfolioId", "PortfolioListType" or
        // "PovListType".
        switch (function) {
            case MsgPortfolio:
            case MsgPov:
                startFunction(function, null);
                break;
            case EliconsContractList:
            case EliconsContract:
                startFunction(function, args);
                break;
            case FindConsultant:
                TalentLauncher.openFindConsultant(this, null);
                break;
            case ConsultantMain:
                TalentLauncher.openConsultant(this, args.getString("ConsultantId"));
                break;
            case ConsultantPov:
                TalentLauncher.openTalent(this);
                break;
            case Detail:
                TalentLauncher.openDetail(this, (TalentDetail) args.getParcelable("Pov"));
                break;
            case PortfolioList:
                // For example, with null args or no "PortfolioListType" entry, type stays null and
                // falls back to WEEK.
                PeriodType type = null;
                if (args != null) type = (PeriodType) args.getSerializable("PortfolioListType");
                if (type == null) type = PeriodType.WEEK;
                TalentLauncher.openPortfolio(this, type);
                break;
            case PortfolioDetail:
                TalentLauncher.openPortfolioDetail(this, args.getString("PortfolioId"));
                break;
            case AboutElicons:
                TalentLauncher.openHelp(this, HelpType.ABOUT);
                break;
            case PovList: {
                // Defaults to FocusTabType.New and passes it on under the key "page", which
                // TalentViewActivity receives.
                FocusTabType tabType = null;
                if (args != null) tabType = (FocusTabType) args.getSerializable("PovListType");
                if (tabType == null) tabType = FocusTabType.New;
                Bundle arg = new Bundle();
                arg.putSerializable("page", tabType);
                TalentViewActivity.launch(this, TalentFunction.PovList, arg);
                break;
            }
            // The three Watched* functions map to the Focus* functions of TalentViewActivity, with
            // no arguments.
            case WatchedConsultant:
                TalentViewActivity.launch(this, TalentFunction.FocusPerson, null);
                break;
            case WatchedPortfolio:
                TalentViewActivity.launch(this, TalentFunction.FocusPortfolio, null);
                break;
            case WatchedPov:
                TalentViewActivity.launch(this, TalentFunction.FocusConsult, null);
                break;
        }
    }

    /**
     * When a selection comes back with isCancel true, the current fragment's onResume is called
     * directly so it reloads. A false isCancel does nothing here.
     */
    private TalentFlowHelper flowHelper = new TalentFlowHelper(this) {
        @Override
        public final void onConsultSelected(String consultId, boolean isCancel) {
            if(!isCancel) return;
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if(fragment != null) fragment.onResume();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to flowHelper first, whatever its request code.
        flowHelper.onActivityResult(requestCode, resultCode, intent);
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        function = (TalentFunction) getIntent().getSerializableExtra("EliconsFunction");
        if (function == null) function = TalentFunction.Main;

        // Main and MyProfile use the scrolling layout; every other function uses the plain one.
        switch (function) {
            case Main:
            case MyProfile:
                setContentView(R.layout.flexible_toolbar_scroll_activity);
                break;
            default:
                setContentView(R.layout.flexible_toolbar_activity);

        }

        // Used by the MyProfile menu. The dialog id 0 it passes comes back in onOk and
        // onCancelPressed.
        dialogPresenter = DialogFactory.forActivity(this);

        toolbarStub = (ViewStub) findViewById(R.id.toolbarStub);

        switch (function) {
            // Handles Main and every function without its own case. Tapping the head image opens
            // MyProfile in a new instance.
            default: {
                toolbarStub.setLayoutResource(R.layout.inc_toolbar_elicons);
                View toolbar = toolbarStub.inflate();
                View backBtn = toolbar.findViewById(R.id.backBtn);
                TextView textView = (TextView) toolbar.findViewById(R.id.title);
                View head = toolbar.findViewById(R.id.image);
                dotView = toolbar.findViewById(R.id.dot);

                backBtn.setOnClickListener(backClickListener);
                textView.setText(getString(R.string.elicons));
                head.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View v) {
                        startFunction(TalentFunction.MyProfile, null);
                    }
                });
                // Registered here and removed in onDestroy. The updateDot call right after sets
                // the dot before any change notification arrives.
                PortfolioStore.getInstance().addObserver(this);
                PovManager.getInstance().addObserver(this);
                updateDot();
                break;
            }
            case MyProfile: {
                toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple_menu);
                View toolbar = toolbarStub.inflate();
                View backBtn = toolbar.findViewById(R.id.backBtn);
                TextView textView = (TextView) toolbar.findViewById(R.id.title);
                menuView = (TextView) toolbar.findViewById(R.id.menu);

                backBtn.setOnClickListener(backClickListener);
                textView.setText(getString(R.string.myProfile));
                // The menu's text is set now, but it stays hidden until showToast supplies the
                // account name.
                menuView.setVisibility(View.INVISIBLE);
                menuView.setText(getString(R.string.switchAccount));
                menuView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public final void dispatchClick(View view) {
                        // Shows dialog id 0. OK leads to onOk, which starts the consultant
                        // selection flow.
                        dialogPresenter.showConfirmWithTexts("切换提示",
                                "您确定将" + accountName + "切换为其他账户吗？",
                                "确定", "取消",
                                0);
                    }
                });
                break;
            }
            case MsgPortfolio: {
                toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
                View toolbar = toolbarStub.inflate();
                View backBtn = toolbar.findViewById(R.id.backBtn);
                TextView textView = (TextView) toolbar.findViewById(R.id.title);

                backBtn.setOnClickListener(backClickListener);
                textView.setText(getString(R.string.portfolioMessage));
                break;
            }
            case MsgPov: {
                toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
                View toolbar = toolbarStub.inflate();
                View backBtn = toolbar.findViewById(R.id.backBtn);
                TextView textView = (TextView) toolbar.findViewById(R.id.title);

                backBtn.setOnClickListener(backClickListener);
                textView.setText(getString(R.string.povMessage));
                break;
            }
            case EliconsContractList:
            case EliconsContract:{
                toolbarStub.setLayoutResource(R.layout.inc_toolbar_simple);
                View toolbar = toolbarStub.inflate();
                View backBtn = toolbar.findViewById(R.id.backBtn);
                TextView textView = (TextView) toolbar.findViewById(R.id.title);

                backBtn.setOnClickListener(backClickListener);
                textView.setText(getString(R.string.my_elicons_contract));
                break;
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.container);
        // On recreation the toolbar and observers above are set up again, but MsgService.start and
        // SignFlags.markSignFlag below run only when a new fragment is created.
        if (fragment != null) return;
        switch (function) {
            // TalentFragment serves Main and any function not listed below.
            default:
                fragment = new TalentFragment();
                break;
            case MyProfile:
                fragment = new MyProfileFragment();
                break;
            case MsgPortfolio:
                fragment = new PortfolioMessageFragment();
                break;
            case MsgPov:
                fragment = new PovMessageFragment();
                break;
            case EliconsContractList:
                fragment = new ContractFragment();
                break;
            case EliconsContract:
                fragment = new ContentFragment();
        }
        Bundle arg = getIntent().getBundleExtra("EliconsFunctionArgs");
        // Every fragment created here gets a Bundle, empty when the intent carried none.
        if(arg == null) arg = new Bundle();
        fragment.setArguments(arg);
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.container, fragment).commit();

        MsgService.start(this);
        SignFlags.markSignFlag();

    }

    /**
     * The dot shows if either source has something new. For example, hasUnread false and hasPov
     * true gives VISIBLE. INVISIBLE keeps the dot's layout space.
     */
    private void updateDot() {
        if (PortfolioStore.getInstance().hasUnread || PovManager.getInstance().hasPov)
            dotView.setVisibility(View.VISIBLE);
        else
            dotView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stores are shared instances that keep their observers, so removing this activity
        // stops it being notified after destruction.
        PortfolioStore.getInstance().deleteObserver(this);
        PovManager.getInstance().deleteObserver(this);
    }

    @Override
    public final void onOk(int dialogId) {
        // The dialog id is not checked, since the only dialog this activity shows is the
        // switch-account one, with id 0.
        flowHelper.selectConsultantIfLoggedIn();
    }

    @Override
    public final void onCancelPressed(int dialogId) {

    }

    /**
     * Stores the value as accountName for the confirmation text and reveals the switch-account
     * menu.
     */
    @Override
    public final void showToast(String accountID) {
        accountName = accountID;
        menuView.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onQueryChanged(String query) {
        // The typed query opens the find-consultant screen, pre-filled with that query.
        TalentLauncher.openFindConsultant(this, query);
    }

    @Override
    public final void showTitle(String topTitle) {

    }

    @Override
    public final void onReload() {
        flowHelper.startRefresh();
    }

    @Override
    public final void onTextContentShown() {

    }

    @Override
    public void update(Observable o, Object arg) {
        // Reacts only to the two stores behind the dot; arg is ignored.
        if(o instanceof PortfolioStore || o instanceof PovManager)
            updateDot();
    }
}
