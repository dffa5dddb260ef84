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

		// Any visibility change reapplies fixed flags to the dialog's decor view; API 19 and later
		// get a different value.
		int uiVisibility = 1799;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiVisibility = 5894;
		}
		inputMethod.dialog.getWindow().getDecorView()
				.setSystemUiVisibility(uiVisibility);
	}
}
