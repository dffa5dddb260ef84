/*
 * Callback contract that delivers one integer result code to an implementer.
 */
package cn.com.ralvilix.dialog;

public interface CodeListener {
	void onCode(int resultCode);
}
