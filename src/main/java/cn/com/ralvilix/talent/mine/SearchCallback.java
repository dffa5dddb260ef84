/*
 * Callback that receives the search text each time it changes.
 */
package cn.com.ralvilix.talent.mine;

public interface SearchCallback {
    void onQueryChanged(String query);
}
