/*
 * Holds one label, title and content entry, as filled by the about and help loaders.
 */
package cn.com.ralvilix.talent.focus;

public final class TalentItem {
    public String label;
    public String title;
    public String content;

    public TalentItem() {
    }
}
