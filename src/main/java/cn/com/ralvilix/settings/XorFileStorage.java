/*
 * Wraps FileStorage's write and read so that files hold bytes XORed with a one-byte key, while
 * callers pass in and get back the plain bytes.
 */
package cn.com.ralvilix.settings;

import android.content.Context;

final class XorFileStorage extends FileStorage {
    private final byte key;

    XorFileStorage(Context context, byte key) {
        super(context);
        this.key = key;
    }

    @Override
    public final void writeFile(String name, byte[] data) {
        int i = 0;
        // XORs the caller's array in place rather than a copy. Null goes straight to FileStorage,
        // which deletes the file.
        if (data != null) {
            for (int i2 = 0; i2 < data.length; i2++) {
                data[i2] = (byte) (data[i2] ^ this.key);
            }
        }
        super.writeFile(name, data);
        // Restore the caller's buffer after writing the scrambled bytes
        if (data != null) {
            while (i < data.length) {
                data[i] = (byte) (data[i] ^ this.key);
                i++;
            }
        }
    }

    @Override
    public final byte[] readFile(String name) {
        // Null from FileStorage, for a missing or unreadable file, passes through unchanged.
        byte[] data = super.readFile(name);
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (data[i] ^ this.key);
            }
        }
        return data;
    }
}
