package cn.com.ralvilix.hq.detail.klinesetting;

import cn.com.ralvilix.hq.R;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;


public class ImmersiveDialogFragment extends DialogFragment {
    private boolean hostImmersive;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog copies the host activity's full-screen state, so opening it does not bring
        // back hidden system bars.
        Dialog dialog = new Dialog(getActivity(), R.style.noDimTransparentDialogStyle);
        dialog.getWindow().addFlags(256);
        // From API 19, host layout-fullscreen (1024) adds fullscreen (4), and
        // layout-hide-navigation (512) adds hide-navigation (2).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int systemUiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
            if ((systemUiVisibility & 1024) != 0) {
                systemUiVisibility |= 4;
            }
            if ((systemUiVisibility & 512) != 0) {
                systemUiVisibility |= 2;
            }
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
        } else {
            // Older versions copy only the host's FLAG_FULLSCREEN bit.
            dialog.getWindow().setFlags(getActivity().getWindow().getAttributes().flags, 1024);
        }
        return dialog;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View decorView = getActivity().getWindow().getDecorView();
        hostImmersive = (decorView.getSystemUiVisibility() & 4096) != 0;
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public final void onSystemUiVisibilityChange(int i) {
                // Any visibility change puts the host back into the fixed immersive mask.
                decorView.setSystemUiVisibility(5894);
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
