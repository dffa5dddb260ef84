/*
 * Holds the notice listener, which fragments call directly through the package-private field.
 */
package cn.com.ralvilix.trade.margin;

public final class NoticePresenter {
    final NoticeContract.NoticeListener listener;

    public NoticePresenter(NoticeContract.NoticeListener noticeListener) {
        listener = noticeListener;
    }
}
