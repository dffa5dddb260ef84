/*
 * Lists the keyboard layouts a field can ask for. showKeyboardFor copies the chosen value into the
 * keyboard before showing it.
 */
package com.ralvilix.softkeyboard;

public enum KeyboardType {
    KEYBOARD_TYPE_VOLUME,
    KEYBOARD_TYPE_PRICE,
    KEYBOARD_TYPE_STOCKCODE_ABC,   // 字母键盘
    KEYBOARD_TYPE_STOCKCODE_NUM,
    KEYBOARD_TYPE_STOCKCODE_PURENUM,
    KEYBOARD_TYPE_PURE_NUMBER,     // 纯数字键盘
    KEYBOARD_TYPE_PASSWORD_NUMBER, // 密码键盘
    KEYBOARD_TYPE_PASSWORD_ABC,    // 密码字母键盘
    KEYBOARD_TYPE_NUMBER,
    KEYBOARD_TYPE_ABC
}
