/*
 * Runs the watchlist page of MainActivity. A two-tab title bar swaps OptionalHqFragment or
 * PositionHqFragment into the container and sets the toolbar buttons for each tab. Action codes
 * coming from the fragments are dispatched to those toolbars, to the watchlist news screen or to a
 * position sync. The sync goes through phone-number and trade-status checks before
 * reloadAccountData resets the shared HkStockCache and requests positions for the logged-in
 * account and its common/credit counterpart. Both header methods share one lazily created title
 * bar.
 */
package cn.com.ralvilix;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;

import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.hq.ActivityLauncher;
import cn.com.ralvilix.hq.ZxgEditActivity;
import cn.com.ralvilix.hq.ZxgZxActivity;
import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.hq.zxg.OptionalHqFragment;
import cn.com.ralvilix.hq.zxg.PositionHqFragment;
import cn.com.ralvilix.hq.zxg.ZxgPopupMenu;
import cn.com.ralvilix.hq.zxg.ZxgTitleBar;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.device.TipInfo;
import cn.com.ralvilix.device.TipKey;
import cn.com.ralvilix.device.TipManager;
import cn.com.ralvilix.indicator.AppConfig;
import cn.com.ralvilix.account.query.AccountSession;
import cn.com.ralvilix.account.query.LoginAccount;
import cn.com.ralvilix.account.query.LoginType;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.f.watchlist.HkStockCache;
import cn.com.ralvilix.widget.CommonToolBar;
import cn.com.ralvilix.widget.DebouncedClickListener;

import com.ralvilix.trade.TradeStatusManager;

/**
 * Registered with its own title bar as the tab listener, so tab taps come back as onZxgSelected
 * and onPositionSelected.
 */
public final class ZxgPageController implements ZxgTitleBar.OnTabSwitchListener {
    /**
     * Created by whichever of showZxgHeader or showSyncHeader runs first and reused afterwards;
     * both put its view into the toolbar's subtitle slot.
     */
    private ZxgTitleBar zxgHeader;
    /**
     * Host activity, giving access to the toolbar, fragment manager, orientation listener and the
     * shared search and refresh listeners.
     */
    MainActivity activity;

