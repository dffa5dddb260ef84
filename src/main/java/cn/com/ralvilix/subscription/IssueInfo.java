/*
 * Holds one issue row from the issue-list reply, tagged with the batch taken from its table's
 * status.
 */
package cn.com.ralvilix.subscription;

import java.io.Serializable;

public final class IssueInfo implements Serializable {
    public String code;
    public String name;
    public String subscribeDate;
    public String issuePrice; // 发行价格
    public String drawDate; // 中签日期
    public String market; // 交易市场
    public String batch;     // 批次号
    public String subscribeCode;
}
