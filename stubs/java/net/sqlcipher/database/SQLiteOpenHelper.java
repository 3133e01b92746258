/* Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteOpenHelper): backed by
 * Android's android.database.sqlite.SQLiteOpenHelper. NO ENCRYPTION: the file is plain SQLite.
 * The password check is kept as SQLCipher has it: the password a file was made with is remembered
 * beside it (its SHA-256 in "<file>-key"), and opening the file with another password raises this
 * package's SQLiteException ("file is not a database"), as a wrong key does. A file that is no
 * SQLite database (an old encrypted one, for example) is deleted and made anew by Android's default
 * corruption handler; other open failures raise this package's SQLiteException. */
package net.sqlcipher.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private final File file;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        file = context.getDatabasePath(name);
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** Opens the file with the password it was made with; another one is refused (no encryption). */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        try {
            if (database == null || !database.isOpen())
                checkPassword(password);
            return wrap(helper.getWritableDatabase());
        } catch (android.database.sqlite.SQLiteException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    /** A file made with another password is refused, as SQLCipher refuses a wrong key; a new file takes this one. */
    private void checkPassword(String password) {
        File key = new File(file.getPath() + "-key");
        try {
            String hash = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))).toString(16);
            if (!file.exists() || !key.exists()) {
                key.getParentFile().mkdirs();
                Files.write(key.toPath(), hash.getBytes(StandardCharsets.UTF_8));
            } else if (!hash.equals(new String(Files.readAllBytes(key.toPath()), StandardCharsets.UTF_8)))
                throw new SQLiteException("file is not a database", null);
        } catch (java.io.IOException | java.security.NoSuchAlgorithmException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db)
            database = new SQLiteDatabase(db);
        return database;
    }
}
