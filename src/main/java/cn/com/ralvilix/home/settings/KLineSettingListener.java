/*
 * Callbacks that the K-line settings screen sends to its host: a chosen indicator type, and taps
 * on the MA and candle style rows.
 */
package cn.com.ralvilix.home.settings;

import cn.com.ralvilix.f.f.cache.IndicatorType;

public interface KLineSettingListener {
    void onKLineSettingChanged(IndicatorType kline);
    void onMaSettingClick();
    void onKLineStyleClick();
}
