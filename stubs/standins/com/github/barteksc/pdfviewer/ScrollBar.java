package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in (stubs/) for the PDF view's scroll bar (the renderer is not served by any registry): a
 * plain view.
 */
public class ScrollBar extends View {
    public ScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
