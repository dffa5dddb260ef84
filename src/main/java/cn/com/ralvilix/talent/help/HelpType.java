package cn.com.ralvilix.talent.help;

/**
 * Help type for selecting talent help content sections.
 */
public enum HelpType {
    /**
     * Passed as the "QueryType" extra by TalentLauncher.openHelp.
     */
    Help,
    ABOUT
}
