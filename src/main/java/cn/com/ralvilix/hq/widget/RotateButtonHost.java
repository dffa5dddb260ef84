package cn.com.ralvilix.hq.widget;

import android.graphics.Point;

/**
 * Provides the location of the rotate button.
 */
public interface RotateButtonHost {
    /**
     * Implementations return the rotate button position as a Point.
     */
    Point getRotateButtonLocation();
}
