/*
 * Holds the drawable resource id used for the default ad image.
 */
package cn.com.ralvilix.common;

public final class ResourceIds {

    public static final class Drawables {
        public static final int default_ad = 2130837631;
    }
}
