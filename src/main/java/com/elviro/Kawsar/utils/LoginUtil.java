/*
 * Logs the user out by clearing the local book data, shelf links, shelves and library. It also
 * blanks the saved token, resets the last library update to "0" and deletes the downloaded files.
 */
package com.elviro.Kawsar.utils;

import android.content.Context;

import com.elviro.Kawsar.G;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;

import java.io.File;

public class LoginUtil {
    public static void logout(Context context){
        BookDatabase.getInstance(context).clearTables();
        Database.getInstance(context).DaoAccess().deleteAllBookData();
        Database.getInstance(context).DaoAccess().deleteAllBookShelvesJoin();
        Database.getInstance(context).DaoAccess().deleteAllBookShelves();
        BookDatabase.getInstance(context).EmptyLib();
        PrefManager.getInstance(context).setToken("");
        PrefManager.getInstance(context).setLastLibUpdate("0");
        File mf = new File(G.DownloadPath);
        // Only files directly inside the download directory are deleted; subdirectories are left
        // in place.
        if(mf.exists()) for (File child : mf.listFiles()) {
            if (child.isFile()) {
                child.delete();
            }
        }
    }
}
