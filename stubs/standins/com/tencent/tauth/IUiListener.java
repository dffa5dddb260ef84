package com.tencent.tauth;

/**
 * Stand-in (stubs/) for the QQ open SDK's result listener, which no registry serves: the three
 * callbacks a share reports to.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
