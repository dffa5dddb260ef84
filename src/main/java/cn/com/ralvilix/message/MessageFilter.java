/*
 * Selects the system messages that may be shown now and records that they were shown. A message
 * passes when it has content or the needsContent flag, has not already popped (checked for type
 * "1" only), and the current HHMM time lies within its start and end times. Each passing message
 * gets the current time string as its last pop time and is saved on SystemMessageStore's executor.
 */
package cn.com.ralvilix.message;

import cn.com.ralvilix.device.RefreshScheduler;

import java.util.ArrayList;

public final class MessageFilter {
    /**
     * Compares HHMM integers with both ends inclusive: start "0930" parses to 930 and end "1500"
     * to 1500, so a current time of 1000 passes. If either value fails to parse, the end becomes
     * 2400 and the start stays as parsed, or 0.
     */
    private static boolean matchesTimeWindow(MessageRecord msg, int currentTime) {
        boolean result = false;

        int startTime = 0;
        int endTime;
        try {
            startTime = Integer.parseInt(msg.startTime);
            endTime = Integer.parseInt(msg.endTime);
        } catch (Exception _e) {
            endTime = 2400;
        }

        //自开始至结束时间
        if (currentTime >= startTime && currentTime <= endTime) {
            result = true;
        }

        return result;
    }

    public static ArrayList<MessageRecord> filterDisplayable(ArrayList<MessageRecord> source){
        ArrayList<MessageRecord> result = new ArrayList<>();

        String currentTimeString = RefreshScheduler.getCurrentTimeString();
        // The first 8 characters are the date part and characters 8 to 12 the time part. A string
        // of 12 or fewer characters leaves the time empty, so currentTimeValue stays 0.
        String currentDate = currentTimeString != null && currentTimeString.length() > 8 ? currentTimeString.substring(0, 8) : "";
        String currentTime = currentTimeString != null && currentTimeString.length() > 12 ? currentTimeString.substring(8, 12) : "";
        int currentTimeValue = 0;
        try {
            currentTimeValue = Integer.parseInt(currentTime);
        } catch (Exception _e) {
        }

        if (source.size() > 0) {
            for (MessageRecord msg : source) {
                boolean needContent;
                // A message with no content and no needsContent flag starts a content load and is
                // skipped this pass; it can pass on a later call once its content is filled in.
                if (!(msg.content != null && msg.content.length() != 0 || msg.needsContent)) {
                    SystemMessageStore.getInstance();
                    SystemMessageStore.loadContent(msg);
                    needContent = true;
                } else {
                    needContent = false;
                }

                if (!needContent) {
                    boolean shouldSkip = false;
                    if (msg.type != null && msg.type.equals("1")) {
                        boolean alreadyPopped;
                        // pop type "0" pops only once, otherwise once per day
                        if (msg.popType != null && msg.popType.equals("0")) {
                            alreadyPopped = msg.lastPopTime != null && msg.lastPopTime.length() != 0;
                        } else {
                            String lastPopDate;
                            // A last pop time of 8 or fewer characters never equals the date part,
                            // so such a message is treated as not yet popped today.
                            if (msg.lastPopTime != null && msg.lastPopTime.length() > 8) {
                                lastPopDate = msg.lastPopTime.substring(0, 8);
                            } else {
                                lastPopDate = "";
                            }
                            alreadyPopped = lastPopDate.equals(currentDate);
                        }

                        if (alreadyPopped) {
                            shouldSkip = true;
                        }
                    }

                    if (!shouldSkip) {
                        if (matchesTimeWindow(msg, currentTimeValue)) {
                            result.add(msg);

                            // The whole time string is stored, and its first 8 characters are what
                            // the daily check compares on the next call.
                            msg.lastPopTime = currentTimeString;
                            SystemMessageStore store = SystemMessageStore.getInstance();
                            // The in-memory change is immediate; the database save is queued on
                            // the store's serial executor.
                            store.executor.execute(new SaveMessageTask(store, msg));
                        }
                    }
                }
            }
        }

        return result;
    }
}
