/*
 * One activity for several talent screens, selected by the TalentFunction extra, with PovList as
 * the default. onCreate sets the toolbar title and any right-hand button for that function and, on
 * a fresh start, puts the matching fragment in the container with the "TalentFunctionArgs" bundle
 * or an empty one. The many listener interfaces let those fragments ask it to open detail,
 * portfolio, consultant or search screens. Activity results go to TalentController while it is
 * busy, otherwise to the TalentFlowHelper, and in both cases also to TalentResultHandler. Leaving
 * a Detail screen with back returns the shown item to the caller.
 */
package cn.com.ralvilix.talent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;

import cn.com.ralvilix.BaseToolBarActivity;
import cn.com.ralvilix.hq.detail.tabs.TalentFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.talent.callback.FocusCallback;
import cn.com.ralvilix.talent.callback.FundCallback;
import cn.com.ralvilix.talent.consult2.ConsultDetailFragment;
import cn.com.ralvilix.talent.consult2.FocusDataCallback;
import cn.com.ralvilix.talent.consult2.FocusTabFragment;
import cn.com.ralvilix.talent.consult2.FocusTabFragment.FocusSelectListener;
import cn.com.ralvilix.talent.consult2.OnItemSelectListener;
import cn.com.ralvilix.talent.consult2.OnStockSelectListener;
import cn.com.ralvilix.talent.consultant.ContentViewHolder.ViewItemClickListener;
import cn.com.ralvilix.talent.focus.SignFlags;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.TalentStatus;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import cn.com.ralvilix.talent.help.HelpType;
import cn.com.ralvilix.talent.mine.ConsultListFragment;
import cn.com.ralvilix.talent.mine.FocusPortfolioListFragment;
import cn.com.ralvilix.talent.mine.PortfolioCallback;
import cn.com.ralvilix.talent.mine.SearchCallback;
import cn.com.ralvilix.talent.mine.TalentFocusFragment;
import cn.com.ralvilix.talent.portfolio.ItemClickListener;
import cn.com.ralvilix.talent.portfolio.PeriodType;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.ValueCallback;

