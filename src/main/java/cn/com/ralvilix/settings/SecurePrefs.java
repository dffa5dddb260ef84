/*
 * Stores strings in SharedPreferences after XORing each byte with a one-byte key and Base64
 * encoding the result, and reverses both steps on read. LocalStorage creates it in init with the
 * key it keeps in preferences, and values round-trip only when putString and getString use the
 * same key.
 */
package cn.com.ralvilix.settings;

import android.content.SharedPreferences;
import android.util.Base64;

final class SecurePrefs {
    private final SharedPreferences prefs;
    /**
     * Applying the same XOR twice gives back the original byte: 0x41 ^ 0x35 is 0x74, and 0x74 ^
     * 0x35 is 0x41 again.
     */
    private final byte key;

    SecurePrefs(SharedPreferences sharedPreferences, byte key) {
        // 将第一个参数接收的数据赋值给对应的SharedPreferences属性
        prefs = sharedPreferences;
        // 将第二个参数接收的密钥赋值给对应的字节变量
        this.key = key;
    }

    //获取字符串方法
    public final String getString(String name) {
        // 拿到一个以密钥值进行异或加密的二进制编码字串
        byte[] bytes;
        // A missing name gives null.
        String encoded = prefs.getString(name, null);
        String value = null;
        if (encoded != null) {
            try {
                // Decoding failures are swallowed, so a stored value that is not valid Base64
                // reads as null.
                bytes = Base64.decode(encoded, Base64.NO_WRAP);
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) (bytes[i] ^ key);
                }
                // Uses the platform default charset, as putString does, so the bytes decode the
                // same way they were encoded.
                value = new String(bytes);
            } catch (Exception e) {
            }
        }
        return value;
    }

    public final void putString(String name, String value) {
        if (value != null) {
                byte[] bytes = value.getBytes();
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] ^= key;
                }
                value = Base64.encodeToString(bytes, Base64.NO_WRAP);
            SharedPreferences.Editor editor = prefs.edit();
            // 将加密后的二进制数据编码字串存入对应键值
            editor.putString(name, value);
            // apply writes to disk in the background, while reads see the new value at once.
            editor.apply();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            // A null value removes the name instead of storing anything.
            editor.remove(name);
            editor.apply();
        }
    }
}
