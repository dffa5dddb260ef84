/*
 * Fragment that calls onResumeTrade on its host context each time it resumes, but only when that
 * context implements LegacyResumeListener; other hosts get no call.
 */
package cn.com.ralvilix.trade;

import android.content.Context;

@Deprecated
public class LegacyTradeFragment extends TradeBaseFragment {
    @Override
    public void onResume() {
        super.onResume();
        final Context context = getContext();
        if (context instanceof LegacyResumeListener) {
            ((LegacyResumeListener) context).onResumeTrade();
        }
    }

    @Deprecated
    public interface LegacyResumeListener {
        @Deprecated
        void onResumeTrade();
    }
}
