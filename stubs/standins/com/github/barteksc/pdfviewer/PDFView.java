package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in (stubs/) for a PDF renderer, which no registry serves: a plain view that renders
 * nothing. load() checks that the file is a PDF (it starts with "%PDF") and reports loaded (with 0
 * pages: it reads none) or the error to the listeners.
 */
public class PDFView extends View {
    private ScrollBar scrollBar;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        this.scrollBar = scrollBar;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public final class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * These setters ignore their argument; the library applies each option to the shown
         * document.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        /**
         * Runs on the calling thread and checks only four bytes; the library decodes the document
         * in the background and reports its page count.
         */
        public void load() {
            byte[] head = new byte[4];
            boolean pdf;
            IOException error = null;
            try (InputStream in = new FileInputStream(file)) {
                pdf = in.read(head) == 4 && "%PDF".equals(new String(head, "US-ASCII"));
            } catch (IOException e) {
                pdf = false;
                error = e;
            }
            if (pdf && onLoad != null)
                onLoad.loadComplete(0);
            else if (!pdf && onError != null)
                onError.onError(error != null ? error : new IOException("not a PDF: " + file));
        }
    }
}
