/*
 * Declares the one callback that shows a tip notice.
 */
package cn.com.ralvilix.trade.margin;

import cn.com.ralvilix.device.TipInfo;

public interface NoticeContract {
    interface NoticeListener {
        void showNotice(TipInfo tipInfo);
    }
}
