/*
 * Host callback for a tapped consultant row, given the row's uid and an update listener.
 */
package cn.com.ralvilix.talent.consult;

import cn.com.ralvilix.talent.consultant.ItemUpdateListener;

public interface ConsultantClickListener {
    /**
     *  执业顾问点击回调
     */
    void onConsultantClick(final String consultantId, final ItemUpdateListener callback);
}
