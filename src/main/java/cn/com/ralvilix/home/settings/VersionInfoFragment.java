/*
 * Shows the app name and installed version, checks for a newer version and offers to download it.
 * A VersionChecker created in onViewCreated reports back through onVersionInfo or through one of
 * two error callbacks. A newer version turns the check text into a link to a confirm dialog, whose
 * OK with request code 1 starts a DownloadDialog; an error turns the text into a retry link. A
 * check is requested whenever the fragment resumes while visible or becomes visible, and
 * permission results go to the current download.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogApi;
import cn.com.ralvilix.dialog.DialogManager;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.f.account.VersionChecker;
import cn.com.ralvilix.f.account.VersionInfo;
import cn.com.ralvilix.util.AppInfo;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.widget.AppUpdater;
import cn.com.ralvilix.widget.DebouncedClickListener;

public final class VersionInfoFragment extends Fragment
        implements ConfirmDialog.ConfirmListener, VersionChecker.VersionListener {
    private TextView versionInfoTv;
    private TextView versionCheckTv;

    private VersionChecker versionChecker;
    private VersionInfo versionInfo;
    private DialogApi dialogHelper = new DialogManager();
    /**
     * Null until the user confirms a download; onRequestPermissionsResult checks for that.
     */
    private AppUpdater downloadDialog;

    private void refreshCheckButton() {
        // Drops callbacks that arrive after the fragment is detached, because getString and theme
        // colors need an activity.
        if(getActivity() == null) return;
        versionCheckTv.setText(getString(R.string.retrycheck));
        versionCheckTv.setTextColor(ResUtil.getAttrColor(getActivity(),R.attr.global_text_color_blue));
        versionCheckTv.setOnClickListener(new DebouncedClickListener() {
            @Override public final void dispatchClick(final View view) {
                versionChecker.requestVersionCheck();
            }
        });
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if(downloadDialog != null)
            downloadDialog.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public final void onVersionInfo(final VersionInfo versionInfo) {
        if(getActivity() == null) return;
        // Kept in a field so the confirm dialog and onOk later read this same result.
        this.versionInfo = versionInfo;
        // Also treats the literal string "null" as no version, the same as a missing value.
        boolean hasNewVersion = false;
        // a newer version is offered only when it differs from the installed one and has a download url
        if(versionInfo.softVersion != null && !versionInfo.softVersion.equals("null")
                && !versionInfo.softVersion.equals(cn.com.ralvilix.device.AppConfig.softVersion)
                && versionInfo.url != null && versionInfo.url.length() > 0) {
            hasNewVersion = true;
        }

        if (hasNewVersion) {
            final String newestVersion = "检测到最新版（V" + versionInfo.softVersion + ")";
            versionCheckTv.setText(newestVersion);
            versionCheckTv.setTextColor(ResUtil.getAttrColor(getActivity(), R.attr.global_text_color_blue));
            versionCheckTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    // Request code 1 ties this confirmation to the download branch in onOk.
                    dialogHelper.showConfirm(getString(R.string.downloadnewest),
                            VersionInfoFragment.this.versionInfo.upgradeInfo, null, null,
                            VersionInfoFragment.this,1);
                }
            });
        } else {
            versionCheckTv.setText(getString(R.string.isnewestversion));
            versionCheckTv.setTextColor(ResUtil.getAttrColor(getActivity(), R.attr.global_text_color_secondary));
            // Removing the listener means an old download or retry action no longer fires once the
            // installed version is current.
            versionCheckTv.setOnClickListener(null);
        }
    }

    @Override
    public final void onOk(final int requestCode) {
        switch (requestCode) {
            case 1:
                // Each confirmation builds a new DownloadDialog, and the field keeps it so
                // permission results reach the latest one.
                downloadDialog = new DownloadDialog(this, getActivity(), versionInfo.softVersion, versionInfo.url);
                downloadDialog.checkUpdate();
                break;
        }
    }

    @Override
    public final void onCancelPressed(final int requestCode) {}

    @Override
    public final void onNetworkError() {
        refreshCheckButton();
    }

    @Override
    public final void onVersionError() {
        refreshCheckButton();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.setting_versioninfo_fragment, container, false);
        versionInfoTv = (TextView) view.findViewById(R.id.versionInfoTv);
        versionCheckTv = (TextView) view.findViewById(R.id.versionCheckTv);
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checks only while visible to the user; pages that become visible later are covered by
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            versionChecker.requestVersionCheck();
        }
    }

    @Override
    public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here, so the checks in onResume and setUserVisibleHint find it set once the view
        // exists.
        versionChecker = new VersionChecker(this);
        final String versionInfo = AppInfo.getAppName(getActivity())+"　　版本：" + cn.com.ralvilix.device.AppConfig.softVersion;
        versionInfoTv.setText(versionInfo);
    }

    @Override
    public final void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onViewCreated creates the checker, which is why it is checked
        // for null.
        if(isVisibleToUser && versionChecker != null)
            versionChecker.requestVersionCheck();
    }
}
