/*
 * Receives the trade record of a clicked transfer row.
 */
package cn.com.ralvilix.talent.portfolio;

import cn.com.ralvilix.talent.focus.TalentTradeRecord;

public interface TransferClickListener {
    void onTransferClick(TalentTradeRecord trans);
}
