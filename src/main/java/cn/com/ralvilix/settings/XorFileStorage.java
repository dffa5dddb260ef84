package cn.com.ralvilix.settings;

import android.content.Context;

/**
 * XORs every byte with one key on write and again on read. Applying the same XOR twice gives back
 * the original bytes.
 */
final class XorFileStorage extends FileStorage {
    private final byte key;

    XorFileStorage(Context context, byte b) {
        super(context);
        this.key = b;
    }

    /**
     * The caller's array holds scrambled bytes during the write, so no other thread may use it
     * meanwhile.
     */
    @Override
    public final void writeFile(String str, byte[] bArr) {
        int i = 0;
        if (bArr != null) {
            for (int i2 = 0; i2 < bArr.length; i2++) {
                bArr[i2] = (byte) (bArr[i2] ^ this.key);
            }
        }
        super.writeFile(str, bArr);
        // Restore the caller's buffer after writing the scrambled bytes
        if (bArr != null) {
            while (i < bArr.length) {
                bArr[i] = (byte) (bArr[i] ^ this.key);
                i++;
            }
        }
    }

    @Override
    public final byte[] readFile(String str) {
        byte[] readFile = super.readFile(str);
        if (readFile != null) {
            for (int i = 0; i < readFile.length; i++) {
                readFile[i] = (byte) (readFile[i] ^ this.key);
            }
        }
        return readFile;
    }
}
