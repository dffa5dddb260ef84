/*
 * Builds a bare activity holding an EditText and attaches the secure keyboard to it through
 * KeyboardAttacher. It then drives the keyboard as a user would: focus and click the field, idle
 * the main looper so the keyboard dialog appears, and press keys found by their label. One test
 * adds a password field and checks that keys reach only the field that showed the keyboard, with
 * password digits stored as code-table substitutes. The other covers multi-digit keys, clearing,
 * hiding and showing again.
 */
package com.ralvilix.softkeyboard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvilix.softkeyboard.input.CodeTableUtil;
import com.ralvilix.softkeyboard.input.StockKeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The secure keyboard shown for a field: keys typed on it reach the field, passwords through the code table. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardAttacherTest {
    private Activity activity;
    private EditText field;
    private KeyboardAttacher attacher;

    /** Touches a field as a user does and returns the keyboard it shows. */
    private static StockKeyboardView show(EditText field) {
        field.requestFocus();
        field.performClick();
        // The dialog appears only after queued main-thread work runs; idling first makes it the
        // latest dialog.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (StockKeyboardView) dialog.findViewById(SoftKeyboardResources.ViewIds.keyboard);
    }

    /**
     * Resets activity, field and attacher for each test; with a null table no hint is set.
     */
    private StockKeyboardView show(KeyboardType type, String table) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        field = new EditText(activity);
        root.addView(field);
        activity.setContentView(root);
        attacher = new KeyboardAttacher(activity);
        attacher.attach(activity, field, type, null, null, true);
        if (table != null) {
            attacher.setHint(table, field);
        }
        return show(field);
    }

    private static void press(StockKeyboardView view, String label) {
        // Fails the test when no key shows the label, rather than silently typing nothing.
        if (!cn.com.ralvilix.trade.TradeSessionRule.press(view, label))
            throw new AssertionError("no key " + label);
    }

    @Test
    public void eachFieldTypedInARowGetsItsOwnKeysThePasswordThroughTheCodeTable() throws Exception {
        String table = CodeTableUtil.genCodeTable(CodeTableUtil.generateSeedTable());
        StockKeyboardView view = show(KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null);
        EditText password = new EditText(activity);
        ((LinearLayout) field.getParent()).addView(password);
        attacher.attach(activity, password, KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER, field, null, false);
        attacher.setHint(table, password);
        // Typed while the number keyboard shown for field is up, so these go to field only.
        press(view, "1");
        press(view, "0");
        // Showing the keyboard for password switches input to that field and its password layout.
        view = show(password);
        for (String digit : new String[] {"1", "2", "3", "4"}) {
            press(view, digit);
        }
        // The expected text is built with parseCode from the same random table, so the test holds
        // for any generated table.
        StringBuilder expected = new StringBuilder();
        for (char c : "1234".toCharArray()) {
            expected.append(CodeTableUtil.parseCode(c, table));
        }
        assertEquals("10", field.getText().toString());
        assertEquals(expected.toString(), password.getText().toString());
    }

    @Test
    public void stockCodeKeyboardTypesDigitsAndPrefixesAndClearsAndComesBackAfterHiding() throws Exception {
        StockKeyboardView view = show(KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM, null);
        // One key labelled "600" enters three digits at once.
        press(view, "600");
        press(view, "5");
        assertEquals("6005", field.getText().toString());
        press(view, "清空");
        assertEquals("", field.getText().toString());
        // 隐藏, then a tap on the field, still focused, shows the keyboard again
        press(view, "隐藏");
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        // The field kept focus, so only the click in show brings the dialog back.
        view = show(field);
        assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
        press(view, "7");
        assertEquals("7", field.getText().toString());
    }
}
