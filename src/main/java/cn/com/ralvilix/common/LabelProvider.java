/*
 * Declares one lookup that returns a display label for a position.
 */
package cn.com.ralvilix.common;

public interface LabelProvider {

    String getLabel(int position);
}
