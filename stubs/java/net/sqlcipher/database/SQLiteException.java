/* Stand-in for SQLCipher for Android (net.sqlcipher.database.SQLiteException): thrown by
 * SQLiteOpenHelper.getWritableDatabase when the file can't be opened as a database, or not with
 * the password given. No encryption here (see SQLiteDatabase). */
package net.sqlcipher.database;

import android.database.SQLException;

public class SQLiteException extends SQLException {

    public SQLiteException(String error, Throwable cause) {
        super(error, cause);
    }
}
