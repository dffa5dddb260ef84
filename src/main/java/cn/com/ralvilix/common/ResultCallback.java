/*
 * Generic single-method callback that receives one result of type T.
 */
package cn.com.ralvilix.common;

public interface ResultCallback<T> {

    void onResult(T data);
}
