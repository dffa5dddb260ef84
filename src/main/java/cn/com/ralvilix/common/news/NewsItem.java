/*
 * Holds one home-page news entry as filled by HomeNewsHandler.
 */
package cn.com.ralvilix.common.news;

public final class NewsItem {
    public String pid;
    public String publishDate;
    public String title;
    public String barTitle;
    public String url;

    /**
     * True only when url and barTitle are both non-null and non-empty; title, pid and publishDate
     * are not checked.
     */
    public final boolean isValid() {
        return url != null && url.length() > 0 && barTitle != null && barTitle.length() > 0;
    }
}
