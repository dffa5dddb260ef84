/*
 * Keeps the keyboard dialog immersive. Whenever system UI visibility changes, it reapplies a fixed
 * set of full-screen and hide-navigation flags to the dialog's decor view and ignores the reported
 * visibility.
 */
package com.ralvilix.softkeyboard.input;

import android.os.Build;
import android.view.View;

/**
 * 系统UI可见性变化时，重新设置输入法窗口的系统UI标志
 */
public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
	final BaseInputMethod inputMethod;
	public SystemUiVisibilityListener(BaseInputMethod inputMethod) {
		super();
		this.inputMethod = inputMethod;
	}

	@Override
	public final void onSystemUiVisibilityChange(int visibility) {

		int uiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		// From KitKat on, low profile is dropped and sticky immersive mode is used, so bars shown
		// by a swipe hide again on their own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		// Needs the dialog's window, which the dialog created in BaseInputMethod provides.
		inputMethod.dialog.getWindow().getDecorView()
				.setSystemUiVisibility(uiVisibility);
	}
}
