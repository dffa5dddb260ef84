/*
 * Callback interface whose one method, onUpdated, carries no data.
 */
package cn.com.ralvilix.message;

public interface UpdateListener {

    void onUpdated();


}