    public ZxgPageController(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Static and working only on global state: without an account for the current login type
     * nothing happens. Otherwise it records account id and user name and requests positions for
     * the main account, then for the opposite type's account if one exists. pendingRequests counts
     * the requests sent, e.g. common plus credit both logged in gives 2.
     */
    public static void reloadAccountData() {
        LoginAccount mainAccount = AccountSession.getAccount(AppConfig.getLoginType());
        if (mainAccount != null) {
            HkStockCache hkStockCache = HkStockCache.getInstance();
            // Each listener call is guarded because the cache may have no listener; it is notified
            // before the state below is cleared.
            if (hkStockCache.listener != null) {
                hkStockCache.listener.onError();
            }
            if (hkStockCache.listener != null) {
                hkStockCache.listener.onProgress();
            }
            // Cleared before any request is sent, so loadedTypes and the count only reflect this
            // reload.
            hkStockCache.loadedTypes.clear();
            hkStockCache.pendingRequests = 0;
            if (mainAccount != null) {
                hkStockCache.accountId = mainAccount.accountId;
                hkStockCache.loginName = mainAccount.userName;
                // The opposite login type, used afterwards to look up the paired account.
                LoginType coLoginType;
                switch (mainAccount.loginType) {
                    case LOGIN_TYPE_COMMON:
                        coLoginType = LoginType.LOGIN_TYPE_CREDIT;
                        hkStockCache.loadCallbackCommon.requestPositionsSimple(mainAccount);
                        hkStockCache.pendingRequests++;
                        break;
                    case LOGIN_TYPE_CREDIT:
                        coLoginType = LoginType.LOGIN_TYPE_COMMON;
                        hkStockCache.loadCallbackCredit.requestPositionsSimple(mainAccount);
                        hkStockCache.pendingRequests++;
                        break;
                    // Any other login type has no position source here: the listener is told the
                    // result is empty, no paired account is looked up and pendingRequests stays 0.
                    default:
                        if (hkStockCache.listener != null) hkStockCache.listener.onEmpty();
                        return;
                }

                // The paired account is optional; its own loginType, not coLoginType, picks the
                // callback that sends the request.
                LoginAccount coAccount = AccountSession.getAccount(coLoginType);
                if (coAccount != null) {
                    switch (coAccount.loginType) {
                        case LOGIN_TYPE_COMMON:
                            hkStockCache.loadCallbackCommon.requestPositionsSimple(coAccount);
                            hkStockCache.pendingRequests++;
                            break;
                        case LOGIN_TYPE_CREDIT:
                            hkStockCache.loadCallbackCredit.requestPositionsSimple(coAccount);
                            hkStockCache.pendingRequests++;
                            break;
                    }
                }
            } else {
                hkStockCache.listener.onEmpty();
            }
        }
    }

    /**
     * Passes the info type under the "zxtype" extra; SINGLE_TOP reuses a ZxgZxActivity already on
     * top instead of stacking another.
     */
    final void openZxgZx(InfoType infoType) {
        android.content.Context context = activity;
        Intent intent = new Intent(context, ZxgZxActivity.class);
        intent.putExtra("zxtype", infoType);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Toolbar for the watchlist tab: header in the subtitle slot, edit on the left, search and
     * refresh on the right. An existing header gets setTabSelected(true), where showSyncHeader
     * passes false; a new one is left as constructed.
     */
    final void showZxgHeader() {
        if (zxgHeader == null) {
            zxgHeader = new ZxgTitleBar(activity, this);
        } else
            zxgHeader.setTabSelected(true);

        activity.toolBar.setTitle(null);
        activity.toolBar.setSubTitleView(zxgHeader.titleBarView);

        // The edit button opens ZxgEditActivity with CLEAR_TOP, which finishes any activities
        // above an existing instance in the task.
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {
                Context context = activity;
                Intent intent = new Intent(context, ZxgEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        };
        activity.toolBar.addIconButton(CommonToolBar.Slot.LEFT, R.drawable.edit, clickListener);
        // Search and refresh use the activity's own listeners in the same slots as showSyncHeader.
        activity.toolBar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, this.activity.homeClickListener);
        activity.toolBar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.refresh_btn, this.activity.refreshClickListener);
    }

    /**
     * Puts a new OptionalHqFragment in the container and rebuilds the watchlist toolbar. The
     * orientation listener is enabled here and disabled in onPositionSelected, so it only runs on
     * this tab.
     */
    @Override
    public final void onZxgSelected() {
        OptionalHqFragment optionalHqFragment = new OptionalHqFragment();
        showZxgHeader();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, optionalHqFragment);
        transaction.commit();

        activity.orientationListener.enable();
    }

    /**
     * Unlike onZxgSelected it leaves the toolbar alone; showSyncHeader, reached through syncAction
     * SHOW, sets it.
     */
    @Override
    public final void onPositionSelected() {
        PositionHqFragment positionHqFragment = new PositionHqFragment();

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, positionHqFragment);
        transaction.commit();

