/*
 * Host callbacks for opening a full news category list or the talent list.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.detail.InfoType;

public interface OnNewsMoreClickListener {
    void onMoreClick(InfoType infoType);

    void onTalentMoreClick();
}
