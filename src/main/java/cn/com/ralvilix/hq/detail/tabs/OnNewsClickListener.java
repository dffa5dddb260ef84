/*
 * Receives a tapped news row with its category, its position and the whole list it came from.
 */
package cn.com.ralvilix.hq.detail.tabs;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.f.f.cache.NewsItem;

import java.util.ArrayList;

/**
 * 点击了消息面行情
 */
public interface OnNewsClickListener {

    void onNewsClick(InfoType type, int index, ArrayList<NewsItem> list);
}
