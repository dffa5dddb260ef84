package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in (stubs/) for the PDF view's load listener: the document is loaded.
 */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
