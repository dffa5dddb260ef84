package cn.com.ralvilix.widget;

/**
 * 接收一个数据对象的回调。
 */
public interface ValueCallback<D> {
    /**
     * @param data 数据对象
     */
    public void accept(D data);
}
