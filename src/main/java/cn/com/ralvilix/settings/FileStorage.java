/*
 * Reads and writes whole byte arrays as private files in the app's internal files directory, under
 * names the caller supplies. Writing null deletes the file. Read failures come back as null rather
 * than as exceptions, so callers treat null as nothing stored. XorFileStorage extends this class
 * and transforms the bytes around both methods.
 */
package cn.com.ralvilix.settings;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {
    /**
     * Supplies the files directory and the file streams for every call.
     */
    private Context context;

    public FileStorage(Context context) {
        this.context = context;
    }

    /**
     * MODE_PRIVATE replaces any earlier content of the file rather than appending to it. An
     * IOException is logged and swallowed, so the caller cannot tell that the write failed. Any
     * other throwable is rethrown after the stream is closed.
     */
    public void writeFile(String name, byte[] data) {
        if (data == null) {
            // Deleting a file that does not exist just returns false, which is ignored here.
            new File(this.context.getFilesDir(), name).delete();
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = this.context.openFileOutput(name, Context.MODE_PRIVATE);
            fileOutputStream.write(data);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
            Log.w("FileStorage", e);
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (Throwable th) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            throw th;
        }
    }

    /**
     * Returns the whole file content, an empty array for an empty file, or null when the file
     * cannot be opened or a read fails. The file is copied in 1024-byte chunks: a 2500-byte file
     * is read as 1024, 1024 and 452 bytes before read returns -1.
     */
    public byte[] readFile(String name) {
        byte[] data = null;
        FileInputStream openFileInput;
        try {
            openFileInput = this.context.openFileInput(name);
            try {
                byte[] buffer = new byte[1024];
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                while (true) {
                    int read = openFileInput.read(buffer);
                    if (read != -1) {
                        byteArrayOutputStream.write(buffer, 0, read);
                    } else {
                        byteArrayOutputStream.close();
                        data = byteArrayOutputStream.toByteArray();
                        if (openFileInput != null) {
                            try {
                                openFileInput.close();
                            } catch (IOException e) {
                            }
                        }
                        return data;
                    }
                }
            } catch (IOException e) {
                if (openFileInput != null) {
                    try {
                        openFileInput.close();
                    } catch (IOException ignored) {
                    }
                }
                // data is still null here, so a failed read never returns partial content.
                return data;
            } catch (Throwable th) {
                if (openFileInput != null) {
                    try {
                        openFileInput.close();
                    } catch (IOException e) {
                    }
                }
                throw th;
            }
        } catch (IOException e) {
            // Reached when openFileInput fails, for example because no file with this name exists.
            return data;
        }
    }
}
