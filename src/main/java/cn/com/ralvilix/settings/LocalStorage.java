/*
 * Stores the app's settings and cached objects in one of three back ends, chosen by each key's
 * type: 1 for preferences through SecurePrefs, 2 for plain private files, 3 for XORed files
 * through XorFileStorage. Objects pass through pooled Kryo instances with an optional leading
 * header string; raw bytes are stored as they are, and strings as UTF-8. init must run first to
 * fix the XOR key and build the back ends. whenReady then opens the database in the background,
 * after which the lazily built table helpers can be fetched. Key names are Base64 encoded before
 * being used as preference keys or file names.
 */
package cn.com.ralvilix.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.pool.KryoPool;

import java.nio.charset.Charset;

public final class LocalStorage {
    /**
     * Runs at once on the caller's thread if the database is already open; otherwise it runs on
     * the main thread after the background open.
     */
    public static interface DatabaseReadyCallback {
        void onReady();
    }

    private static boolean initialized = false;
    private static SecurePrefs prefsStorage;
    private static FileStorage fileStorage;
    private static FileStorage xorFileStorage;
    private static GalaxyDbHelper dbHelper;
    /**
     * Null until a background open started by whenReady completes.
     */
    private static SQLiteDatabase database;
    private static MessageDao messageDao;
    private static BusinessMessageTable businessDao;
    private static ActlogDao actlogDao;
    private static PortfolioTable portfolioDao;
    private static PovTable povDao;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Shared by saveData and loadData; both release every Kryo they borrow, on success and on
     * failure.
     */
    private static KryoPool serializerPool;

    static {
        serializerPool = new KryoPool.Builder(new CacheConfigProvider()).build();
    }

    public static void init(Context context) {
        byte xorKey = 53;
        initialized = true;
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = "SV";
        // The XOR key is derived from the device serial once and then kept in preferences
        if (defaultSharedPreferences.contains(prefKey)) {
            // The key is stored as 0 to 255, and the byte cast restores the original signed byte:
            // a key of -1 is saved as 255 and read back as (byte) 255, which is -1.
            xorKey = (byte) defaultSharedPreferences.getInt("SV", xorKey);
        } else {
            String serial = Build.SERIAL;
            if (serial != null) {
                if (serial.length() > 0) {
                    // The cast keeps only the low 8 bits of the serial's hash.
                    xorKey = (byte) serial.hashCode();
                }
            }
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            // Saved at once, so later launches reuse this key even if the serial changes, which
            // keeps earlier XORed data readable.
            edit.putInt(prefKey, xorKey & 255);
            edit.apply();
        }
        prefsStorage = new SecurePrefs(defaultSharedPreferences, xorKey);
        fileStorage = new FileStorage(context);
        xorFileStorage = new XorFileStorage(context, xorKey);
        dbHelper = new GalaxyDbHelper(context);
    }

    /**
     * Returns null when nothing is stored, when header is given but the stored leading string
     * differs, or when reading throws. The registry always returns to the pool.
     */
    public static <T> T loadData(PrefKeys.ListPrefKey key, String header, Class<T> type) {
        T t = null;
        byte[] data = readBytes(key);
        // Null or empty stored bytes mean nothing was saved, and the method returns null without
        // borrowing a Kryo.
        if (!(data == null || data.length == 0)) {
            Input input = new Input(data);
            Kryo registry = serializerPool.borrow();
            try {
                // The leading string is the one saveData wrote. Saving and loading must agree on
                // passing a header, or the first field is misread.
                if (header != null && !header.equals(input.readString())) {
                    return t;
                }
                // The stored bytes must have been written by saveData for a class registered in
                // the same way in CacheConfigProvider.
                return registry.readObject(input, type);
            } catch (Exception e) {
                Log.w("StorageFactory", "loadData Error", e);
            } finally {
                input.close();
                serializerPool.release(registry);
            }
        }
        return t;
    }

