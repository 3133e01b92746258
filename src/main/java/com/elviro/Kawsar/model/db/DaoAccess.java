/*
 * Room DAO for the four tables of Database: book rows in ServerBookData, Shelves, the
 * BookShelvesJoin link table, and FavBook. Its implementation is DaoAccess_Impl, which
 * Database.DaoAccess() hands out. Conflict handling differs between inserts. The bulk book insert
 * replaces existing rows. Shelf, link and bulk favourite inserts ignore duplicates. The single
 * book and single favourite inserts use Room's default, which aborts on a duplicate key.
 */
package com.elviro.Kawsar.model.db;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.elviro.Kawsar.model.view_model.BookShelvesJoin;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.view_model.Shelves;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface DaoAccess {
    //=======BookData
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBookDatas(ArrayList<ServerBookData> serverBookData);
    /**
     * The default conflict strategy aborts, so inserting an existing id throws. The return value
     * is the new row id.
     */
    @Insert
    public long insertBookData(ServerBookData serverBookData);
    @Update()
    void updateBookData(ServerBookData serverBookData);
    @Delete
    int deleteBookData(ServerBookData serverBookData);
    /**
     * Returns the number of rows deleted, 0 when the id is absent.
     */
    @Query("delete from ServerBookData where ID=:id")
    int deleteBookData(String id);
    /**
     * The condition 1 matches every row.
     */
    @Query("delete from ServerBookData where 1")
    int deleteAllBookData();

    @Update()
    void updateBookDatas(ArrayList<ServerBookData> serverBookDataList);

    @Query("select * from ServerBookData")
    List<ServerBookData> getAllBookData();
    /**
     * Returns pages of 20 rows: offset 40 gives rows 41 to 60. There is no ORDER BY, so page order
     * is whatever SQLite returns.
     */
    @Query("select * from ServerBookData limit 20 OFFSET  :OFFSET")
    List<ServerBookData> getAllBookData(int OFFSET);
    @Query("select Count(*) from ServerBookData")
    int getAllBookCount();
    @Query("select * from ServerBookData where ID is :id")
    ServerBookData getBookInfo(String id);
    /**
     * Uses LIKE, so callers can pass % wildcards to match inside data. Without wildcards it
     * matches the whole value, ignoring ASCII case. Returns null when nothing matches.
     */
    @Query("select * from ServerBookData where data like :id")
    ServerBookData getBookInfoFromRealID(String id);
    /**
     * id is the primary key, so the count is only ever 0 or 1.
     */
    @Query("select COUNT(*) from ServerBookData where id=:id")
    int isBookInLibExist(String id);
    /**
     * Rows with lastTimeRead 0 are left out. The rest come most recently read first.
     */
    @Query("select * from ServerBookData where lastTimeRead is not 0 order by lastTimeRead desc limit :limit")
    List<ServerBookData> getContinuousBookData(int limit);
    @Query("select * from ServerBookData where lastTimeRead is 0 limit :limit ")
    List<ServerBookData> getStartReadingBookData(int limit);
    /**
     * Returns books whose lastPageRead equals their page count.
     */
    @Query("select * from ServerBookData where lastPageRead is page limit :limit ")
    List<ServerBookData> getFinishBookData(int limit);
    /**
     * Returns the books linked to one shelf through BookShelvesJoin.
     */
    @Query("select * from ServerBookData inner join BookShelvesJoin on ServerBookData.id = BookShelvesJoin.bookID where BookShelvesJoin.shelvesID =:shelvesID")
    List<ServerBookData> getBookInShelves(int shelvesID);
    //=======Shelves
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertShelves(Shelves fullBookmarkEnt);
    @Update
    int updateShelves(Shelves fullBookmarkEnt);
    @Delete
    int deleteShelves(Shelves fullBookmarkEnt);
    /**
     * Returns every shelf with byUser 0 plus enabled shelves with byUser 1. order is backquoted
     * because it is an SQL keyword.
     */
    @Query("select * from Shelves where (byUser = 1 and enable is 1) or ( byUser = 0) order by `order`")
    List<Shelves> getAllShelves();
    /**
     * The parameter is compared with byUser, so pass 1 for user shelves and 0 for the others.
     */
    @Query("select * from Shelves where byUser = :system order by `order`")
    List<Shelves> getAllShelves(int system);
    @Query("select * from Shelves where enable is 1 order by `order`")
    List<Shelves> getAllVisibleShelves();
    @Query("select * from Shelves where byUser = 1 and enable is 1 order by `order`")
    List<Shelves> getAllUserShelves();
    @Query("select COUNT(*) from Shelves where name=:name")
    int isShelveExist(String name);
    //=========BookShelvesJoin
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertBookShelves(BookShelvesJoin bookShelvesJoin);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertBookShelves(ArrayList<BookShelvesJoin> bookShelvesJoin);
    @Delete
    int deleteBookShelves(BookShelvesJoin bookShelvesJoin);
    /**
     * Returns the shelves one book is linked to.
     */
    @Query("select * from Shelves inner join BookShelvesJoin on Shelves.id = BookShelvesJoin.shelvesID where BookShelvesJoin.bookID =:bookID")
    List<Shelves> getBookShelves(String bookID);
    @Query("delete from BookShelvesJoin where bookID=:bookID")
    void deleteAllBookShelves(String bookID);
    @Query("delete from BookShelvesJoin where 1")
    void deleteAllBookShelves();
    @Insert
    long insertFavBook(FavBook favBook);
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertFavBook(ArrayList<FavBook> favBook);
    @Update
    void updateFavBook(FavBook favBook);
    @Update
    void updateFavBook(ArrayList<FavBook> favBook);
    @Delete
    int deleteFavBook(FavBook favBook);
    @Query("delete from favbook where ID is :id")
    void deleteFavBook(String id);
    @Query("select * from favbook where ID is :id")
    FavBook getFavBook(String id);
    @Query("select * from favbook")
    List<FavBook> getAllFavBook();
    /**
     * Returns rows whose synced flag is 0.
     */
    @Query("select * from favbook where synced is 0")
    List<FavBook> getAllSyncedFavBook();
    @Query("select * from favbook where status is 1")
    List<FavBook> getAllAvlivableFavBook();
    /**
     * Same as the unbounded version, capped at limit rows.
     */
    @Query("select * from favbook where status is 1 limit :limit")
    List<FavBook> getAllAvlivableFavBook(int limit);
    @Query("select COUNT(*) from favbook where ID=:id and status is 1")
    int isBookInFav(String id);
    @Query("delete from favbook")
    void deleteAllBookFav();
    /**
     * Runs the same statement as deleteAllBookShelves().
     */
    @Query("delete from BookShelvesJoin where 1")
    void deleteAllBookShelvesJoin();
}
