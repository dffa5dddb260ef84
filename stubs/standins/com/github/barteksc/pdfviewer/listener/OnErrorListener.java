package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in (stubs/) for the PDF view's error listener: the document could not be loaded.
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
