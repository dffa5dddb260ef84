/*
 * Defines the view and presenter roles for the talent home screen: the presenter loads data and
 * pushes it into the view through these show methods.
 */
package cn.com.ralvilix.talent;

import cn.com.ralvilix.talent.focus.TagLoader;
import cn.com.ralvilix.talent.focus.TalentDetail;
import cn.com.ralvilix.talent.focus.ZhFocusItem;
import com.net.task.ErrorCode;

import java.util.List;

public interface TalentContract {
    interface TalentView {
        void selectTab(int i);

        void showMessageBar(String msg);

        void showError(ErrorCode errorCode);

        void showErrorMessage(String msg);

        void showWatchedPortfolios(List<ZhFocusItem> items);

        void showBestPortfolios(List<TagLoader.TagItem> items);

        void showPovs(List<TalentDetail> items);
    }

    interface TalentPresenter {
        void start();

        boolean loadTabData(int position);
    }
}
