/*
 * Plain holder for a consult message's id, type and creation time, whose toString prints all three
 * as labelled pairs.
 */
package cn.com.ralvilix.consult;

public final class ConsultMessage {
    public String createTime;
    public String messageId;
    public String type;

    @Override
    public final String toString() {
        return "id:" + messageId + ", type:" + type + ", createTime:" + createTime;
    }
}
