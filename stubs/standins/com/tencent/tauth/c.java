package com.tencent.tauth;

/**
 * Stand-in (stubs/) for the QQ open SDK's error value: a code and a message.
 */
public final class c {
    public final int errorCode;
    public final String errorMessage;

    public c(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
