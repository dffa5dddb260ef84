/*
 * Shows the watchlist sync choice screen and starts the selected sync for the account whose custId
 * and orgId arrive in the fragment arguments. SyncOptionAdapter reports the picked row through
 * onModeChanged, which sets the titles, the image and selectedMode (1 merge, 2 upload phone list,
 * 3 download and overwrite). The confirm button sends the matching request through the shared
 * WatchlistManager and registers this fragment as its pending callback. The manager's result then
 * arrives in onSuccess, onWarning, onError or onNetworkError, which each close the progress dialog
 * and show an alert whose code tells onConfirm whether to finish the activity.
 */
package cn.com.ralvilix.hq.zxg;

import cn.com.ralvilix.hq.R;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.ralvilix.f.account.LoginManager;
import cn.com.ralvilix.f.account.PhoneNumHolder;
import cn.com.ralvilix.core.util.LoginInfoChecker;
import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.f.watchlist.ZxgUploader;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.util.TextFormatter;

import com.net.task.ErrorCode;

/**
 * 自选股同步弹出窗口
 */
public final class SyncDialogFragment extends Fragment implements View.OnClickListener, MessageDialogFragment.ConfirmListener, WatchlistManager.SyncCallback, SyncOptionAdapter.OnSyncModeListener {
    /**
     * 用户ID
     */
    private String custId;
    /**
     * 机构号
     */
    private String orgId;

    /**
     * 同步模式（1:先与网络同步, 2:上载手机, 3:下载覆盖）
     */
    private int selectedMode = 1;

    /**
     * 背景View
     */
    private View backgroundView;

    /**
     * 确定按钮
     */
    private View confirmView;

    /**
     * 顶部标题
     */
    private TextView titleView;

    /**
     * 副标题
     */
    private TextView subTitleView;

    /**
     * 同步方式选项标题Image
     */
    private ImageView imageView;

    /**
     * 同步方式选项列表Adapter
     */
    SyncOptionAdapter optionAdapter;

    /**
     * Dialog处理工具类
     */
    private DialogApi msgHelper = new DialogManager();

    /**
     * 缺省构造
     */
    public SyncDialogFragment() {
    }

    /**
     * 
     * @param msg String
     * @see WatchlistManager.SyncCallback#onError(String)
     */
    @Override
    public void onError(String msg) {
        // The progress dialog shown by onComplete has to be closed before the alert opens,
        // otherwise both stay on screen.
        msgHelper.dismissProgress();
        // Code 0 makes onConfirm return without finishing, so after an error the user stays on
        // this screen and can try again.
        msgHelper.showAlertMessageWithCode(null, msg, this, 0);
    }

    /**
     *
     * @param msg String
     * @see WatchlistManager.SyncCallback#onWarning(String)
     */
    @Override
    public void onWarning(String msg) {
        msgHelper.dismissProgress();
        // A null warning needs no alert, so the activity closes at once; a non-null one uses code
        // 2, which closes the activity once confirmed.
        if (msg != null) { // 给出一个提示
            msgHelper.showAlertMessageWithCode(null, msg, this, 2);
        } else {
            getActivity().finish();
        }
    }

    /**
     *
     * @param action String
     * @param custId String
     * @param account int
     * @see WatchlistManager.SyncCallback#onSuccess(String, String, int)
     */
    @Override
    public void onSuccess(String action, String custId, int account) {
        msgHelper.dismissProgress();
        // The count and the action word come from the manager; for example account 12 and action
        // "上载" give "[<masked id>]账户12条自选股上载成功。".
        String message = "[" + TextFormatter.maskString(custId)+ "]账户"+account+"条自选股" + action+"成功。";
        // Code 1 makes onConfirm finish the activity once the user confirms the success message.
        msgHelper.showAlertMessageWithCode(null, message, this, 1);
    }

    /**
     * 
     * @param buttonId int
     * @see MessageDialogFragment.ConfirmListener#onConfirm(int)
     */
    @Override
    public void onConfirm(final int buttonId) {
        // Only codes 1 (success) and 2 (warning) reach finish(); code 0 from the error paths, and
        // any other code, leaves the screen open.
        switch (buttonId) {
            case 1:
                break;
            case 2:
                break;
            default:
                return;
        }
        getActivity().finish();
    }

    /**
     * 
     * @param newMode int
     * @see SyncOptionAdapter.OnSyncModeListener#onModeChanged(int)
     */
    @Override
    public void onModeChanged(final int newMode) {
        // Maps the list position to selectedMode as 0→1, 1→2, 2→3, so choosing the third row makes
        // the confirm button send the download request; positions outside 0–2 change nothing.
        switch (newMode) {
            case 0:
                titleView.setText(titleView.getResources().getString(R.string.sync_local_and_net_title));
                // INVISIBLE rather than GONE keeps the subtitle's space, so the layout does not
                // shift between modes.
                subTitleView.setVisibility(View.INVISIBLE);
                selectedMode = 1;
                imageView.setImageResource(R.drawable.zxg_sync_merge);
                break;
            case 1:
                titleView.setText(titleView.getResources().getString(R.string.sync_local_title));
                subTitleView.setText(titleView.getResources().getString(R.string.sync_local_subtitle));
                subTitleView.setVisibility(View.VISIBLE);
                selectedMode = 2;
                imageView.setImageResource(R.drawable.zxg_sync_phone);
                break;
            case 2:
                titleView.setText(titleView.getResources().getString(R.string.sync_net_title));
                subTitleView.setText(titleView.getResources().getString(R.string.sync_net_subtitle));
                subTitleView.setVisibility(View.VISIBLE);
                selectedMode = 3;
                imageView.setImageResource(R.drawable.zxg_sync_pc);
                break;
            default:
                break;
        }
    }

