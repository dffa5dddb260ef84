/*
 * Static factory that returns a DialogPresenter bound either to an activity or to a fragment.
 */
package cn.com.ralvilix.dialog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
public final class DialogFactory {

    public static DialogPresenter forActivity(FragmentActivity activity) {
        return new DialogHelper.ActivityDialogHelper(activity);
    }

    /**
     * Result codes reach the fragment as its target request code.
     */
    public static DialogPresenter forFragment(Fragment fragment) {
        return new DialogHelper.FragmentDialogHelper(fragment);
    }

}
