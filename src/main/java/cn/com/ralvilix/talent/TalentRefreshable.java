package cn.com.ralvilix.talent;

/**
 * Asks the implementer to refresh its content.
 */
public interface TalentRefreshable {
    void refresh();
}
