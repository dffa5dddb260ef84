/*
 * Shows a non-cancelable dialog with a title and text on an activity. It keeps a static reference
 * to the latest dialog so that dismissCurrent can close it from anywhere. Each call to show
 * replaces that reference. onDestroy clears it only when the destroyed dialog is still the latest,
 * so destroying an older dialog does not drop the newer one's reference.
 */
package cn.com.ralvilix.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.jl.R;

public final class MessageDialog extends ImmersiveDialogFragment {
    private TextView titleView, contentView;
    /**
     * The dialog most recently created by show, or null once that dialog is destroyed.
     */
    private static MessageDialog instance;

    public static void show(String title, String text, android.support.v4.app.FragmentActivity activity) {
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("TEXT", text);

        instance = new MessageDialog();
        instance.setCancelable(false);
        instance.setArguments(args);
        if (activity.getSupportFragmentManager() != null)
            try {
                instance.show(activity.getSupportFragmentManager(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Dismisses only the latest dialog; dialogs shown before it are no longer referenced and stay
     * open.
     */
    public static void dismissCurrent() {
        if (null != instance) {
            instance.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.alert_dialogfra, container, false);
        titleView = view.findViewById(R.id.titleTv);
        contentView = view.findViewById(R.id.contentTv);
        return view;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();

        CharSequence title = args.getString("TITLE");
        // A missing title falls back to a fixed default string.
        title = title != null ? title : "温馨提示";
        titleView.setText(title);

        String text = args.getString("TEXT");
        contentView.setText(text);
    }
}
