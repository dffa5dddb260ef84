/*
 * Drives a soft keyboard as an input method: onStartInput picks the current keyboard from a
 * KeyboardSet and relabels its enter key, and onStartInputView inflates a fresh keyboard view for
 * that keyboard and styles the title bar. Key presses arrive through the KeyboardView listener
 * callbacks, where onKey routes each code to direct commits, deletion, shift toggling, layout
 * switching, hiding, field navigation, field clearing or character entry. Text reaches the editor
 * through the current InputConnection, and composingText is committed before other text or on
 * close. onStartInput must run before a layout switch, because that path reads the stored
 * editorInfo.
 */
package com.ralvilix.softkeyboard.input;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.ralvilix.softkeyboard.KeyboardType;
import com.ralvilix.softkeyboard.SoftKeyboardResources.LayoutIds;
import com.ralvilix.softkeyboard.SoftKeyboardResources.StringIds;

import java.util.Arrays;
import java.util.List;

public final class StockKeyboardIme extends BaseInputMethod implements KeyboardView.OnKeyboardActionListener {

    /**
     * Holds the keyboards and the shared keyboardType, which decides both which keyboard is
     * current and which view layout is inflated.
     */
    public KeyboardSet keyboards = null;
    /**
     * Composing buffer; commitComposing and deleteChar empty it, and it is flushed before other
     * text is committed.
     */
    private StringBuilder composingText = new StringBuilder();
    public StockKeyboardView keyboardView;

    private CompletionInfo[] completions;
    private boolean completionsActive;

    /**
     * When non-empty, handleCharacter passes each typed character through CodeTableUtil.parseCode
     * with this table before committing it.
     */
    public String codeTable;
    /**
     * Characters found here are committed or sent as key events before any special-key handling in
     * onKey.
     */
    private String directChars;

    /**
     * Saved in onStartInput; the layout switch reads its imeOptions to relabel the enter key of
     * the new keyboard.
     */
    private EditorInfo editorInfo;
    private boolean inputStarted;

    /**
     * Receives next-key presses and is handed to the title bar as its click listener. It must be
     * set before the next key is used on an EditText target.
     */
    public FieldNavigator fieldNavigator;

    /**
     * updateTitleBar applies nextEnabled to the next button and clearEnabled to the previous
     * button.
     */
    public boolean nextEnabled = false;
    public boolean clearEnabled = false;
    public boolean showTitle = true;

    public StockKeyboardIme(Context context, int allowedTypesMask) {
        super(context);
        keyboards = new KeyboardSet(context, allowedTypesMask);
    }

    @Override
    public final View onCreateInputView() {
        createKeyboardView();
        return keyboardView;
    }

    /**
     * selectKeyboard must run before the enter label update, because the label is set on whichever
     * keyboard it makes current.
     */
    @Override
    public final void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        editorInfo = attribute;

