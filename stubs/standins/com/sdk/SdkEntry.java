package com.sdk;

/**
 * Stand-in (stubs/) for an outside SDK's entry point that no registry serves and that the code
 * only starts: there is no such SDK here, so starting it does nothing.
 */
public final class SdkEntry {
    public static void start() {
    }
}
