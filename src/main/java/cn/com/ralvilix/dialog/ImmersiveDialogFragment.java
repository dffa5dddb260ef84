/*
 * Base dialog fragment whose dialog window copies the hosting activity's full-screen and
 * hidden-navigation state. onCreateDialog is final, so subclasses supply their content through
 * onCreateView. In landscape it also installs a listener on the activity's decor view. That
 * listener reapplies sticky immersive flags whenever the system UI visibility changes.
 */
package cn.com.ralvilix.dialog;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersiveDialogFragment extends DialogFragment {

	@Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = new Dialog(getActivity(), 0);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			// Only the FLAG_FULLSCREEN bit of the activity's window flags is copied, because that
			// bit is the mask.
			dialog.getWindow().setFlags(
					getActivity().getWindow().getAttributes().flags,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else{
			int screenFlags = getActivity().getWindow().getDecorView()
					.getSystemUiVisibility();
			int fullscreenFlag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			// Each layout flag set on the activity is upgraded to its matching hide flag; for
			// example, layout-fullscreen alone yields layout-fullscreen plus fullscreen.
			if((screenFlags & fullscreenFlag) != 0) {
				screenFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			int hideNavFlag = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
			if((screenFlags & hideNavFlag) != 0) {
				screenFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			}
			dialog.getWindow().getDecorView().setSystemUiVisibility(screenFlags);
		}
		return dialog;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			final View decorView = getActivity().getWindow().getDecorView();

			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public final void onSystemUiVisibilityChange(int visibility) {
							decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
									| View.SYSTEM_UI_FLAG_FULLSCREEN //隐藏状态栏
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
						}
					});
		}
	}
}
