/*
 * Hosts a three-tab ViewPager of margin-account asset details and loads them through an
 * AssetsPresenter that calls back into this fragment. onCreate builds the presenter, and
 * onViewCreated installs an empty AssetsPagerAdapter. Every onResume checks the login session,
 * sends the detail request and shows a progress dialog. The presenter answers with
 * onDetailsLoaded, which fills the adapter and builds custom tab views, or with showMessage or
 * showNetError. Those two clear the progress, and for network errors showNetError offers a retry
 * that repeats the same request.
 */
package cn.com.ralvilix.trade.margin.assets;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.ralvilix.f.l.contract.RzrqAssetsDetailQuery;
import cn.com.ralvilix.f.l.request.FieldKey;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.trade.R;
import com.net.task.ErrorCode;

import java.util.EnumMap;
import java.util.List;

public final class AssetDetailTabsFragment extends RzrqAssetsBaseFragment implements AssetsPresenter.AssetsListener {

    private TabLayout tabLayout;
    private ViewGroup backContainer;
    private ViewPager viewPager;
    private AssetsPresenter presenter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rzrq_zcmx_fragment, container, false);
        backContainer = (ViewGroup) view.findViewById(R.id.back);
        tabLayout = (TabLayout) view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AssetsPagerAdapter adapter = new AssetsPagerAdapter(getChildFragmentManager(), getContext());
        viewPager.setAdapter(adapter);
        // Notifies the inherited assetsListener that the detail screen is showing, each time the
        // view is created.
        assetsListener.onShowDetails();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to this screen refetches the details.
        loadAssetDetail();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here, before any view exists, and holds loginType and this
        // listener. loadAssetDetail and onDetailsLoaded do nothing while it is null.
        presenter = new AssetsPresenter(this, loginType);
    }

    @Override
    public final void onAssetsLoaded(List<EnumMap<FieldKey, Object>> assets) {
        // ignore
    }

    @Override
    public final void onDetailsLoaded(List<List<Pair<String, String>>> details) {
        if (presenter == null) {
            return;
        }
        // Exactly three detail lists are expected, one per tab. Any other count leaves the screen
        // and any progress dialog unchanged.
        if (details == null || details.size() != 3) {
            return;
        }
        backContainer.setVisibility(View.VISIBLE);
        dialogHelper.hideRetry();
        AssetsPagerAdapter adapter = (AssetsPagerAdapter) viewPager.getAdapter();
        if (details != null && details.size() == 3) {
            adapter.tabData = details;
            adapter.notifyDataSetChanged();
        }
        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views must be
        // attached after it. The first tab's view is marked selected by hand.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View v = adapter.createTabView(i);
            tab.setCustomView(v);
            if (i == 0) {
                v.setSelected(true);
            }
        }
        dialogHelper.dismissProgress();
    }

    @Override
    public final void showMessage(String message) {
        dialogHelper.dismissProgress();
        dialogHelper.showShortToast(getContext(), message);
    }

    @Override
    public final void showNetError(ErrorCode error) {
        dialogHelper.dismissProgress();
        // Hides the content area so only the retry view shows; onDetailsLoaded makes it visible
        // again.
        backContainer.setVisibility(View.GONE);
        dialogHelper.showRetry(getContext(), (ViewGroup) getView(), null, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadAssetDetail();
            }
        });
    }

    @Override
    public final void showTipDialog(String title, String message) {
        // ignore
    }

    private void loadAssetDetail() {
        if (this.presenter != null) {
            // The account is looked up by the presenter's login info. A missing account, or a
            // non-empty error from checkLoginInfo, ends as a toast and no request is sent.
            LoginAccount account = AccountSession.getAccount(presenter.loginInfo);
            String error;
            if (account == null) {
                error = "获取登录信息错误，请退出软件后重新登录。";
            } else {
                error = LoginInfoChecker.checkLoginInfo(account.sessionKey);
                if (error == null || error.length() <= 0) {
                    RzrqAssetsDetailQuery detailQuery = presenter.queryTask;
                    // presenter.queryTask is passed as the response handler for this request, and
                    // the session key is appended as-is into the parameter string.
                    HttpRequest.send("rzrq_assets_detail",
                            "tc_mfuncno=1400&tc_sfuncno=515&" + account.sessionKey + "&detail=1", detailQuery);
                    error = null;
                }
            }
            if (error != null) {
                dialogHelper.showShortToast(getContext(), error);
            } else {
                // After a successful send, any old retry view is removed and a progress dialog is
                // shown. onDetailsLoaded, showMessage and showNetError dismiss it.
                dialogHelper.hideRetry();
                dialogHelper.showProgressInActivity(getActivity(), null);
            }
        }
    }
}
