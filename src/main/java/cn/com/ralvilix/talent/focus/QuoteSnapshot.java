/*
 * Plain holder for one quote: a symbol plus ten public KeyValue fields, with no logic of its own.
 */
package cn.com.ralvilix.talent.focus;

import cn.com.ralvilix.common.paging.KeyValue;

public final class QuoteSnapshot {
    public String symbol;
    public KeyValue close;
    public KeyValue open;
    public KeyValue price;
    public KeyValue high;
    public KeyValue low;
    public KeyValue volume;
    public KeyValue amount;
    public KeyValue turnover;
    public KeyValue peRatio;
    public KeyValue pbRatio;
}
