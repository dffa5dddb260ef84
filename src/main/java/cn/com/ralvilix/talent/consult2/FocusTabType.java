/*
 * Tab choices for the focus pager, each mapped to a page index. First and New both open index 0.
 */
package cn.com.ralvilix.talent.consult2;

public enum FocusTabType {
    New(0),
    Market(1),
    Business(2),
    Stock(3),
    Follow(4),
    First(0);

    int tabIndex;

    FocusTabType(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
