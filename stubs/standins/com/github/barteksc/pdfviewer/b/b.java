package com.github.barteksc.pdfviewer.b;

/**
 * Stand-in (stubs/) for the PDF view's load listener: the document is loaded.
 */
public interface b {
    void yV();
}
