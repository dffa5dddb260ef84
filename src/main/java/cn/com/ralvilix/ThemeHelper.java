/*
 * Picks MainActivity's theme, then restyles its toolbar background and status bar from the
 * attributes of that theme. The holiday theme applies only on tab 0 while the date from
 * RefreshScheduler is not after a fixed end date. Otherwise the day theme is used.
 */
package cn.com.ralvilix;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.jl.R;
import cn.com.ralvilix.util.DateUtil;

import java.util.Date;

public final class ThemeHelper {
    private MainActivity activity;

    public ThemeHelper(MainActivity activity) {
        this.activity = activity;
    }

    final void applyTheme(boolean isNetYearShown) {
        if (isNetYearShown)
            activity.setTheme(R.style.Theme_FirstPage_NewYear2017);
        else
            activity.setTheme(R.style.DayAppTheme);
    }

    static boolean isNewYearPeriod() {
        Date now = RefreshScheduler.getCurrentDate();
        Date endDate = DateUtil.parseDate("20170225000000", "yyyyMMddHHmmss");
        // If the end date fails to parse (null), the holiday theme is never chosen.
        return endDate != null && !now.after(endDate);
    }

    public final void applyToolbarTheme(int tabIndex) {
        boolean isNewYearTheme = isNewYearPeriod()
            && tabIndex == 0;

        applyTheme(isNewYearTheme);

        TypedValue typedValBack = new TypedValue();
        TypedValue typedValBarColor = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        // The attributes are read after setTheme so the colours follow the theme just applied. The
        // status-bar colour is set only on Lollipop and later, where Window.setStatusBarColor
        // exists.
        theme.resolveAttribute(R.attr.mainToolbarBackground, typedValBack, true);
        theme.resolveAttribute(android.R.attr.colorPrimaryDark, typedValBarColor, true);
        activity.toolBar.setBackgroundResource(typedValBack.resourceId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(typedValBarColor.resourceId));
    }
}
