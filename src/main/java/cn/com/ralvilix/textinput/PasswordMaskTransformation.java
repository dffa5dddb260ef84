/*
 * Shows password text with every character hidden except the one just typed, which stays readable
 * for a short time. getTransformation tags the text with a weak view reference and wraps it in a
 * sequence that masks characters as they are read. onTextChanged acts only while that tag holds a
 * live view, and marks a single freshly inserted character with a span that later removes itself.
 * Reads through the wrapper mask each position that no such span covers, so the display changes as
 * spans come and go.
 */
package cn.com.ralvilix.textinput;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.GetChars;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.text.style.UpdateLayout;
import android.view.View;

import java.lang.ref.WeakReference;

public final class PasswordMaskTransformation implements TextWatcher, TransformationMethod {

    /**
     * Span marking the briefly visible character, and a Handler that removes it. The constructor
     * posts itself for 1.5 seconds later, so the character shows until then. It must therefore be
     * created on a thread that has a Looper.
     */
    private static class MaskRemover extends Handler implements UpdateLayout, Runnable {

        private Spannable    text;
        /**
         * The wrapper checks this field: a remover counts only while its owner is itself a span of
         * the same text.
         */
        private PasswordMaskTransformation owner;

        public MaskRemover(Spannable text, PasswordMaskTransformation owner) {
            this.text = text;
            this.owner = owner;

            this.postAtTime(this, SystemClock.uptimeMillis() + 1500);
        }

        public void run() {
            // If the span was already removed, for example by removeMaskSpans, this call removes
            // nothing.
            text.removeSpan(this);
        }
    }

    /**
     * The reference is weak, so the text holding this span does not keep the view alive; as a
     * NoCopySpan it is not carried into copies of the text.
     */
    private static class ViewRefSpan extends WeakReference<View> implements NoCopySpan {
        public ViewRefSpan(View v) {
            super(v);
        }
    }

    /**
     * Reads through to the live source on every call rather than storing a copy, so later edits
     * and span changes show up without a new wrapper.
     */
    private static final class MaskedCharSequence implements GetChars, CharSequence {

        private CharSequence source;

        public MaskedCharSequence(CharSequence source) {
            this.source = source;
        }

        @Override
        public final char charAt(int index) {
            if (source instanceof Spanned) {
                Spanned sp = (Spanned) source;

                int st = sp.getSpanStart(new NoCopySpan.Concrete());
                int en = sp.getSpanEnd(new NoCopySpan.Concrete());

                if (index >= st && index < en) {
                    return source.charAt(index);
                }

                MaskRemover[] removers = sp.getSpans(0, sp.length(), MaskRemover.class);

                for (int i = 0; i < removers.length; i++) {
                    // getSpanStart returns -1 when the owning transformation is not a span of this
                    // text, so such removers are skipped.
                    if (sp.getSpanStart(removers[i].owner) < 0)
                        continue;

                    st = sp.getSpanStart(removers[i]);
                    en = sp.getSpanEnd(removers[i]);

                    if (index >= st && index < en) {
                        return source.charAt(index);
                    }
                }
            }
            return maskChar;
        }

        @Override
        public final void getChars(int start, int end, char[] dest, int destoff) {
            // Copies the real characters first, then overwrites each position outside every active
            // remover with the mask character.
            TextUtils.getChars(source, start, end, dest, destoff);

            int st, en, nbMask;

            // The arrays are sized for all removers, but only the first nbMask entries are filled,
            // because removers whose owner is not attached are skipped.
            int[] masksStart = null, masksEnd = null;

            if (source instanceof Spanned) {
                Spanned sp = (Spanned) source;

                st = sp.getSpanStart(new NoCopySpan.Concrete());
                en = sp.getSpanEnd(new NoCopySpan.Concrete());

                nbMask = 0;
                MaskRemover[] removers = sp.getSpans(0, sp.length(), MaskRemover.class);
                masksStart = new int[removers.length];
                masksEnd = new int[removers.length];

                for (int i = 0; i < removers.length; i++) {
                    if (sp.getSpanStart(removers[i].owner) < 0)
                        continue;

                    masksStart[nbMask] = sp.getSpanStart(removers[i]);
                    masksEnd[nbMask] = sp.getSpanEnd(removers[i]);
                    nbMask++;
                }
            } else {
                st = -1;
                en = -1;
                nbMask = 0;
            }

            // Example: for "abc" with an active remover over [2,3), positions 0 and 1 get the mask
            // character and 'c' stays as copied.
            for (int i = start; i < end; i++) {
                if (i >= st && i < en) {
                    continue;
                }
                boolean found = false;

                for (int j = 0; j < nbMask; j++) {
                    if (i >= masksStart[j] && i < masksEnd[j]) {
                        found = true;
                        break;
                    }
                }
                if (found)
                    continue;

                dest[i - start + destoff] = maskChar;
            }
        }

