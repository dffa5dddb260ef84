/*
 * Shows any text upper-cased using the locale read once from the context's configuration when the
 * object is built; null text stays null, and focus changes are ignored.
 */
package android.support.v7.f;

import android.content.Context;
import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.Locale;

public final class a implements TransformationMethod {
    private Locale mLocale;

    public a(Context context) {
        this.mLocale = context.getResources().getConfiguration().locale;
    }

    public final CharSequence getTransformation(CharSequence charSequence, View view) {
        return charSequence != null ? charSequence.toString().toUpperCase(this.mLocale) : null;
    }

    public final void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
    }
}
