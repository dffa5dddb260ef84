/*
 * Runs the launch sequence: a start fragment, a one-time home-screen shortcut, an optional
 * first-run guide, and background loading of ads, messages and the default watchlist. Completions
 * reported through onResult, onLoaded and onFinish all increment one counter, and the main screen
 * opens when it reaches four. When the guide is needed, data loading waits until the guide images
 * are preloaded, the user has proceeded and the activity is resumed.
 */
package cn.com.ralvilix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import cn.com.ralvilix.common.ResultCallback;
import cn.com.ralvilix.ads.AdManager;
import cn.com.ralvilix.message.LoadCallback;
import cn.com.ralvilix.message.MessageStore;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.f.watchlist.LocalStockSyncer;
import cn.com.ralvilix.f.watchlist.WatchlistManager;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.launch.guide.GuideAdapter;
import cn.com.ralvilix.launch.guide.GuideFragment;
import cn.com.ralvilix.launch.guide.SoftStartFragment;

public class StartActivity extends AppCompatActivity implements ResultCallback, LoadCallback,
	GuideFragment.GuideListener, SoftStartFragment.StartListener, LocalStorage.DatabaseReadyCallback
{
	/**
	 * Counts completions from onResult, onLoaded and onFinish; finishIfDone acts only when it
	 * equals exactly 4, so a fifth report does not open the main screen again.
	 */
	private int doneCount;
	private boolean guideNeeded;
	private boolean guideReady;
	private boolean agreed;
	private boolean resumed;

	/**
	 * All three flags must hold. Clearing guideReady makes the guide show once even if onResume
	 * runs again, and saving guide version "1" makes later launches go straight to initData.
	 */
	private void showGuideIfReady() {
		if (guideReady && agreed && resumed) {
			guideReady = false;
			GuideFragment fragment = new GuideFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
			LocalStorage.saveString(PrefKeys.guideVersion, "1");
			initData();
		}
	}

	private void initData() {
		AdManager.getInstance().load();

		// Message and watchlist loading start from onReady, which runs only after local storage
		// reports it is ready.
		LocalStorage.whenReady(this);
	}

	// the main screen opens once all four start-up steps have reported back
	private void finishIfDone() {
		if (doneCount == 4) {
			Navigator.startMainActivity(this);
			finish();
		}
	}

	@Override
	public final void onResult(Object result) {
		++doneCount;
		finishIfDone();
	}

	@Override
	public final void onReady() {
		SystemMessageStore.getInstance().load(this);
		MessageStore.getInstance().loadMessages(this);
		WatchlistManager.getInstance().loadList("default", this);
	}

	@Override
	public final void onLoaded() {
		++doneCount;
		finishIfDone();
	}

	@Override
	public final void onProceed() {
		// Without a guide, proceeding counts as one completion at once; with a guide, it only
		// records agreement and tries to show the guide.
		if (guideNeeded) {
			agreed = true;
			showGuideIfReady();
		} else {
			onFinish();
		}
	}

	@Override
	public final void onFinish() {
		++doneCount;
		finishIfDone();
	}

	@Override
	public final void onCancel() {
		finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		getWindow().setBackgroundDrawable(null);

		// When the launch only brings an existing task forward, this screen closes, going to the
		// main screen only if a sync token exists.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			if (LocalStockSyncer.hasSyncToken()) {
				Navigator.startMainActivity(this);
			}
			finish();
			return;
		}

		// After recreation the fragment manager restores the start fragment, so it is added only
		// the first time.
		if (savedInstanceState == null) {
			Fragment fragment = new SoftStartFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}

		final String shortcutCreated = LocalStorage.loadString(PrefKeys.shortcutCreated);
		// The saved flag limits the install-shortcut broadcast to a single send.
		if (shortcutCreated == null) {
			final Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(getApplicationContext(), R.mipmap.logo);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

			Intent in = new Intent(getApplicationContext(), StartActivity.class);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, in);
			sendBroadcast(shortcut);

			LocalStorage.saveString(PrefKeys.shortcutCreated, "1");
		}

		final String guideVersion = LocalStorage.loadString(PrefKeys.guideVersion);
		if ("1".equals(guideVersion)) {
			initData();
		} else {
			guideNeeded = true;
			GuideAdapter.preloadImages(this, new ResultCallback() {
				@Override
				public void onResult(Object result) {
					guideReady = true;
					showGuideIfReady();
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Permission results are passed on only while the start fragment is showing; otherwise
		// they are dropped.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		if (fragment instanceof SoftStartFragment) {
			((SoftStartFragment)fragment).onPermissionsResult(requestCode, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		showGuideIfReady();
	}
}
