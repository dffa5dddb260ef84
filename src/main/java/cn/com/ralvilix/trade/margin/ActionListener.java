/*
 * Declares six parameterless callbacks, each of which an implementer must provide.
 */
package cn.com.ralvilix.trade.margin;

public interface ActionListener {

    void onConfirm();

    void onClear();

    void onRefresh();

    void onReset();

    void onCancel();

    void onSubmit();
}
