/*
 * Builds a transparent, undimmed dialog whose window copies the host activity's system-UI state,
 * so showing it does not bring back bars the host has hidden. On API 19 and later it copies the
 * host decor view's visibility flags onto the dialog. Below that it copies only the host's
 * fullscreen window flag. Once the activity exists, it records whether the host is in sticky
 * immersive mode and installs a listener on the host that re-hides its bars whenever their
 * visibility changes. onDestroyView removes that listener unless the host was already
 * sticky-immersive.
 */
package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;


public class ImmersiveDialogFragment extends DialogFragment {
    /**
     * Set in onActivityCreated before the listener is installed, and read in onDestroyView to
     * decide whether the listener is removed.
     */
    private boolean hostImmersive;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.noDimTransparentDialogStyle);
        // Lets the dialog window be laid out over the whole screen instead of inside the area left
        // by the status bar.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // From API 19, host layout-fullscreen adds fullscreen, and layout-hide-navigation adds
        // hide-navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int systemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if ((systemUiVisibility & View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION) != 0) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else {
            // The mask is FLAG_FULLSCREEN, so only that bit of the host's window flags reaches the
            // dialog; the mask drops every other host flag.
            dialog.getWindow().setFlags(getActivity().getWindow().getAttributes().flags, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return dialog;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View decorView = getActivity().getWindow().getDecorView();
        // This must be read before the listener is set, because the listener itself adds
        // IMMERSIVE_STICKY to the host on its first call.
        hostImmersive = (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int i) {
                // The reported visibility is not read. The full immersive-sticky set is applied
                // again each time, so the host's bars are hidden again whenever they reappear.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A host in sticky immersive mode keeps its bars hidden itself; the listener stays for it.
        if (!hostImmersive) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        }
        super.onDestroyView();
    }
}
