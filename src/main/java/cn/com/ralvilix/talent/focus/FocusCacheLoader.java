/*
 * Loads a cached list of string ids from LocalStorage and passes it to the listener at once as an
 * array, or passes null when nothing is stored or the list is empty.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

import java.util.ArrayList;

public final class FocusCacheLoader {
	// 加载缓存列表完成回调接口
	public interface CacheLoadListener {
		public abstract void onListLoaded(String[] ids);
	}

	public static void loadCachedList(final CacheLoadListener listener) {
		ArrayList<String> list = LocalStorage.loadData(PrefKeys.eliconsSearchHistory, "1", ArrayList.class);
		if (list != null && list.size() != 0) {
			String[] arr = list.toArray(new String[list.size()]);
			listener.onListLoaded(arr);
		} else {
			listener.onListLoaded(null);
		}
	}
}
