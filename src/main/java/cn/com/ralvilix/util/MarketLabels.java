/*
 * Shows a short market label on a TextView for market codes from the MarketType constants SH_A,
 * SH_B, SZ_A and SZ_B. Each code pair gets its own string resource, text color and background
 * taken from AppConfig. Any other code leaves the view hidden.
 */
package cn.com.ralvilix.util;

import android.view.View;
import android.widget.TextView;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.device.AppConfig;
import cn.com.ralvilix.jl.R;

public final class MarketLabels {
    public static void setMarketMark(TextView textView, String marketCode) {
        if (textView != null) {
            // The view is hidden first, so a null, empty or unmatched code leaves it hidden. This
            // also clears a label left over when the view is reused.
            textView.setVisibility(View.GONE);
            if (marketCode != null && marketCode.length() != 0) {
                if (marketCode.equals(MarketType.SH_A.code) || marketCode.equals(MarketType.SH_B.code)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(textView.getResources().getString(R.string.marketMark_sh));
                    // Text colors and backgrounds come from static fields in AppConfig, so
                    // changing the theme there changes every label.
                    textView.setTextColor(AppConfig.shMarkTextColor);
                    textView.setBackgroundResource(AppConfig.shMarkBackground);
                } else if (marketCode.equals(MarketType.SZ_A.code) || marketCode.equals(MarketType.SZ_B.code)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(textView.getResources().getString(R.string.marketMark_sz));
                    textView.setTextColor(AppConfig.szMarkTextColor);
                    textView.setBackgroundResource(AppConfig.szMarkBackground);
                }
            }
        }
    }
}
