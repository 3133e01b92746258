/*
 * Room database declaring the four entity tables at schema version 1, stored in a file named
 * "database". getInstance builds it once while holding the class lock, so every caller shares one
 * instance. DaoAccess() returns the DAO for all four tables.
 */
package com.elviro.Kawsar.model.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.elviro.Kawsar.model.view_model.BookShelvesJoin;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.view_model.Shelves;

@androidx.room.Database(entities = {ServerBookData.class, Shelves.class, BookShelvesJoin.class, FavBook.class}, version = 1)
public abstract class Database extends RoomDatabase {
    private static Database database;
    private static final String DB_NAME = "database";
    public static Database getInstance(Context context) {
        synchronized (Database.class) {
            if (database == null) {
                database = Room.databaseBuilder(context, Database.class, DB_NAME).build();
            }
            return database;
        }
    }
    public abstract DaoAccess DaoAccess();
}
