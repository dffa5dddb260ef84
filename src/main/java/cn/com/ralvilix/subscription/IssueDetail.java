package cn.com.ralvilix.subscription;

import java.io.Serializable;

/**
 * One issue row of a "jjsg" or "xgsg" response.
 */
public final class IssueDetail implements Serializable {
    public String code; // 证券代码
    public String name; // 证券简称
    public String subscribeCode; // 申购代码
    public String issuePrice; // 发行价格
    public String issuePe; // 发行市盈率
    public String subscribeLimit; // 申购上限
    public String market; // 上市市场
}
