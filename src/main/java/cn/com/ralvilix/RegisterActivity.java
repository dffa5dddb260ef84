/*
 * Runs registration as two screens in one container: a disclaimer first, then the register form
 * once the user agrees, with the title updated as each fragment reports in. On each resume it also
 * checks the phone-state permission. If phone ids load, it does nothing; otherwise it shows a
 * rationale, a prompt leading to the app's settings page, or a plain permission request. Dialog
 * callbacks re-request the permission, open settings, or close the activity.
 */
package cn.com.ralvilix;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import cn.com.ralvilix.device.DeviceInfo;
import cn.com.ralvilix.dialog.ConfirmDialog;
import cn.com.ralvilix.dialog.DialogFactory;
import cn.com.ralvilix.dialog.DialogPresenter;
import cn.com.ralvilix.dialog.MessageDialogFragment;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.register.ui.DisclaimerFragment;
import cn.com.ralvilix.register.ui.RegisterFragment;

public class RegisterActivity extends BaseToolBarActivity
	implements ConfirmDialog.ConfirmListener, MessageDialogFragment.ConfirmListener,
	DisclaimerFragment.OnDisclaimerListener, RegisterFragment.OnRegisterFraListener
{
	private DialogPresenter dialogPresenter;
	private TextView titleView;

	private boolean permissionDenied;

	@Override
	public final void onConfirm(final int id) {
		// The dialog id is ignored here; both dialogs in this activity are shown with code 0.
		ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
	}

	@Override
	public final void onOk(final int id) {
		// The "package:" uri opens this app's own details page in system settings, where the
		// permission can be granted by hand.
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
			Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	@Override
	public final void onCancelPressed(final int id) {
		finish();
	}

	@Override
	public final void onDisclaimerShown() {
		titleView.setText(getString(R.string.deisclaimer));
	}

	@Override
	public final void onAgreeClicked() {
		RegisterFragment fragment = new RegisterFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public final void onRegisterReady() {
		titleView.setText(getString(R.string.register));
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_activity);
		getWindow().setBackgroundDrawable(null);

		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		findViewById(R.id.backBtn).setOnClickListener(backClickListener);

		titleView = (TextView)findViewById(R.id.title);
		// This runs only on first creation; after recreation the restored fragment, whether
		// disclaimer or form, stays.
		if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
			Fragment fragment = new DisclaimerFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("showbtn", true);
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
		}

		dialogPresenter = DialogFactory.forActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps a dialog from staying up behind the permission request or the
		// settings page; onResume decides again what to show.
		dialogPresenter.dismissAnyDialog();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty result counts as denied. The flag is never reset, so later resumes without a
		// rationale lead to the settings prompt instead of a new request.
		if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			permissionDenied = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (DeviceInfo.loadPhoneIds(this)) {
			return;
		}

		// For example, after one denial the system reports a rationale, so the explanation dialog
		// shows; once it stops reporting one and permissionDenied is set, the settings prompt
		// shows instead.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
			dialogPresenter.showMessageWithCode(null,
				getString(R.string.phoneStatePrompt, getString(R.string.app_name)), 0);
		} else if (permissionDenied) {
			dialogPresenter.showConfirmWithTexts(null,
				getString(R.string.phoneStateSettingPrompt, getString(R.string.app_name)),
				"去设置", null, 0);
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE }, 0);
		}
	}

}
