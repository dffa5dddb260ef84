/*
 * Receives a count change and a chosen message from the message center.
 */
package cn.com.ralvilix.message2;

import cn.com.ralvilix.message.MessageRecord;

public interface MessageCenterListener {
    void onCountChanged(int count);
    void onMessageSelected(MessageRecord message);
}