        activity.orientationListener.disable();
    }

    /**
     * Toolbar for the positions tab: the header always gets setTabSelected(false), a text button
     * on the left opens the sync popup menu, and search and refresh go on the right.
     */
    final void showSyncHeader() {
        if (zxgHeader == null) {
            zxgHeader = new ZxgTitleBar(activity, this);
        }
        zxgHeader.setTabSelected(false);
        activity.toolBar.setSubTitleView(zxgHeader.titleBarView);
        activity.toolBar.setTitle(null);
        DebouncedClickListener clickListener = new DebouncedClickListener() {
            @Override
            public final void dispatchClick(View v) {

                ZxgPopupMenu zxgPopupMenu = new ZxgPopupMenu(activity, new ZxgPopupMenu.PopupListener() {
                    @Override
                    public final void onCleanClick() {
                        // Acts only when the container holds a PositionHqFragment whose presenter
                        // exists. No rows gives an alert with code 0, otherwise a confirm with
                        // code 1; the fragment is passed to both as the receiver.
                        Fragment fg = activity.getSupportFragmentManager()
                                .findFragmentById(R.id.container);
                        if (fg instanceof PositionHqFragment) {

                            PositionHqFragment positionHqFragment = (PositionHqFragment) fg;
                            if (positionHqFragment.presenter != null) {
                                int size = positionHqFragment.presenter.positionAdapter.getCount();
                                if (size == 0) {
                                    positionHqFragment.progressDialog
                                            .showAlertMessageWithCode(
                                                    null, positionHqFragment.getString(R.string.no_data_del)
                                                    , positionHqFragment, 0);
                                } else
                                    positionHqFragment.progressDialog.showConfirm(
                                            null
                                            , positionHqFragment.getString(R.string.confirm_del)
                                            , null, null, positionHqFragment, 1);
                            }
                        }
                    }

                    @Override
                    public final void onSyncClick() {
                        ZxgPageController.this.syncPositions();
                    }

                    @Override
                    public final void onSyncRuleClick() {
                        // If TipManager has no tip for the sync-rule key, nothing is shown.
                        ZxgPageController zxgPageController = ZxgPageController.this;
                        TipInfo tipInfo = TipManager.getTip(TipKey.SYS_CCGTBGZ);
                        if (tipInfo != null)
                            new DialogManager().showAlertWithTitle(tipInfo.title, tipInfo.content, null, zxgPageController.activity, 0);
                    }
                });
                CommonToolBar toolBar = ZxgPageController.this.activity.toolBar;
                // With no popupWindow nothing is shown. It is placed just below the toolbar: with
                // the toolbar at screen (0, 72) and height 112, the menu opens at (0, 184).
                if (zxgPopupMenu.popupWindow != null) {
                    int[] location = new int[2];
                    toolBar.getLocationOnScreen(location);
                    zxgPopupMenu.popupWindow.showAtLocation(toolBar, Gravity.NO_GRAVITY, location[0], location[1] + toolBar.getHeight());
                    zxgPopupMenu.popupWindow.update();
                }
            }
        };
        activity.toolBar.addTextButton(CommonToolBar.Slot.LEFT
                , activity.getResources().getString(R.string.synczxg), clickListener);
        activity.toolBar.addIconButton(CommonToolBar.Slot.RIGHT2, R.drawable.search_btn, this.activity.homeClickListener);
        activity.toolBar.addIconButton(CommonToolBar.Slot.RIGHT1, R.drawable.refresh_btn, this.activity.refreshClickListener);
    }

    /**
     * Without a valid phone number it starts registration with request code 11 instead. Otherwise
     * it reloads only when the trade-status check with request code 12 passes.
     */
    final void syncPositions() {
        if (!LoginInfoChecker.isPhoneNumber(PhoneNumHolder.getPhoneNum()))
            Navigator.startRegisterForResult(activity, 11);
        else if (TradeStatusManager.checkTradeStatus(activity, 12, AppConfig.getLoginType())) {
            reloadAccountData();
        }
    }

    /**
     * 自选股界面按钮动作: RESUME puts the watchlist toolbar back, SYNC opens the sync screen and ADD
     * the stock search.
     */
    public final void tabAction(int action) {
        // Codes other than the three listed are ignored.
        switch (action) {
            case OptionalHqFragment.OptionalHqListener.Action.RESUME:
                showZxgHeader();
                break;
            case OptionalHqFragment.OptionalHqListener.Action.SYNC:
                ActivityLauncher.openZxgSync(activity);
                break;
            case OptionalHqFragment.OptionalHqListener.Action.ADD:
                ActivityLauncher.openStockSearch(activity);
                break;
        }
    }

    /**
     * 自选股资讯菜单: news, announcements or research of the watchlist.
     */
    public final void infoAction(int action) {
        // Codes other than the three listed are ignored; each match opens ZxgZxActivity through
        // openZxgZx.
        switch (action) {
            case OptionalHqFragment.OptionalHqListener.Action.NEWS:
                openZxgZx(InfoType.NEWS);
                break;
            case OptionalHqFragment.OptionalHqListener.Action.ANNOUNCEMENT:
                openZxgZx(InfoType.ANNOUNCEMENT);
                break;
            case OptionalHqFragment.OptionalHqListener.Action.RESEARCH:
                openZxgZx(InfoType.RESEARCH);
                break;
        }
    }

    /**
     * 持仓页动作: SHOW puts the positions toolbar up, REFRESH syncs the positions.
     */
    public final void syncAction(int tabAction) {
        // REFRESH goes through syncPositions, so the phone and trade-status checks apply; other
        // codes are ignored.
        switch (tabAction) {
            case PositionHqFragment.PositionTabListener.TabAction.SHOW:
                showSyncHeader();
                break;
            case PositionHqFragment.PositionTabListener.TabAction.REFRESH:
                syncPositions();
                break;
        }
    }
}