    /**
     * 
     * @param error k
     * @see WatchlistManager.SyncCallback#onNetworkError(k)
     */
    @Override
    public void onNetworkError(final ErrorCode error) {
        msgHelper.dismissProgress();
        // Turns the network error code into a readable message and uses code 0 like onError, so
        // the screen stays open.
        final String message = MessageFormatter.errorMessage(error);
        msgHelper.showAlertMessageWithCode(null, message, this, 0);
    }

    /**
     * 
     * @see WatchlistManager.SyncCallback#onComplete()
     */
    @Override
    public void onComplete() {
        // 已发起同步/上载请求，进入处理中状态
        msgHelper.showProgressInActivity(getActivity(), (String) null);
    }

    /**
     * 
     * @param view View
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(final View view) {
        // Clicks on the background layer are consumed here so they do not fall through to the
        // final branch that closes the activity.
        if (view == backgroundView) {
            return;
        } else if (view == confirmView) {
            // 按所选模式发起同步请求
            final WatchlistManager manager = WatchlistManager.getInstance();
            // The manager reports results to this fragment, and the call at the end of this branch
            // goes through the same field, so it must be set before any request starts.
            manager.pendingCallback = this;
            switch (selectedMode) {
                case 1:
                    // Mode 1 uploads the cached "default" group with the flag true; mode 2 sends
                    // the same list with the flag false.
                    manager.remoteSync.upload("default", custId, orgId, true, WatchlistManager.serialize(manager.listCache.get("default")));
                    break;
                case 2:
                    manager.remoteSync.upload("default", custId, orgId, false, WatchlistManager.serialize(manager.listCache.get("default")));
                    break;
                case 3: {
                    final ZxgUploader syncRequest = manager.remoteSync;
                    // The uploading flag is set below before the request is sent, so a second tap
                    // while a request runs sends nothing new.
                    if (!syncRequest.uploading) {
                        syncRequest.zxgGroup = "default";
                        syncRequest.hbFlag = true;
                        final String phoneNum = PhoneNumHolder.getPhoneNum();
                        // With an invalid phone number no request goes out;
                        // ZxgUploader.InvalidPhoneTask is posted with the uploader after 500 ms
                        // and the break leaves the switch.
                        if (!LoginInfoChecker.isPhoneNumber(phoneNum)) {
                            new Handler().postDelayed(new ZxgUploader.InvalidPhoneTask(syncRequest), 500L);
                            break;
                        }
                        // Query string for the download request: fixed function numbers plus the
                        // login utid, phone number and the account ids from the arguments.
                        final String params = "tc_mfuncno=1300&tc_sfuncno=4&soft_name=20&utid="
                                + LoginManager.getUtid() + "&phone_num=" + phoneNum + "&custid=" + custId
                                + "&orgid=" + orgId;
                        // The uploader stores the function name and parameters together with the
                        // flag, so its state describes the request in progress.
                        syncRequest.uploading = true;
                        syncRequest.uploadFuncName = "DownloadZxg";
                        syncRequest.uploadParams = params;
                        HttpRequest.sendRequestCompat("DownloadZxg", params, syncRequest);
                    }
                    break;
                }
                default:
                    return;
            }
            // Each of modes 1–3, including the skipped and invalid-phone paths of mode 3, records
            // the account and mode and then shows progress through onComplete; an unknown mode
            // returned above without doing so.
            manager.pendingActionName = custId;
            manager.pendingActionType = selectedMode;
            manager.pendingCallback.onComplete();
        } else {
            // The root view and the close button both land here and close the hosting activity.
            getActivity().finish();
        }
    }

    /**
     *
     * @param savedInstanceState Bundle
     * @see j#onCreate(Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the custId and orgId from the arguments
        custId = getArguments().getString("custId");
        // The fragment must be created with an arguments Bundle; a missing key leaves the id null
        // and it is sent as-is in the request.
        orgId = getArguments().getString("orgId");
    }

    /**
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     * @see j#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.optional_sync_view, container, false);
        // Clicks on the root view go to the final branch of onClick, so tapping outside the panel
        // closes the activity.
        view.setOnClickListener(this);
        view.findViewById(R.id.closeBtn).setOnClickListener(this);

        // 背景层
        backgroundView = view.findViewById(R.id.backgroundLL);
        backgroundView.setOnClickListener(this);
        // 确定按钮
        confirmView = view.findViewById(R.id.confirm);
        confirmView.setOnClickListener(this);

        // 抬头标题
        titleView = (TextView) view.findViewById(R.id.title);
        subTitleView = (TextView) view.findViewById(R.id.subTitle);
        imageView = (ImageView) view.findViewById(R.id.image);

        // 同步方式选项列表
        final ListView listView = (ListView) view.findViewById(R.id.list);
        optionAdapter = new SyncOptionAdapter(getContext(), this);
        listView.setAdapter(optionAdapter);

        // 同步方式选项点击事件, 改变标题和选中状态
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clicking the row that is already selected does nothing; otherwise the adapter
                // redraws its check boxes and the titles follow the new position.
                if (optionAdapter.selectedPosition != position) {
                    optionAdapter.selectedPosition = position;
                    optionAdapter.notifyDataSetChanged();
                    onModeChanged(position);
                }
            }
        });

        // The adapter starts with position 0 selected, so the titles and selectedMode are set to
        // match it before the view is shown.
        onModeChanged(0);

        return view;
    }

    /**
     *
     * @param view View
     * @param savedInstanceState Bundle
     * @see j#onViewCreated(View, Bundle)
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
