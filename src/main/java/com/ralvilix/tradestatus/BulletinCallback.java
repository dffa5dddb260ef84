/*
 * Receives a list of message records to show as bulletins.
 */
package com.ralvilix.tradestatus;

import java.util.ArrayList;

import cn.com.ralvilix.message.MessageRecord;

public interface BulletinCallback {
    void showBulletins(ArrayList<MessageRecord> bulletins);
}
