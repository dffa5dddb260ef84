/*
 * Creates a detail request handler for one section id, registers itself as that handler's result
 * listener, and passes each snapshot it receives on to the attached SectionDataListener, dropping
 * it when no listener was given.
 */
package cn.com.ralvilix.hq.section;

import cn.com.ralvilix.quote.DetailResponseHandler;
import cn.com.ralvilix.quote.StockSnapshot;

/**
 * 板块汇总承载者
 */
public final class SectionDetailPresenter implements DetailResponseHandler.ResultListener {

    DetailResponseHandler quoteRequest;
    private SectionDataListener listener;

    public SectionDetailPresenter(String sectionId, SectionDataListener listener) {
        quoteRequest = new DetailResponseHandler(sectionId, this);
        this.listener = listener;
    }

    @Override
    public final void onDetail(StockSnapshot msg) {

        if (listener != null) {
            listener.showDetail(msg);
        }
    }
}
