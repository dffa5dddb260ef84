package cn.com.ralvilix.dialog;

import android.support.v4.b.j;
import android.support.v4.b.k;

/**
 * Callers get a DialogPresenter without referring to the helper classes.
 */
public final class DialogFactory {

    public static DialogPresenter forActivity(k activity) {
        return new DialogHelper.ActivityDialogHelper(activity);
    }

    public static DialogPresenter forFragment(j fragment) {
        return new DialogHelper.FragmentDialogHelper(fragment);
    }

}
