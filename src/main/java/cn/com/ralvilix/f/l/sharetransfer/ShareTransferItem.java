/*
 * Holds one declarable type row: its bsflag, type code and four display switches, which
 * StockOrderTrade sets true only for the value "1".
 */
package cn.com.ralvilix.f.l.sharetransfer;

public final class ShareTransferItem {
    public String bsFlag;
    public String typeCode;

    public boolean showWd = false;
    public boolean showYdh = false;
    public boolean showDfxw = false;
    public boolean showDfzh = false;
}
