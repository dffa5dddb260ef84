/*
 * Callbacks a news detail screen receives from its presenter, plus a text-size setter.
 */
package cn.com.ralvilix.hq.detail.tabs;

import com.net.task.ErrorCode;

/**
 * 资讯全文查看
 */
public interface NewsDetailView {

    void showError(String errMsg);

    void showDetail(String content);

    void showFailure(ErrorCode e);

    void setTextSize(float textSize);
}