        @Override
        public final int length() {
            return source.length();
        }

        @Override
        public final CharSequence subSequence(int start, int end) {
            // Built from getChars, so the returned String holds the masked characters, not the
            // source text; toString depends on this too.
            char[] buf = new char[end - start];

            getChars(start, end, buf, 0);
            return new String(buf);
        }

        @Override
        public final String toString() {
            return subSequence(0, length()).toString();
        }

    }

    /**
     * A single shared instance, created on the first getInstance call.
     */
    private static PasswordMaskTransformation instance;

    private static void removeMaskSpans(Spannable s) {
        MaskRemover[] removers = s.getSpans(0, s.length(), MaskRemover.class);

        for (int i = 0; i < removers.length; i++) {
            s.removeSpan(removers[i]);
        }
    }

    public static PasswordMaskTransformation getInstance() {
        if (instance != null)
            return instance;

        instance = new PasswordMaskTransformation();
        return instance;
    }

    private static char maskChar = '\u2022';

    @Override
    public final void afterTextChanged(Editable s) {
        // Intentionally empty
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start,
                                        int count, int after) {
        // Intentionally empty
    }

    @Override
    public final CharSequence getTransformation(CharSequence source, View v) {
        // Non-spannable text cannot carry the view tag or reveal spans, so it is only wrapped and
        // shown fully masked.
        if (source instanceof Spannable) {
            Spannable sp = (Spannable) source;

            /*
             * Remove previous ViewRefSpan
             */

            ViewRefSpan[] spans = sp.getSpans(0, sp.length(), ViewRefSpan.class);

            for (int i = 0; i < spans.length; i++) {
                sp.removeSpan(spans[i]);
            }

            /*
             * Remove MaskRemover spans
             */

            removeMaskSpans(sp);

            /*
             * Add the ViewRefSpan.
             */

            sp.setSpan(new ViewRefSpan(v), 0, 0, Spannable.SPAN_POINT_POINT);
        }

        return new MaskedCharSequence(source);
    }

    @Override
    public final void onFocusChanged(View view, CharSequence sourceText,
                                     boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus hides any revealed character at once instead of waiting for the timer.
        if (!focused && sourceText instanceof Spannable) {
            Spannable sp = (Spannable) sourceText;

            removeMaskSpans(sp);
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!(s instanceof Spannable)) {
            return;
        }

        Spannable sp = (Spannable) s;
        ViewRefSpan[] tspans = null;

        // The ViewRefSpan exists only on text that went through getTransformation; without it, or
        // once its view has been collected, the change is ignored.
        tspans = sp.getSpans(0, s.length(), ViewRefSpan.class);

        if (tspans.length == 0)
            return;

        View v = null;

        for (int i = 0; v == null && i < tspans.length; i++)
            v = tspans[i].get();

        if (v == null)
            return;

        // Any insertion clears earlier reveals, and only a one-character insertion gets a new one.
        // Pasting "ab" therefore shows nothing, and a pure deletion (count 0) leaves the current
        // reveal as it is.
        if (count > 0) {
            removeMaskSpans(sp);

            // The exclusive-exclusive span covers only [start, start+1) and does not grow when
            // text is typed at either edge.
            if (count == 1) {
                sp.setSpan(new MaskRemover(sp, this),
                        start, start + count,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
