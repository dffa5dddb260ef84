package cn.com.ralvilix.message2;

import cn.com.ralvilix.message.Message2;

/**
 * The message list reports selection counts and taps through this interface to the fragment, and
 * the fragment passes them to its host.
 */
public interface MessageCenterListener {
    void onCountChanged(int count);
    void onMessageSelected(Message2 message);
}
