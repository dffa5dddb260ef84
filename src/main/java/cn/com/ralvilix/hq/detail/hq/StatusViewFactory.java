package cn.com.ralvilix.hq.detail.hq;

import cn.com.ralvilix.hq.StockItem;

public interface StatusViewFactory {
    /**
     * statusViewType is one of the StatusViewType constants.
     */
    HqDetailView createView(StockItem stock, int statusViewType);

    // Int-valued view types; getValues() returns a copy of all of them.
    final class StatusViewType {
        public static final int TYPE_STATUS = 1;
        public static final int TYPE_SIMPLE = 2;

        private static final int[] TYPES = new int[] {TYPE_STATUS, TYPE_SIMPLE};

        public static int[] getValues() {
            // Cloned so callers cannot alter the shared array.
            return TYPES.clone();
        }

        protected StatusViewType() {
        }
    }
}
