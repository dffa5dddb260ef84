package cn.com.ralvilix.talent;

import cn.com.ralvilix.talent.consultant.ItemUpdateListener;

/**
 * Package-private holder for one ItemUpdateListener reference.
 */
public final class TalentStateHolder {
    ItemUpdateListener state;
}
