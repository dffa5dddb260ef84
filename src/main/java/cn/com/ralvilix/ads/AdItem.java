/*
 * Holds one ad's server fields plus its decoded image. Equality and hashing use only the numeric
 * id, so two items that share an id are equal even when the other fields differ.
 */
package cn.com.ralvilix.ads;

import android.graphics.Bitmap;

public class AdItem {
    public Bitmap bitmap;
    public String content;
    public String endTime;
    public int id;
    public String param;
    public String path;
    public String startTime;
    public String title;
    public String type;
    public String url;

    @Override
    public boolean equals(Object o) {
        return o instanceof AdItem && id == ((AdItem) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Only the seven listed type codes count as displayable, and any other code returns false. A
     * null type throws from the string switch.
     */
    public final boolean isDisplayable() {
        switch (type) {
            case "Z":
            case "T":
            case "L":
            case "B":
            case "G":
            case "X":
            case "TB":
                return true;
            default:
                return false;
        }
    }
}
