package cn.com.ralvilix.talent.portfolio;

/**
 * Called on a row tap; zid is null when that row had no item.
 */
public interface FocusRequestListener {
    /**
     * @param zid  焦点对应的zid
     * @param holder PositionViewHolder
     */
    void requestFocus(String zid, FocusCountListener holder);
}
