/*
 * Room implementation of Database. It builds the SQLite open helper, whose callback creates, drops
 * and validates the four tables. It also registers those tables with the invalidation tracker,
 * empties them in clearAllTables, and lazily creates one DaoAccess_Impl. On a new file,
 * createAllTables runs and stores the identity hash in room_master_table. On later opens
 * RoomOpenHelper compares the stored hash with the one passed here, and validateMigration checks
 * each table's real columns against the expected ones.
 */
package com.elviro.Kawsar.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class Database_Impl extends Database {
  /**
   * volatile lets the double-checked creation in DaoAccess() publish a fully built object to other
   * threads.
   */
  private volatile DaoAccess _daoAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version and matches the version declared on Database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // id is a required text primary key. The integer columns are NOT NULL, while the other
        // text columns may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ServerBookData` (`id` TEXT NOT NULL, `data` TEXT, `name` TEXT, `publisher` TEXT, `producer` TEXT, `author` TEXT, `addToLibraryDate` INTEGER NOT NULL, `page` INTEGER NOT NULL, `lastPageRead` INTEGER NOT NULL, `lastTimeRead` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // AUTOINCREMENT means SQLite never reuses a shelf id, even after the shelf is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Shelves` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `byUser` INTEGER NOT NULL, `order` INTEGER NOT NULL, `enable` INTEGER NOT NULL)");
        // The composite key lets a book appear at most once per shelf.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookShelvesJoin` (`shelvesID` INTEGER NOT NULL, `bookID` TEXT NOT NULL, PRIMARY KEY(`shelvesID`, `bookID`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavBook` (`ID` TEXT NOT NULL, `bookDetail` TEXT, `status` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `serverId` TEXT, PRIMARY KEY(`ID`))");
        // Holds one fixed row with the schema identity hash, which is checked each time the
        // database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8eb6f48eb09080e1abbdc5e50a234c75\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this when it rebuilds the schema destructively. The table data is lost.
        _db.execSQL("DROP TABLE IF EXISTS `ServerBookData`");
        _db.execSQL("DROP TABLE IF EXISTS `Shelves`");
        _db.execSQL("DROP TABLE IF EXISTS `BookShelvesJoin`");
        _db.execSQL("DROP TABLE IF EXISTS `FavBook`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds callbacks added on the builder and is null when none were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open database and starts invalidation tracking before user callbacks see it,
        // so their writes are tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column takes a name, a type, a NOT NULL flag and a primary key position, where 0
        // means not part of the key. The capacity matches the 10 columns.
        final HashMap<String, TableInfo.Column> _columnsServerBookData = new HashMap<String, TableInfo.Column>(10);
        _columnsServerBookData.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsServerBookData.put("data", new TableInfo.Column("data", "TEXT", false, 0));
        _columnsServerBookData.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsServerBookData.put("publisher", new TableInfo.Column("publisher", "TEXT", false, 0));
        _columnsServerBookData.put("producer", new TableInfo.Column("producer", "TEXT", false, 0));
        _columnsServerBookData.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsServerBookData.put("addToLibraryDate", new TableInfo.Column("addToLibraryDate", "INTEGER", true, 0));
        _columnsServerBookData.put("page", new TableInfo.Column("page", "INTEGER", true, 0));
        _columnsServerBookData.put("lastPageRead", new TableInfo.Column("lastPageRead", "INTEGER", true, 0));
        _columnsServerBookData.put("lastTimeRead", new TableInfo.Column("lastTimeRead", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysServerBookData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesServerBookData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoServerBookData = new TableInfo("ServerBookData", _columnsServerBookData, _foreignKeysServerBookData, _indicesServerBookData);
        // Reads the real schema from the file. Any difference in columns, types, nullability or
        // key position throws and stops the open.
        final TableInfo _existingServerBookData = TableInfo.read(_db, "ServerBookData");
        if (! _infoServerBookData.equals(_existingServerBookData)) {
          throw new IllegalStateException("Migration didn't properly handle ServerBookData(com.elviro.Kawsar.model.view_model.ServerBookData).\n"
                  + " Expected:\n" + _infoServerBookData + "\n"
                  + " Found:\n" + _existingServerBookData);
        }
        final HashMap<String, TableInfo.Column> _columnsShelves = new HashMap<String, TableInfo.Column>(5);
        _columnsShelves.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsShelves.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsShelves.put("byUser", new TableInfo.Column("byUser", "INTEGER", true, 0));
        _columnsShelves.put("order", new TableInfo.Column("order", "INTEGER", true, 0));
        _columnsShelves.put("enable", new TableInfo.Column("enable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShelves = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShelves = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShelves = new TableInfo("Shelves", _columnsShelves, _foreignKeysShelves, _indicesShelves);
        final TableInfo _existingShelves = TableInfo.read(_db, "Shelves");
        if (! _infoShelves.equals(_existingShelves)) {
          throw new IllegalStateException("Migration didn't properly handle Shelves(com.elviro.Kawsar.model.view_model.Shelves).\n"
                  + " Expected:\n" + _infoShelves + "\n"
                  + " Found:\n" + _existingShelves);
        }
        final HashMap<String, TableInfo.Column> _columnsBookShelvesJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsBookShelvesJoin.put("shelvesID", new TableInfo.Column("shelvesID", "INTEGER", true, 1));
        // Key positions 1 and 2 fix the key order as shelvesID then bookID.
        _columnsBookShelvesJoin.put("bookID", new TableInfo.Column("bookID", "TEXT", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookShelvesJoin = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookShelvesJoin = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookShelvesJoin = new TableInfo("BookShelvesJoin", _columnsBookShelvesJoin, _foreignKeysBookShelvesJoin, _indicesBookShelvesJoin);
        final TableInfo _existingBookShelvesJoin = TableInfo.read(_db, "BookShelvesJoin");
        if (! _infoBookShelvesJoin.equals(_existingBookShelvesJoin)) {
          throw new IllegalStateException("Migration didn't properly handle BookShelvesJoin(com.elviro.Kawsar.model.view_model.BookShelvesJoin).\n"
                  + " Expected:\n" + _infoBookShelvesJoin + "\n"
                  + " Found:\n" + _existingBookShelvesJoin);
        }
        final HashMap<String, TableInfo.Column> _columnsFavBook = new HashMap<String, TableInfo.Column>(5);
        _columnsFavBook.put("ID", new TableInfo.Column("ID", "TEXT", true, 1));
        _columnsFavBook.put("bookDetail", new TableInfo.Column("bookDetail", "TEXT", false, 0));
        _columnsFavBook.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsFavBook.put("synced", new TableInfo.Column("synced", "INTEGER", true, 0));
        _columnsFavBook.put("serverId", new TableInfo.Column("serverId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavBook = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavBook = new TableInfo("FavBook", _columnsFavBook, _foreignKeysFavBook, _indicesFavBook);
        final TableInfo _existingFavBook = TableInfo.read(_db, "FavBook");
        if (! _infoFavBook.equals(_existingFavBook)) {
          throw new IllegalStateException("Migration didn't properly handle FavBook(com.elviro.Kawsar.model.view_model.FavBook).\n"
                  + " Expected:\n" + _infoFavBook + "\n"
                  + " Found:\n" + _existingFavBook);
        }
      }
    }, "8eb6f48eb09080e1abbdc5e50a234c75", "38a42ebfe4714febe8688d399cf8b402");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration opens the file named configuration.name with the callback
    // above.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these tables notify observers registered on them.
    return new InvalidationTracker(this, "ServerBookData","Shelves","BookShelvesJoin","FavBook");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ServerBookData`");
      _db.execSQL("DELETE FROM `Shelves`");
      _db.execSQL("DELETE FROM `BookShelvesJoin`");
      _db.execSQL("DELETE FROM `FavBook`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead log contents into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoAccess DaoAccess() {
    // Fast path without locking once the DAO exists. The second null check under the lock stops
    // two threads from each creating one.
    if (_daoAccess != null) {
      return _daoAccess;
    } else {
      synchronized(this) {
        if(_daoAccess == null) {
          _daoAccess = new DaoAccess_Impl(this);
        }
        return _daoAccess;
      }
    }
  }
}
