/*
 * Turns a buy or sell flag code into label text and a coloured background for a TextView. bindFlag
 * looks the text up with flagText and stops if there is none. Otherwise it sets the text, a theme
 * text colour, a rounded background tinted by flagColor and horizontal padding.
 */
package cn.com.ralvilix.talent.portfolio;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.com.ralvilix.talent.R;
import cn.com.ralvilix.util.ResUtil;

/**
 * 组合历史交易和实时交易flag
 */

public final class TradeFlagHelper {

    /**
     * 组合历史交易和实时交易,买卖方向标签
     */
    public static void bindFlag(TextView tv, String flagCode) {
        // An unknown or null code gives empty text, and the view is then left untouched, including
        // any text it already shows.
        String flagText = flagText(flagCode);
        if (flagText.length() == 0 || tv == null) {
            return;
        }
        tv.setText(flagText);

        int[] attrs = new int[]{R.attr.tg_portfolio_bsflag_textcolor_withbg};
        int[] colors = ResUtil.getColors(tv.getContext(), attrs);
        tv.setTextColor(colors[0]);

        // set back ground.
        GradientDrawable gd = (GradientDrawable) tv.getResources().getDrawable(R.drawable.shape_solid_roundrec).mutate();
        int bgColor = flagColor(tv.getContext(), flagCode);
        gd.setColor(bgColor);
        tv.setBackgroundDrawable(gd);

        int p = tv.getResources().getDimensionPixelSize(R.dimen.list_item_vertical_margin);
        // Padding is horizontal only; top and bottom are set to zero.
        tv.setPadding(p, 0, p, 0);
    }

    static int flagColor(Context cx, String flagCode) {
        // Returned as it is for a null or unrecognised code. bindFlag never reaches that case,
        // because it stops on empty text first.
        int color = -1;
        if (flagCode == null) return color;
        int[] attrs = new int[]{
                R.attr.tg_portfolio_bsflag_buy_color,
                R.attr.tg_portfolio_bsflag_sell_color
        };
        int[] colors = ResUtil.getColors(cx, attrs);
        // Code "1" takes the first attribute, the buy colour, and "0" takes the second, the sell
        // colour.
        switch (flagCode) {
            case "1":
                color = colors[0];
                break;
            case "0":
                color = colors[1];
                break;
        }
        return color;
    }

    /**组合历史交易实时交易,方向:
     * 买卖方向flag  0：卖出 ；1：买入
     */
    public static String flagText(String flagCode) {
        if (flagCode == null) return "";
        String flagT;
        switch (flagCode) {
            case "0":
                flagT = "卖出";
                break;
            case "1":
                flagT = "买入";
                break;
            default:
                flagT = "";
                break;
        }
        return flagT;
    }
}
