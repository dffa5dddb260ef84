/*
 * Callback delivering loaded holding positions with an int list type.
 */
package cn.com.ralvilix.talent;

import cn.com.ralvilix.talent.focus.HoldingPosition;

import java.util.ArrayList;

public interface ListCallback {
    void onItemsLoaded(ArrayList<HoldingPosition> items, int listType);
}
