/*
 * Connects a NewsDetailView to an F10NewsRequest for one news category. request sends a keyed
 * fetch, and the request's callbacks pass the loaded content, an error text or an ErrorCode on to
 * the view.
 */
package cn.com.ralvilix.hq.detail.tabs;

import com.net.task.ErrorCode;

import cn.com.ralvilix.hq.detail.InfoType;
import cn.com.ralvilix.f.f.cache.AbstractF10Request;
import cn.com.ralvilix.f.f.cache.F10NewsRequest;

public final class NewsDetailPresenter implements AbstractF10Request.F10Callback {

    private NewsDetailView view;
    F10NewsRequest model;

    public NewsDetailPresenter(NewsDetailView view, InfoType type) {
        this.view = view;
        model = new F10NewsRequest(type.dataType, this);
    }

    public void request(String code) {
        // A null id sends nothing, so the view keeps its current state.
        if (code != null) {
            // request key is "<category code>_<news id>"
            model.send(model.newsType.contentName + "_" + code, null);
        }
    }

    @Override
    public void onSuccess() {
        view.showDetail(model.content);
    }

    @Override
    public void onError(String errMsg) {
        view.showError(errMsg);
    }

    @Override
    public void onPacket(ErrorCode e) {
        view.showFailure(e);
    }
}
