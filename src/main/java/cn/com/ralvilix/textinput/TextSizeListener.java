/*
 * Callback interface whose single method receives a text size as a float.
 */
package cn.com.ralvilix.textinput;

public interface TextSizeListener {
    void setTextSize(final float textSizePx);
}