    /**
     * Type 1 reads through SecurePrefs without the extra Base64 layer that readBytes applies. A
     * type 1 entry written with saveBytes therefore cannot be read with loadString, and the
     * reverse also fails. Unknown types return null.
     */
    public static String loadString(PrefKeys.ValuePrefKey key) {
        switch (key.type) {
            case 1:
                return prefsStorage.getString(keyOf(key));
            case 2:
                byte[] data = fileStorage.readFile(keyOf(key));
                if (data != null) {
                    return new String(data, UTF8);
                }
                return null;
            case 3:
                data = xorFileStorage.readFile(keyOf(key));
                if (data != null) {
                    return new String(data, UTF8);
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * The legacy table keys rows by the Base64 of the record name and keeps the value in its
     * second column. A missing row writes null, which clears the new key.
     */
    private static void migrateRecord(DatabaseHolder databaseHolder, String recordName, PrefKeys key) {
        byte[] data = null;
        Cursor query = databaseHolder.database.query("kvtable", null, "record_name=?", new String[]{Base64.encodeToString(recordName.getBytes(UTF8), Base64.NO_WRAP)}, null, null, null);
        if (query != null) {
            if (query.moveToFirst()) {
                data = query.getBlob(1);
            }
            query.close();
        }
        writeBytes(key, data);
    }

    /**
     * Requires init to have run, because dbHelper is built there. When the database is not yet
     * open, getWritableDatabase runs on the shared thread pool; it can create or upgrade the
     * schema. Its result is stored in database before the callback runs on the main thread.
     */
    public static void whenReady(final DatabaseReadyCallback callback) {
        if (database != null) {
            callback.onReady();
        } else {
            new AsyncTask() {
                @Override
                protected final Object doInBackground(Object[] params) {
                    return dbHelper.getWritableDatabase();
                }

                @Override
                protected final void onPostExecute(Object object) {
                    database = (SQLiteDatabase) object;
                    callback.onReady();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public static void saveBytes(PrefKeys.PlainPrefKey key, byte[] data) {
        writeBytes(key, data);
    }

    /**
     * A null value removes the entry. Otherwise the header, when one is given, is written first
     * and the object after it.
     */
    public static void saveData(PrefKeys.ListPrefKey key, String header, Object value) {
        if (value == null) {
            writeBytes(key, null);
            return;
        }
        Kryo registry = serializerPool.borrow();
        // Starts at 1024 bytes and, with -1 as the maximum, grows as far as the object needs.
        Output output = new Output(1024, -1);
        try {
            if (header != null) {
                output.writeString(header);
            }
            // After a serialisation error, nothing is saved and the previous value is kept.
            registry.writeObject(output, value);
        } catch (Exception e) {
            Log.w("StorageFactory", "saveData Error", e);
            output.close();
            serializerPool.release(registry);
            return;
        }
        output.close();
        serializerPool.release(registry);
        writeBytes(key, output.toBytes());
    }

    /**
     * A null value clears the entry through writeBytes, whatever the back end. For type 1,
     * SecurePrefs XORs and Base64-encodes the string once; types 2 and 3 store its UTF-8 bytes.
     */
    public static void saveString(PrefKeys.ValuePrefKey key, String value) {
        if (value == null) {
            writeBytes(key, null);
        }  else {
            switch (key.type) {
            case 1:
                prefsStorage.putString(keyOf(key), value);
                return;
            case 2:
                fileStorage.writeFile(keyOf(key), value.getBytes(UTF8));
                return;
            case 3:
                xorFileStorage.writeFile(keyOf(key), value.getBytes(UTF8));
                return;
            default:
                return;
        }
        }
    }

    /**
     * Null data removes the entry: type 1 drops the preference, and types 2 and 3 delete the file.
     * Unknown types do nothing.
     */
    private static void writeBytes(PrefKeys key, byte[] data) {
        String keyOf;
        if (data == null) {
            switch (key.getType()) {
                case 1:
                    prefsStorage.putString(keyOf(key), null);
                    return;
                case 2:
                    fileStorage.writeFile(keyOf(key), null);
                    return;
                case 3:
                    xorFileStorage.writeFile(keyOf(key), null);
                    return;
                default:
                    return;
            }
        }
        switch (key.getType()) {
            case 1:
                keyOf = keyOf(key);
                // Preferences hold only strings, so the bytes are Base64 encoded here, then XORed
                // and encoded again by SecurePrefs.
                prefsStorage.putString(keyOf, Base64.encodeToString(data, Base64.NO_WRAP));
                return;
            case 2:
                fileStorage.writeFile(keyOf(key), data);
                return;
            case 3:
                xorFileStorage.writeFile(keyOf(key), data);
                return;
            default:
                return;
        }
    }

    public static byte[] loadBytes(PrefKeys.PlainPrefKey key) {
        return readBytes(key);
    }

    /**
     * Mirrors writeBytes. A type 1 value that is not valid Base64 is treated as absent and gives
     * null.
     */
    private static byte[] readBytes(PrefKeys key) {
        String keyOf;
        switch (key.getType()) {
            case 1:
                keyOf = keyOf(key);
                String encoded = prefsStorage.getString(keyOf);
                if (encoded != null)
                    try {
                        return Base64.decode(encoded, Base64.NO_WRAP);
                    } catch (IllegalArgumentException e) {
                    }
                return null;
            case 2:
                return fileStorage.readFile(keyOf(key));
            case 3:
                return xorFileStorage.readFile(keyOf(key));
            default:
                return null;
        }
    }

    /**
     * Every back end uses the same encoded name for one key name; for example, "ab" becomes
     * "YWI=".
     */
    private static String keyOf(PrefKeys key) {
        return Base64.encodeToString(key.getName().getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * Runs inside GalaxyDbHelper's upgrade from version 3 or earlier, on the database being
     * upgraded. It does not use the database field, which whenReady sets only after the open and
     * upgrade finish. Every record is copied before kvtable is dropped. The writes rely on init
     * having built the back ends, which holds because dbHelper exists only after init.
     */
    static void migrateLegacy(SQLiteDatabase database) {
        DatabaseHolder databaseHolder = new DatabaseHolder(database);
        migrateRecord(databaseHolder, "trade1", PrefKeys.tradeLockPref);
        migrateRecord(databaseHolder, "trade2", PrefKeys.tradePref);
        migrateRecord(databaseHolder, "trade_hksc", PrefKeys.tradeHkscPrefMarket);
        migrateRecord(databaseHolder, "stock1_default", PrefKeys.selectionPrefix.withSuffix("default"));
        database.execSQL("DROP TABLE kvtable");
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Each getter builds its helper once from the current database and keeps it. Call these only
     * after whenReady has delivered onReady, because a helper built earlier keeps a null database.
     */
    public static MessageDao getMessageDao() {
        if (messageDao == null) {
            messageDao = new MessageDao(database);
        }
        return messageDao;
    }

    public static BusinessMessageTable getBusinessDao() {
        if (businessDao == null) {
            businessDao = new BusinessMessageTable(database);
        }
        return businessDao;
    }

    public static ActlogDao getActlogDao() {
        if (actlogDao == null) {
            actlogDao = new ActlogDao(database);
        }
        return actlogDao;
    }

    public static PortfolioTable getPortfolioDao() {
        if (portfolioDao == null) {
            portfolioDao = new PortfolioTable(database);
        }
        return portfolioDao;
    }

    public static PovTable getPovDao() {
        if (povDao == null) {
            povDao = new PovTable(database);
        }
        return povDao;
    }
}
