package com.tencent.tauth;

/**
 * Stand-in (stubs/) for the QQ open SDK's error value: a code and a message.
 */
public final class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
