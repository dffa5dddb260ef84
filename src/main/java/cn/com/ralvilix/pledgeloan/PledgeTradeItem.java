/*
 * Carries one pledge trade row; each handler sets only the fields its reply holds, leaving the
 * rest null.
 */
package cn.com.ralvilix.pledgeloan;

import java.io.Serializable;

public final class PledgeTradeItem implements Serializable {
    public String contNo; //交易合同编号
    public String trdMktCode; //交易市场
    public String stkCode; //证券代码
    public String secName; //证券名称
    public String underlyingQty;
    public String buybackAmt;//待购回金额
    public String remark;
    public String result;
    public String market;
}
