/*
 * Single-method contract for an object that can be told to refresh what it shows.
 */
package cn.com.ralvilix.home.settings;

 public interface Refreshable {
    void refresh();
}