        // Reset our state. We want to do this even if restarting, because
        // the underlying state of the text editor could have changed in any way.
        composingText.setLength(0);
        inputStarted = false;
        completionsActive = false;
        completions = null;
        keyboards.selectKeyboard();
        keyboards.currentKeyboard.updateEnterKeyLabel(keyboards.mContext.getResources(), editorInfo.imeOptions);
    }

    @Override
    public final void onFinishInput() {
        super.onFinishInput();
        // Clear current composing text.
        composingText.setLength(0);
    }

    /**
     * The listener is set and the view measured before the keyboard is attached. updateTitleBar
     * then reads the password and default styles from this new view, and closing() dismisses any
     * popups left on it.
     */
    @Override
    public final void onStartInputView(EditorInfo attribute, boolean restarting) {
        super.onStartInputView(attribute, restarting);

        // A fresh view is inflated on every start, so its layout (character or number) matches
        // keyboards.keyboardType.
        createKeyboardView();
        setInputView(keyboardView);
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        keyboardView.setKeyboard(keyboards.currentKeyboard);
        updateTitleBar();
        keyboardView.closing();
    }

    /**
     * Does nothing on an empty buffer; clearing it after the commit keeps the same text from being
     * committed twice.
     */
    private void commitComposing(InputConnection ic) {
        if (composingText.length() > 0) {
            ic.commitText(composingText, composingText.length());
            composingText.setLength(0);
        }
    }

    /**
     * Sends a down event and then an up event, so the editor sees a full key press.
     */
    private void sendKey(int keyCode) {
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        getCurrentInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * With "ab" composing, the buffer becomes "a" and is shown again as composing text. With "a",
     * the buffer is emptied and an empty commit replaces the composing region. With nothing
     * composing, a DEL key event deletes in the editor itself.
     */
    private void deleteChar() {
        int length = composingText.length();
        if (length > 1) {
            composingText.delete(length - 1, length);
            getCurrentInputConnection().setComposingText(composingText, 1);
        } else if (length > 0) {
            composingText.setLength(0);
            getCurrentInputConnection().commitText("", 0);
        } else {
            sendKey(KeyEvent.KEYCODE_DEL);
        }
    }

    /**
     * Commits pending composing text before hiding, so it is not lost with the window.
     */
    private void closeKeyboard() {
        commitComposing(getCurrentInputConnection());
        hideWindow();
        keyboardView.closing();
    }

    /**
     * Acts only when a title view exists and the target is an EditText. A style value of -1 leaves
     * the current style in place, and the divider is hidden only for the password letter keyboard.
     */
    private void updateTitleBar() {
        if (titleView != null) {
            boolean isPassword = ((keyboards.keyboardType == KeyboardType.KEYBOARD_TYPE_PASSWORD_ABC) ||
                    (keyboards.keyboardType == KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER));

            if (targetView instanceof EditText) {
                if (isPassword) {
                    if (keyboardView.passwordStyle != -1) {
                        titleView.setStyle(keyboardView.passwordStyle);
                    }
                    if (keyboards.keyboardType == KeyboardType.KEYBOARD_TYPE_PASSWORD_ABC) {
                        titleView.setShowDivider(false);
                    }
                } else {
                    if (keyboardView.defaultStyle != -1) {
                        titleView.setStyle(keyboardView.defaultStyle);
                    }
                }
                if (titleView.previousButton != null) {
                    titleView.previousButton.setEnabled(clearEnabled);
                }
                if (titleView.nextButton != null) {
                    titleView.nextButton.setEnabled(nextEnabled);
                }
                // The navigator is stored on the title view before setClickListener is called with
                // the field.
                titleView.clickListener = fieldNavigator;
                titleView.setClickListener((EditText) targetView);
            }
        }
    }

    /**
     * The three letter types get the character layout; every other type, including the number,
     * stock-code number and password number types, gets the number layout. The view is inflated
     * with no parent.
     */
    private void createKeyboardView() {
        if (keyboards.keyboardType == KeyboardType.KEYBOARD_TYPE_PASSWORD_ABC ||
                keyboards.keyboardType == KeyboardType.KEYBOARD_TYPE_STOCKCODE_ABC ||
                keyboards.keyboardType == KeyboardType.KEYBOARD_TYPE_ABC) {
            keyboardView = (StockKeyboardView) inflater.inflate(LayoutIds.keyboardview_character, null);
        } else {
            keyboardView = (StockKeyboardView) inflater.inflate(LayoutIds.keyboardview_number, null);
        }
        keyboardView.setOnKeyboardActionListener(this);
    }

    /**
     * Nothing is committed without an input connection. Uppercasing applies only while the input
     * view is shown and the view's keyboard reports shifted; a non-empty codeTable then maps the
     * character before it is committed.
     */
    private void handleCharacter(int primaryCode) {
        if (getCurrentInputConnection() != null) {
            if (isInputViewShown()) {
                if (keyboardView.keyboard != null && keyboardView.keyboard.isShifted()) {
                    primaryCode = Character.toUpperCase(primaryCode);
                }
            }
            if (codeTable != null && codeTable.length() > 0) {
                char convertedKey = CodeTableUtil.parseCode((char) primaryCode, codeTable);
                getCurrentInputConnection().commitText(String.valueOf(convertedKey), 1);
            } else {
                getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
            }
        }
    }

    /**
     * Branch order matters: direct characters are checked first, then delete, shift, layout
     * switch, cancel, next and clear, and last the code-to-label table and plain characters. Codes
     * for the switch, next and clear keys are compared as decimal strings against string
     * resources.
     */
    @Override
    public final void onKey(int primaryCode, int[] keyCodes) {
        if (directChars != null && directChars.contains(String.valueOf((char) primaryCode))) {
            /*
            * 直接上屏的字符：回车和数字发送对应键码，其余字符直接提交
            * */

            if (composingText.length() > 0) {
                commitComposing(getCurrentInputConnection());
            }
            switch (primaryCode) {
                case '\n':
                    sendKey(KeyEvent.KEYCODE_ENTER);
                    break;
                default:
                    // Digits become key events: '7' is 55, so 55 - 48 + KEYCODE_0 gives KEYCODE_7.
                    if (primaryCode >= '0' && primaryCode <= '9') {
                        // Numeric keys
                        sendKey(primaryCode - '0' + KeyEvent.KEYCODE_0);
                    } else {
                        getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
                    }
                    break;
            }
        } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
            // 删除键
            deleteChar();
        } else if (primaryCode == Keyboard.KEYCODE_SHIFT && keyboardView != null) {
            /*
            * 如果输入的是SHIFT键，将当前按键布局的大小写状态进行切换
            * */

            List<Keyboard.Key> keys = keyboards.currentKeyboard.getKeys();
            // Shift rewrites the keys in place: letter labels change case and codes move by 32, so
            // 'a' (97) becomes 'A' (65) and back again. setKeyboard afterwards redraws the changed
            // keys.
            if (keyboards.currentKeyboard.shifted) {
                keyboards.currentKeyboard.shifted = false;
                for (Keyboard.Key key : keys) {
                    if (key.label != null && KeyboardSet.isLetterKey(key.label.toString())) {
                        key.label = key.label.toString().toLowerCase();
                        key.codes[0] = key.codes[0] + 32;
                    }
                }
            } else {
                keyboards.currentKeyboard.shifted = true;
                for (Keyboard.Key key : keys) {
                    if (key.label != null && KeyboardSet.isLetterKey(key.label.toString())) {
                        key.label = key.label.toString().toUpperCase();
                        key.codes[0] = key.codes[0] - 32;
                    }
                }
            }
            keyboardView.setKeyboard(keyboards.currentKeyboard);
        } else if (String.valueOf(primaryCode).equals(context.getResources().getString(StringIds.keyboard_code_switch))
                && keyboardView != null) {
            /*
            * 如果按下按键是切换键，[切换键] 是用来切换数字/字母键盘布局的
            *  */

            StockKeyboard keyboard = (StockKeyboard) keyboardView.getKeyboard();
            // Each known keyboard flips to its partner: stock-code number and letters, password
            // number and letters, plain number and letters. An unknown keyboard leaves
            // keyboardType unchanged and previousType null.
            KeyboardType previousType;
            if (keyboard == keyboards.stockCodeNumKeyboard) {
                previousType = KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM;
                keyboards.keyboardType = KeyboardType.KEYBOARD_TYPE_STOCKCODE_ABC;
            } else if (keyboard == keyboards.stockCodeAbcKeyboard) {
                previousType = KeyboardType.KEYBOARD_TYPE_STOCKCODE_ABC;
                keyboards.keyboardType = KeyboardType.KEYBOARD_TYPE_STOCKCODE_NUM;
            } else if (keyboard == keyboards.passwordNumberKeyboard) {
                previousType = KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER;
                keyboards.keyboardType = KeyboardType.KEYBOARD_TYPE_PASSWORD_ABC;
            } else if (keyboard == keyboards.passwordAbcKeyboard) {
                previousType = KeyboardType.KEYBOARD_TYPE_PASSWORD_ABC;
                keyboards.keyboardType = KeyboardType.KEYBOARD_TYPE_PASSWORD_NUMBER;
            } else if (keyboard == keyboards.numberKeyboard) {
                previousType = KeyboardType.KEYBOARD_TYPE_NUMBER;
                keyboards.keyboardType = KeyboardType.KEYBOARD_TYPE_ABC;
            } else if (keyboard == keyboards.abcKeyboard) {
                previousType = KeyboardType.KEYBOARD_TYPE_ABC;
                keyboards.keyboardType = KeyboardType.KEYBOARD_TYPE_NUMBER;
            } else {
                previousType = null;
            }
            // reset() rebuilds keyboards.currentKeyboard from the new currentType. The type being left is
            // then recorded on the new keyboard.
            keyboards.selectKeyboard();
            if (previousType != null) {
                keyboards.currentKeyboard.keyboardType = previousType;
            }
            // Reuses the imeOptions stored by onStartInput, so the new keyboard's enter key
            // matches the editor.
            keyboards.currentKeyboard.updateEnterKeyLabel(keyboards.mContext.getResources(), editorInfo.imeOptions);
            // A new view is inflated because the number and letter layouts differ. It is set as
            // the input view before the keyboard is attached and the title bar is restyled from
            // it.
            createKeyboardView();
            setInputView(keyboardView);
            keyboardView.setKeyboard(keyboards.currentKeyboard);
            updateTitleBar();

        } else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
            /*
            * 隐藏键盘
            * */

            closeKeyboard();
        } else if (String.valueOf(primaryCode).equals(context.getResources().getString(StringIds.keyboard_code_next))) {
            // The next key is ignored unless the target is an EditText.
            if (targetView instanceof EditText) {
                fieldNavigator.next((EditText) targetView);
            }
        } else if (String.valueOf(primaryCode).equals(context.getResources().getString(StringIds.keyboard_code_clear))) {
            /*
            * 清除输入字段
            * */

            if (targetView instanceof EditText) {
                ((EditText) targetView).setText("");
            }
        } else {
            /*
            * 将按键码转换为对应label标签
            * */
            String code = String.valueOf(primaryCode);
            // Multi-character keys: the first resource code that equals the pressed code supplies
            // the text to commit, and an unmatched code falls through to handleCharacter.
            String mappedCode = null;
            if (code.equals(context.getResources().getString(StringIds.keyboard_code_600))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_600);
            } else if (code.equals(context.getResources().getString(StringIds.keyboard_code_300))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_300);
            } else if (code.equals(context.getResources().getString(StringIds.keyboard_code_000))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_000);
            } else if (code.equals(context.getResources().getString(StringIds.keyboard_code_00))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_00);
            } else if (code.equals(context.getResources().getString(StringIds.keyboard_code_002))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_002);
            } else if (code.equals(context.getResources().getString(StringIds.keyboard_code_601))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_601);
            } else if (code.equals(context.getResources().getString(StringIds.keyboard_code_null))) {
                mappedCode = context.getResources().getString(StringIds.keyboard_label_null);
            }
            if (null != mappedCode) {
                getCurrentInputConnection().commitText(mappedCode, 1);
            } else {
                handleCharacter(primaryCode);
            }
        }
    }

    /**
     * Ignored without an input connection. The batch groups the composing flush and the new text
     * into one editor update, and a cursor position of 0 leaves the cursor before the inserted
     * text.
     */
    @Override
    public final void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        if (composingText.length() > 0) {
            commitComposing(ic);
        }
        ic.commitText(text, 0);
        ic.endBatchEdit();
    }

    @Override
    public final void swipeLeft() {
        deleteChar();
    }

    /**
     * Acts only while completions are active; the first completion is preferred over committing
     * composing text.
     */
    @Override
    public final void swipeRight() {
        if (completionsActive) {
            if (completionsActive && completions != null && completions.length > 0) {
                // If we have completions, pick the first one.
                final CompletionInfo completion = completions[0];
                getCurrentInputConnection().commitCompletion(completion);
            } else if (composingText.length() > 0) {
                // Commit current composing text.
                commitComposing(getCurrentInputConnection());
            }
        }
    }

    @Override
    public final void swipeDown() {
        closeKeyboard();
    }

    @Override
    public final void swipeUp() {
    }

    /**
     * The codes compared here are read from resources on every press and matched as decimal
     * strings; key preview is switched off as each press begins.
     */
    @Override
    public final void onPress(int primaryCode) {
        String disabledKeys[] = new String[]{
                context.getResources().getString(StringIds.keyboard_code_next),
                context.getResources().getString(StringIds.keyboard_code_del),
                context.getResources().getString(StringIds.keyboard_code_hide),
                context.getResources().getString(StringIds.keyboard_code_clear),
                context.getResources().getString(StringIds.keyboard_code_null),
                "-1",
                context.getResources().getString(StringIds.keyboard_code_switch)
        };

        if (primaryCode == Keyboard.KEYCODE_DELETE || Arrays.asList(disabledKeys).contains(String.valueOf(primaryCode))) {
            keyboardView.setPreviewEnabled(false);
        } else {
            keyboardView.setPreviewEnabled(false);
        }
    }

    @Override
    public final void onRelease(int primaryCode) {
    }

    /**
     * Field navigation callbacks: onKey calls next for the next key, and the title view receives
     * the navigator as its click listener.
     */
    public interface FieldNavigator {
        void next(EditText field);

        void previous(EditText field);

        void done(EditText field);
    }
}
