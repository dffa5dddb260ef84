package com.github.barteksc.pdfviewer.b;

/**
 * Stand-in (stubs/) for the PDF view's error listener: the document could not be loaded.
 */
public interface c {
    void yW();
}
