package cn.com.ralvilix.talent.portfolio;

/**
 * The holder passed to requestFocus implements this, so the new count reaches that row.
 */
public interface FocusCountListener {

    /**
     * 关注的人数变化时回调
     * @param zid 组合的zid
     * @param focusCount 关注人数
     */
    void onFocusNumChanged(String zid, String focusCount);
}