public class TalentViewActivity extends BaseToolBarActivity
        implements TalentRefreshable,
                        FundCallback,
                        ViewItemClickListener,
                        OnItemSelectListener,
                        OnStockSelectListener,
                        FocusSelectListener,
                        SearchCallback,
                        PortfolioCallback,
                        ItemClickListener, ValueCallback {

    private CommonToolBar toolBar;
    private TalentFunction function;
    private TalentController pendingFlow;
    private TalentFlowHelper flowHelper;
    private TalentResultHandler selection;

    /**
     * Only Detail is started for result, with request 110, so the caller receives the item that
     * onBackPressed puts in the result; other functions start without one. A null args bundle is
     * left out, and onCreate then gives the fragment an empty Bundle.
     */
    public static void launch(Activity caller, TalentFunction target, Bundle args) {
        Intent intent = new Intent(caller,TalentViewActivity.class);
        intent.putExtra("TalentFunction", target);
        if (args != null) {
            intent.putExtra("TalentFunctionArgs", args);
        }

        if (target == TalentFunction.Detail) {
            caller.startActivityForResult(intent, 110);
        }else{
            caller.startActivity(intent);
        }
    }

    /**
     * Null until a fragment has been committed to the container.
     */
    final Fragment getCurrentFragment(){
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * All three helpers are built in the constructor, so callbacks and onActivityResult can use
     * them without null checks.
     */
    public TalentViewActivity() {
        this.pendingFlow = new TalentController(this);
        this.selection = new TalentResultHandler();
        this.flowHelper = new TalentFlowHelper(this) {
            @Override
            public final void onConsultSelected(String clientId, boolean confirmed) {
                // Only a confirmed selection re-runs the current fragment's onResume, so it
                // reloads whatever it loads there.
                if (confirmed) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment != null) {
                        fragment.onResume();
                    }
                }
            }
        };
    }

    @Override
    public final void accept(Object result) {
        // A null result is ignored; the listener from an earlier onItemUpdated is cleared, so it
        // is no longer kept while this detail opens.
        TalentDetail item = (TalentDetail) result;
        if (item != null) {
            selection.resultListener = null;
            TalentLauncher.openDetail(this,item);
        }
    }

    @Override
    public final void onItemUpdated(TalentDetail item, FocusDataCallback listener) {
        // The listener is kept in the result handler, which receives every later activity result.
        selection.resultListener = listener;
        TalentLauncher.openDetail(this,item);
    }

    @Override
    public final void selectFocus(TalentFunction action) {
        // Opens another instance of this activity for the chosen function with no arguments; for
        // Detail, launch starts it for result.
        launch(this, action, null);
    }

    @Override
    public final void onPortfolioSelected(PeriodType type) {
        TalentLauncher.openPortfolio(this,type);
    }

    @Override
    public final void onFundResult(String fundRowData, boolean confirmed, FocusCallback callback) {
        // The controller takes over here; while it reports busy, activity results go to it instead
        // of the flow helper.
        pendingFlow.loadWithCallback(fundRowData, confirmed, callback);
    }

    @Override
    public final void onStockSelect(String gid) {
        Bundle args = new Bundle();
        // The gid is passed to the consultant screen under "consultantId".
        args.putString("consultantId", gid);

        ConsultantMainActivity.launch(this, 1, args);
    }

    @Override
    public final void onItemSelect(String gid) {
        TalentLauncher.openConsultant(this,gid);
    }

    @Override
    public final void onItemClick(String gzid) {
        TalentLauncher.openPortfolioDetail(this,gzid);
    }

    @Override
    public final void onQueryChanged(String query) {
        TalentLauncher.openFindConsultant(this,query);
    }

    @Override
    public final void onFontSizeChanged() {
        super.onFontSizeChanged();
        // Only a ConsultDetailFragment resizes its text; other fragments are left as they are.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ConsultDetailFragment) {
            ((ConsultDetailFragment) fragment).updateContentTextSize();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to exactly one of the controller or the flow helper, depending on whether the
        // controller is busy.
        if (this.pendingFlow.busy) {
            this.pendingFlow.onActivityResult(requestCode, resultCode, data);
        } else {
            this.flowHelper.onActivityResult(requestCode, resultCode, data);
        }
        // The result handler and the base class get every result, whichever way it was routed
        // above.
        this.selection.onActivityResult(requestCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // On a Detail screen, back builds a TalentDetail with the shown consult's gid, zs and lls,
        // sets RESULT_OK and finishes, so the request 110 caller sees the item; other fragments
        // get normal back handling.
        if (fragment instanceof ConsultDetailFragment) {
            ConsultDetailFragment detailFragment = (ConsultDetailFragment) fragment;
            Intent result = new Intent();
            TalentDetail item = new TalentDetail();
            item.gid = detailFragment.consult.gid;
            item.zs = detailFragment.consult.zs;
            item.lls = detailFragment.consult.lls;
            result.putExtra("item", item);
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
        toolBar = (CommonToolBar) findViewById(R.id.toolbar);
        toolBar.setBackButton(true, backClickListener);

        // Without the extra, the screen falls back to the view list.
        function = (TalentFunction) getIntent().getSerializableExtra("TalentFunction");
        if(function == null){
            function = TalentFunction.PovList;
        }
        // Functions without a case here, such as Main, keep the default title and get no fragment
        // below.
        switch (function) {
            case PovList:
                toolBar.setTitle(getString(R.string.talent_detail));
                break;
            case Detail:
                toolBar.setTitle(getString(R.string.talent_detail_text));
                // The font size button is added only for Detail, the one function whose fragment
                // onFontSizeChanged updates.
                addFontSizeButton(toolBar, CommonToolBar.Slot.RIGHT1);
                break;
            case FocusConsult:
                toolBar.setTitle(getString(R.string.focus_talent));
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT1,
                                        getString(R.string.focus_edit),
                                        new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                // Passes the list shown by the current focus
                                                // fragment to the edit screen as "data"; nothing
                                                // happens if the container holds another fragment
                                                // type.
                                                Fragment fragment = getCurrentFragment();
                                                if (fragment instanceof TalentFocusFragment) {
                                                    TalentFocusFragment focusFragment = (TalentFocusFragment) fragment;
                                                    ArrayList<TalentStatus> data = focusFragment.getData();
                                                    Bundle args = new Bundle();
                                                    args.putParcelableArrayList("data", data);
                                                    TalentViewEditActivity.launch(
                                                            TalentViewActivity.this,
                                                            TalentFunction.FocusConsultEdit,
                                                            args);
                                                }
                                            }
                                        });
                break;
            case FocusPortfolio:
                toolBar.setTitle(getString(R.string.focus_portfolio));
                toolBar.addTextButton(CommonToolBar.Slot.RIGHT1,
                                        getString(R.string.focus_edit),
                                        new View.OnClickListener() {
                                            @Override
                                            public final void onClick(View v) {
                                                // Same as the view edit button, but for the followed
                                                // portfolio list and FocusPortfolioEdit.
                                                Fragment fragment = getCurrentFragment();
                                                if (fragment instanceof FocusPortfolioListFragment) {
                                                    FocusPortfolioListFragment watchedFragment =
                                                            (FocusPortfolioListFragment) fragment;
                                                    ArrayList<ZhFocusItem> data = watchedFragment.getData();
                                                    Bundle args = new Bundle();
                                                    args.putParcelableArrayList("data", data);
                                                    TalentViewEditActivity.launch(
                                                            TalentViewActivity.this,
                                                            TalentFunction.FocusPortfolioEdit,
                                                            args);
                                                }
                                            }
                                        });
                break;
            case FocusPerson:
                toolBar.setTitle(getString(R.string.focus_person));
                break;
            case StockTalent:
                toolBar.setTitle(getIntent().getStringExtra("stockname")+"-观点");
                break;

        }
        // Only on a fresh start; after recreation the restored fragment keeps its arguments.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Fragment fragment = null;
            if (function == null) {
                fragment = new FocusTabFragment();
            } else {
                switch (function) {
                    case PovList:
                        fragment = new FocusTabFragment();
                        break;
                    case Detail:
                        fragment = new ConsultDetailFragment();
                        break;
                    case FocusConsult:
                        fragment = new TalentFocusFragment();
                        break;
                    case FocusPortfolio:
                        fragment = new FocusPortfolioListFragment();
                        break;
                    case FocusPerson:
                        fragment = new ConsultListFragment();
                        break;
                    case StockTalent:
                        fragment = new TalentFragment();
                        break;
                }
            }
            // Functions with no case above leave the container empty.
            if (fragment != null) {
                Bundle bundle = getIntent().getBundleExtra("TalentFunctionArgs");
                if (bundle == null) {
                    bundle = new Bundle();
                }
                fragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, fragment)
                        .commit();
            }
        }

        // Runs on every onCreate, including recreation.
        SignFlags.markSignFlag();
    }

    @Override
    public final void refresh () {
        // A refresh request starts the flow helper's state load, which may lead to the login and
        // sign screens.
        flowHelper.startRefresh();
    }

    @Override
    public final void onRefresh () {
        // This callback opens the portfolio help page.
        TalentLauncher.openHelp(this,HelpType.Help);
    }

}
