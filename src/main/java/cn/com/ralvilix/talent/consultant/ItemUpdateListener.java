/*
 * Callback taking an item's uid and its isFocus value as a string.
 */
package cn.com.ralvilix.talent.consultant;

public interface ItemUpdateListener {
	void onItemUpdated(String uid, String isFocus);
}
