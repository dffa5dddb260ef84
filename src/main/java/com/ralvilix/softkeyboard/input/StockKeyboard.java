/*
 * Loads a keyboard layout from XML, building each key as a StockKey that also reads a
 * background-type attribute, and remembers the enter and space keys as they are created. The input
 * method later calls updateEnterKeyLabel to relabel the remembered enter key from the editor's
 * action options, and flips the public shifted flag itself.
 */
package com.ralvilix.softkeyboard.input;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.inputmethodservice.Keyboard;
import android.util.Xml;
import android.view.inputmethod.EditorInfo;

import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.SoftKeyboardResources.StringIds;
import com.ralvilix.softkeyboard.SoftKeyboardResources.StyleableIds;

public final class StockKeyboard extends Keyboard {

    /**
     * 扩展的Key对象，主要用来定义扩展的属性
     */
    static final class StockKey extends Keyboard.Key {
        /**
         * 键盘背景类型
         */
        public int backgroundType;

        /**
         * Reads keyBackgroundType from the same XML attributes the base Key consumed; -1 means the
         * attribute is absent.
         */
        public StockKey(Resources res, Keyboard.Row parent, int x, int y, XmlResourceParser parser) {
            super(res, parent, x, y, parser);

            TypedArray a = res.obtainAttributes(Xml.asAttributeSet(parser), StyleableIds.common_keyboard_key);
            backgroundType = a.getInt(StyleableIds.common_keyboard_key_keyBackgroundType, -1);
            a.recycle();
        }

        /**
         * For a cancel key the touch y is tested 10 pixels higher, which moves its hit area down:
         * for a key away from the keyboard edges at y 100 with height 50, a touch at 155 is tested
         * as 145 and counts, while one at 105 is tested as 95 and misses.
         */
        @Override
        public final boolean isInside(int x, int y) {
            return super.isInside(x, codes[0] == KEYCODE_CANCEL ? y - 10 : y);
        }
    }

    private Key enterKey;
    private Key spaceKey;
    KeyboardType keyboardType;

    public boolean shifted = false; // 是否处于SHIFT状态

    /**
     * A width of zero or less falls back to the display width; the height is always the display
     * height.
     */
    public StockKeyboard(Context ctx, int xml, int width) {
        super(
                ctx,
                xml,
                0,
                // 默认宽度为设备宽度
                width > 0 ? width : ctx.getResources().getDisplayMetrics().widthPixels,
                // 高度为设备高度
                ctx.getResources().getDisplayMetrics().heightPixels);

        //初始化状态
        shifted = false;
    }

    /**
     * Key codes are matched as decimal strings against the next-key code resource, and if several
     * keys match, the last one created wins. Code 32 (space) is remembered as spaceKey.
     */
    @Override
    protected final Key createKeyFromXml(Resources res, Row parent, int x, int y,
            XmlResourceParser parser) {
        Key key = new StockKey(res, parent, x, y, parser);

        String keyCode = String.valueOf(key.codes[0]);
        String nextKeyCode = res.getString(StringIds.keyboard_code_next);
        if (keyCode.equals(nextKeyCode)) {
            enterKey = key;
        } else if (key.codes[0] == ' ') {
            spaceKey = key;
        }

        return key;
    }

    /**
     * This looks at the ime options given by the current editor, to set the appropriate label on
     * the keyboard's enter key (if it has one).
     */
    final void updateEnterKeyLabel(Resources res, int imeOptions) {
        // IME_FLAG_NO_ENTER_ACTION stays in the mask, so when that flag is set no action case
        // matches and the default go label is used. A keyboard with no remembered enter key is
        // left untouched.
        if (enterKey != null) {
            // Retrieve the appropriate label for the options we have.
            switch (imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
                case EditorInfo.IME_ACTION_GO:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(StringIds.keyboard_label_go);
                    return;
                case EditorInfo.IME_ACTION_NEXT:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(StringIds.keyboard_label_next);
                    return;
                case EditorInfo.IME_ACTION_SEND:
                    enterKey.iconPreview = null;
                    enterKey.icon = null;
                    enterKey.label = res.getText(StringIds.keyboard_label_send);
                    return;
                default:
                    enterKey.icon = null;
                    enterKey.label = res.getText(StringIds.keyboard_label_go);
                    return;
            }
        }
    }

}
