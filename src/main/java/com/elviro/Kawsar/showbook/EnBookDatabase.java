/*
 * Stores downloaded book data in an SQLCipher-encrypted SQLite file named detail.db, through one
 * helper and one open handle held in static fields that every method shares. getInstance must run
 * before any other call, because it opens or reopens the handle; if opening fails, it deletes and
 * recreates the file. The contents table holds pages (page id t1, page number t3, HTML text t4,
 * book id t5), and titles holds the table of contents (entry id t1, title t2, parent id t3, page
 * t5, book id t6). The extra_text table holds extra paragraph text, and images holds pictures
 * taken out of page text. Search methods first filter pages with SQL LIKE, then scan the
 * tag-stripped text with indexOf to find each exact position.
 */
package com.elviro.Kawsar.showbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;

import com.elviro.Kawsar.model.view_model.SearchItem;
import com.elviro.Kawsar.model.view_model.SearchPageDetail;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.note.model.NoteBookItemWithCount;
import com.elviro.Kawsar.view_presenter.showbook.model.PeyvastItem;
import com.elviro.Kawsar.view_presenter.showbook.model.TreeItem;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

public class EnBookDatabase extends SQLiteOpenHelper {

    /**
     * Shared open handle that all instance methods and the static SearchInBooks read; it is null
     * until getInstance first succeeds and again after DeleteFile.
     */
    private static SQLiteDatabase sqLiteDatabase;
    /**
     * Single helper instance; getInstance creates it lazily and DeleteFile resets it so the next
     * call builds a fresh one.
     */
    private static EnBookDatabase enBookDatabase;
    /**
     * Context from the most recent construction; convertToNewImageData passes it to insertImage.
     */
    private static Context context;

    /**
     * Fixed file name and schema version 1; since onUpgrade does nothing, a version change would
     * not alter existing tables.
     */
    private EnBookDatabase(Context context) {
        super(context, "detail.db", null, 1);
        EnBookDatabase.context = context;

    }


    /**
     * Creates all four tables with IF NOT EXISTS, so calling it again on an existing file changes
     * nothing; onCreate runs it once when a new file is made.
     */
    public void CreateDatabase(SQLiteDatabase mDatabase) {

        String Query = "CREATE TABLE IF  NOT EXISTS titles (t1 INTEGER,t2 TEXT,t3 TEXT,t4 TEXT,t5 TEXT,t6 INTEGER,t7 TEXT);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF  NOT EXISTS contents (t1 INTEGER,t2 INTEGER,t3 INTEGER,t4 TEXT,t5 INTEGER);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF NOT EXISTS images (id INTEGER PRIMARY KEY AUTOINCREMENT,bookID TEXT,data TEXT );";
        mDatabase.execSQL(Query);

    }

    /**
     * Reopens the shared handle through getInstance when it has been closed, so a transaction can
     * start after CloseDatabase.
     */
    public void BeginTransaction(Context mContext) {
        if (sqLiteDatabase.isOpen())
            sqLiteDatabase.beginTransaction();
        else {
            getInstance(mContext);
            sqLiteDatabase.beginTransaction();
        }
    }

    /**
     * Marks the transaction successful before ending it, so every change since BeginTransaction is
     * committed; there is no rollback path here.
     */
    public void EndTransaction(Context mContext) {

        if (!sqLiteDatabase.isOpen())
            getInstance(mContext);

        sqLiteDatabase.setTransactionSuccessful();
        sqLiteDatabase.endTransaction();
    }

    /**
     * Runs the given SQL text as is, so it accepts any statement and not only inserts; the handle
     * is reopened first if it was closed.
     */
    public void InsertToDB(String query, Context mContext) {

        if (sqLiteDatabase.isOpen())
            sqLiteDatabase.execSQL(query);
        else {
            getInstance(mContext);
            sqLiteDatabase.execSQL(query);
        }

    }

    /**
     * Repeats the images table DDL from CreateDatabase, so insertImage works whether or not
     * onCreate created that table in this file.
     */
    public void createTable(Context mContext) {
        final String query = "CREATE TABLE IF NOT EXISTS images (id INTEGER PRIMARY KEY AUTOINCREMENT,bookID TEXT , data TEXT );";
        if (sqLiteDatabase.isOpen())
            sqLiteDatabase.execSQL(query);
        else {
            getInstance(mContext);
            sqLiteDatabase.execSQL(query);
        }
    }

    /**
     * The native libraries load on every call. The helper is created only once, and the database
     * is opened once and reused after that, or opened again if it has been closed.
     */
    public static EnBookDatabase getInstance(Context context) {
        // Loading the native libraries before the helper is used is required, because SQLCipher
        // cannot open the file without them.
        SQLiteDatabase.loadLibs(context);

        if (enBookDatabase == null)
            enBookDatabase = new EnBookDatabase(context);

        try {
            if (sqLiteDatabase == null || !sqLiteDatabase.isOpen())
                sqLiteDatabase = enBookDatabase.getWritableDatabase(GetPass(context));
        } catch (SQLiteException e) {
            // the database can't be opened with the current password: recreate it
            DeleteFile(context);
            // DeleteFile has just nulled both static fields, so a new helper must be built;
            // opening it runs onCreate and leaves empty tables, which means all stored book data
            // is gone.
            enBookDatabase = new EnBookDatabase(context);
            sqLiteDatabase = enBookDatabase.getWritableDatabase(GetPass(context));
        }

        return enBookDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        CreateDatabase(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    // password is the device id with the encoded user name inserted in its middle
    private static String GetPass(Context context) {
        // Uri.encode escapes characters such as spaces, so a user name "a b" becomes "a%20b"
        // inside the password.
        String uId = Uri.encode(PrefManager.getInstance(context).getUserAccount().getUserName());
        String DID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Splits at half the id length, rounded down: a 16-character id gives 8 characters, then
        // the encoded name, then the last 8; a 15-character id splits 7 and 8.
        return DID.substring(0, DID.length() / 2) + uId + DID.substring(DID.length() / 2);
    }

    /**
     * Leaves both static references set; getInstance sees that the handle is not open and reopens
     * it.
     */
    public static void CloseDatabase() {

        if (sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails;
     * convertToNewImageData writes this number into page text, and getImage later looks it up as a
     * string.
     */
    public long insertImage(final String data, final String bookID, Context mContext) {

        createTable(mContext);

        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("bookID", bookID);
        return sqLiteDatabase.insert("images", null, values);
    }

    /**
     * Returns "" when no image has that id; otherwise returns the stored data text.
     */
    public String getImage(final String ID) {
        String res = "";
        Cursor allrows1 = sqLiteDatabase.rawQuery("select data from images where id = ?", new String[]{ID});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();

        return res;
    }


    /**
     * Reads the text (t4) of the first contents row that matches both page number and book, or
     * returns "" if there is none.
     */
    public String GetPage(String bookID, String PageNumber) {
        String res = "";

        Cursor allrows1 = sqLiteDatabase.rawQuery("select t4 from contents where t3 = ? And t5 = ?", new String[]{PageNumber, bookID});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();

        return res;
    }

    /**
     * Sorts the book's pages by t3 in descending order and reads only the first row, so the result
     * is the top t3 value, or "" for a book with no pages.
     */
    public String GetLastPageNumber(String bookID) {
        String res = "";

        Cursor allrows1 = sqLiteDatabase.rawQuery("select t3 from contents where t5 = ? order by t3 DESC limit 2", new String[]{bookID});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();

        return res;
    }

    /**
     * Grouping by t6 yields one entry per distinct book id found in the titles table.
     */
    public ArrayList<String> GetAllBookID() {
        ArrayList<String> res = new ArrayList<>();

        Cursor allrows1 = sqLiteDatabase.rawQuery("select t6 from titles group by t6", null);
        if (allrows1.getCount() > 0) {
            while (allrows1.moveToNext()) {
                res.add(allrows1.getString(0));
            }
        }
        allrows1.close();

        return res;
    }

    /**
     * Same lookup as GetPage, but returns the page's id column t1 instead of its text.
     */
    public String GetPageID(String bookID, String PageNumber) {
        String res = "";

        Cursor allrows1 = sqLiteDatabase.rawQuery("select t1 from contents where t3 = ? And t5 = ?", new String[]{PageNumber, bookID});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();

        return res;
    }


    /**
     * Rows come back in ascending t3 order and each one is inserted at index 0, so the list ends
     * up descending: pages 1, 2, 3 give [3, 2, 1]. The literal text "NULL" and blank values become
     * "0".
     */
    public ArrayList<String> GetPageNumbers(String BookID) {

        ArrayList<String> result = new ArrayList<>();
        Cursor cursor = sqLiteDatabase.rawQuery("select t3 from contents where t5 = ? order by t3", new String[]{BookID});
        if (cursor.getCount() > 0)
            while (cursor.moveToNext()) {
                if (!cursor.getString(0).equals("NULL") && cursor.getString(0).trim().length() >= 1)
                    result.add(0, cursor.getString(0));
                else
                    result.add(0, "0");
            }
        cursor.close();
        return result;

    }

    /**
     * Empties the contents table for every book.
     */
    public void DeleteTitles() {
        sqLiteDatabase.execSQL("DELETE FROM contents");
    }

    /**
     * Empties the titles table for every book.
     */
    public void DeleteContent() {
        sqLiteDatabase.execSQL("DELETE FROM titles");
    }

    /**
     * Removes the book's pages and then its images; titles and extra_text rows are kept.
     */
    public void DeleteContent(String BookID) {
        sqLiteDatabase.execSQL("DELETE FROM contents where t5=?", new Object[]{BookID});
        DeleteImages(BookID);
    }

    public void DeleteImages(String BookID) {
        // Skips a null id and the literal text "null" in any letter case, so those values never
        // delete anything.
        if (BookID!=null && !BookID.equalsIgnoreCase("null"))
        sqLiteDatabase.execSQL("DELETE FROM images where bookID=?", new Object[]{BookID});
    }

    public void DeleteTitels(String BookID) {
        sqLiteDatabase.execSQL("DELETE FROM titles where t6=?", new Object[]{BookID});
    }

    /**
     * Creating the table first ensures the DELETE does not fail on a file that lacks extra_text.
     */
    public void DeleteExtraText(String BookID) {
        final String Query = "CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);";
        sqLiteDatabase.execSQL(Query);

        sqLiteDatabase.execSQL("DELETE FROM extra_text where book_id=?", new Object[]{BookID});
    }

    public void DeleteExtraText() {
        final String Query = "CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);";
        sqLiteDatabase.execSQL(Query);

        sqLiteDatabase.execSQL("DELETE FROM extra_text");
    }

    /**
     * Same descending reversal as GetPageNumbers, but "NULL" and blank page values are dropped
     * instead of being turned into "0".
     */
    public ArrayList<String> PageNumbers(String BookID) {
        Cursor cursor = sqLiteDatabase.rawQuery("select t3 from contents where t5 = ? order by t3", new String[]{BookID});

        ArrayList<String> pageArray = new ArrayList<>();
        if (cursor.getCount() > 0)
            while (cursor.moveToNext()) {
                if (!cursor.getString(0).equals("NULL") && cursor.getString(0).trim().length() > 0)
                    pageArray.add(0, cursor.getString(0));
            }
        cursor.close();
        return pageArray;
    }

    public boolean pageExist(String BookID, String pageNum) {
        Cursor cursor = sqLiteDatabase.rawQuery("select t3 from contents where t5 = ? and t3 = ? order by t3", new String[]{BookID, pageNum});
        boolean result = false;
        if (cursor.getCount() > 0)
            result = true;
        cursor.close();
        return result;

    }

    public String getMaxPage(String BookID) {

        // Adding 0 forces a numeric comparison, so text pages "9" and "10" give 10. With no pages,
        // the aggregate still returns one row whose value is null, so null is returned rather than
        // "0".
        Cursor allrows1 = sqLiteDatabase.rawQuery("select max(t3+0)as m from contents where t5 = ?", new String[]{BookID});
        allrows1.moveToFirst();
        String res = "0";
        if (allrows1.getCount() > 0)
            res = allrows1.getString(0);
        allrows1.close();

        return res;
    }

    /**
     * A book counts as downloaded once any titles row carries its id; the contents table is not
     * checked.
     */
    public boolean BookDownloaded(final String bookID) {
        boolean res = false;

        Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT * FROM titles where t6=?", new String[]{bookID});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0)
            res = true;
        allrows1.close();

        return res;
    }

    /**
     * Finds a table-of-contents entry by its id t1 within the book and returns its page column t5,
     * or "0" if there is no such entry.
     */
    public String getPageNumber(final String bookID, final String id) {
        String res = "0";

        Cursor allrows2 = sqLiteDatabase.rawQuery("SELECT * FROM titles where t1=? and t6=?", new String[]{id, bookID});
        allrows2.moveToFirst();
        if (allrows2.getCount() > 0)
            res = allrows2.getString(allrows2.getColumnIndex("t5"));
        allrows2.close();

        return res;
    }

    /**
     * Integer.valueOf turns an id such as "007" into "7" before the match, and throws
     * NumberFormatException if the id is not numeric; only type 6 rows are read.
     */
    public String getTableContetn(String BookID, String PageNumber, String id) {
        String res = "";

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);");

        Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT title FROM extra_text where book_id=? and page_number=? and pavaragh_number=? and type='6'", new String[]{BookID, PageNumber, String.valueOf(Integer.valueOf(id))});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0)
            res = allrows1.getString(0);
        allrows1.close();

        return res;
    }

    /**
     * Returns the entries whose parent t3 equals the given id, with the cursor already on its
     * first row; the caller must close it, as getTreeViewRoot does.
     */
    public Cursor getFehrest(final String bookID, final String id) {

        Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT * FROM titles where t6=? and t3=?", new String[]{bookID, id});
        allrows1.moveToFirst();
        return allrows1;
    }

    public int getFehrestCount(String bookID, String id) {
        int res = 0;

        // The limit of 5 caps the count, which is fine because getTreeViewRoot only tests whether
        // it is greater than 0.
        final Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT t1 FROM titles where t6=? and t3=? limit 5 ", new String[]{bookID, id});
        if (allrows1 != null) {
            allrows1.moveToFirst();
            res = allrows1.getCount();
        }
        allrows1.close();

        return res;
    }

    public Cursor getSeaerchFehrest(final String bookID, final String word) {

        // Matches the word anywhere in an entry title across the whole book, at any depth; t3 > 0
        // leaves out entries whose parent value is 0 or lower.
        Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT * FROM titles where t6=? and t2 like ? and t3 > 0", new String[]{bookID, "%" + word + "%"});
        allrows1.moveToFirst();
        return allrows1;

    }

    /**
     * Same query as getFehrest, used only to ask whether any child exists.
     */
    public boolean HaveChild(final String book_id, final String id) {

        Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT * FROM titles where t6=? and t3=?", new String[]{book_id, id});
        if (allrows1.getCount() != 0) {
            allrows1.close();
            return true;
        } else {
            allrows1.close();
            return false;
        }
    }

    /**
     * Static, so it relies on getInstance having opened the shared handle already.
     */
    public static ArrayList<NoteBookItemWithCount> SearchInBooks(ArrayList<ServerBookData> income, final String word) {
        HashMap<String, Integer> ID = new HashMap<>();

        // Each matching page row adds one to its book's count, so the counts are of pages that
        // contain the word, not of occurrences.
        final String sql = "SELECT contents.t5 from contents where contents.t4 LIKE ?";
        Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{"%" + word + "%"});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                final String bookId = cursor.getString(cursor.getColumnIndex("t5"));
                if (ID.containsKey(bookId)) {
                    int count = ID.remove(bookId);
                    ID.put(bookId, count + 1);
                } else
                    ID.put(bookId, 1);
            }
        }
        cursor.close();

        ArrayList<NoteBookItemWithCount> result = new ArrayList<>();
        // The result follows the order of income and includes only books with at least one
        // matching page; a book "12" with three matching pages gets count 3.
        for (int i = 0; i < income.size(); i++) {
            if (ID.containsKey(income.get(i).getRealID())) {
                final NoteBookItemWithCount noteBookItemWithCount = new NoteBookItemWithCount();
                noteBookItemWithCount.setCount(ID.get(income.get(i).getRealID()));
                noteBookItemWithCount.setBookData(income.get(i));
                result.add(noteBookItemWithCount);
            }
        }

        return result;
    }

    public int countOfSearchInBook(final String word, String BookID) {
        // Expands a comma list into one placeholder per id: "5, 7" becomes "in (?,?)" with
        // arguments "5", "7" and then the LIKE pattern last.
        final String[] ids = BookID.split(",");
        final String[] args = new String[ids.length + 1];
        final StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            if (i > 0)
                marks.append(',');
            marks.append('?');
            args[i] = ids[i].trim();
        }
        args[ids.length] = "%" + word + "%";
        String sql = "SELECT contents.t5 from contents where contents.t5 in (" + marks + ") and contents.t4 LIKE ?";
        final Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
        final int count = cursor.getCount();
        cursor.close();

        return count;
    }


    public ArrayList<SearchItem> SearchInBookID(final String bookID, final String realID, final String word) {

        ArrayList<SearchItem> res = new ArrayList<>();

        String sql = "SELECT contents.t3,contents.t4 from contents where contents.t5=? and contents.t4 LIKE ?";
        String[] args = new String[]{realID, "%" + word + "%"};
        // A realID of "-1" searches the pages of every book, yet each item still gets the bookID
        // argument passed in and realID -1.
        if (realID.equalsIgnoreCase("-1")) {
            sql = "SELECT contents.t3,contents.t4 from contents where contents.t4 LIKE ?";
            args = new String[]{"%" + word + "%"};
        }

        Cursor allrows1 = sqLiteDatabase.rawQuery(sql, args);
        if (allrows1.moveToFirst()) {
            do {

                // UiUtils.PageConvert runs on the stored text, then Html.fromHtml removes the
                // tags, so the positions found refer to the visible text.
                String text = Html.fromHtml(UiUtils.PageConvert(allrows1.getString(allrows1.getColumnIndex("t4"))), null, null).toString();

                // indexOf is case-sensitive while SQLite LIKE ignores ASCII case, so a page that
                // LIKE matched can still produce no items here.
                int find = text.indexOf(word);

                while (find >= 0) {

                    final SearchItem mSearchItem = new SearchItem();
                    mSearchItem.setBookID(bookID);
                    mSearchItem.setRealID(Integer.valueOf(realID));

                    mSearchItem.setPage(allrows1.getString(allrows1.getColumnIndex("t3")));

                    // When find is at least 100, the snippet starts at the first space at or after
                    // find-100, or at find-100 itself when no space lies between find-100 and find.
                    // When find+100 is past the end, it runs to the end of the text.
                    // Otherwise it runs to the first space at or after find+80, or to find+10 if
                    // there is none. For example, find=150 in 400 characters gives a snippet from
                    // the space after index 50 to the space after 230.
                    final int spaceBefore = find < 100 ? 0 : text.indexOf(" ", find - 100);
                    final int start = (spaceBefore < 0 || spaceBefore > find) ? find - 100 : spaceBefore;
                    final String snippet = "..." + text.substring(start, (find + 100 < text.length()) ? (text.indexOf(" ", (find + 80)) > 0 ? text.indexOf(" ", (find + 80)) : find + 10) : text.length()) + "...";

                    mSearchItem.setDetail(snippet);
                    res.add(mSearchItem);

                    // The search restarts after the end of the current match, so overlapping
                    // occurrences are not counted, and each remaining occurrence gives its own
                    // item.
                    find = text.indexOf(word, find + word.length());
                }

            } while (allrows1.moveToNext());
        }

        allrows1.close();

        return res;
    }

    public ArrayList<SearchPageDetail> SearchInBookID(final String bookID,final String word) {

        ArrayList<SearchPageDetail> res = new ArrayList<>();

        // Pages come in ascending t3 order, so the cumulative count grows page by page.
        String sql = "SELECT contents.t3,contents.t4 from contents where contents.t5=? and contents.t4 LIKE ? order by contents.t3 asc";

        Cursor allrows1 = sqLiteDatabase.rawQuery(sql, new String[]{bookID, "%" + word + "%"});
        // running count of matches over all pages read so far
        int find=0;
        if (allrows1.moveToFirst()) {
            do {

                String text = Html.fromHtml(UiUtils.PageConvert(allrows1.getString(allrows1.getColumnIndex("t4"))), null, null).toString();

                String page = allrows1.getString(allrows1.getColumnIndex("t3"));

                int firstPos = text.indexOf(word);
                while (firstPos >= 0) {
                    find++;
                    firstPos = text.indexOf(word, firstPos + word.length());
                }

                final SearchPageDetail detail = new SearchPageDetail();
                detail.setPage(page);
                // The number stored is the running total, not this page's count: 2 matches on page
                // 4 and 3 on page 9 give (4, 2) and (9, 5).
                detail.setNumber(find);

                res.add(detail);


            } while (allrows1.moveToNext());
        }

        allrows1.close();

        return res;
    }

    /**
     * PavaraghNumber is already an int, so the conversion only turns it into text; only type 1
     * rows are read.
     */
    public String GetPavaragh(String BookID, String PageNumber, int PavaraghNumber) {
        String res = "";

        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);");

        Cursor allrows1 = sqLiteDatabase.rawQuery("SELECT title FROM extra_text where book_id=? and page_number=? and pavaragh_number=? and type='1'", new String[]{BookID, PageNumber, String.valueOf(Integer.valueOf(PavaraghNumber))});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0)
            res = allrows1.getString(0);
        allrows1.close();

        return res;
    }

    public boolean HasChild(String BookID, String Type) {

        final String Query = "CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);";
        sqLiteDatabase.execSQL(Query);

        // LIKE with arguments that contain no % or _ acts as an ASCII case-insensitive equality
        // test, so this checks for an exact book id and type.
        final String selectQuery = "SELECT * FROM extra_text WHERE book_id like ? And type like ?";
        final Cursor c = sqLiteDatabase.rawQuery(selectQuery, new String[]{BookID, Type});
        boolean result = false;
        if (c.getCount() > 0)
            result = true;
        c.close();

        return result;
    }

    public boolean HasChild(String BookID) {

        final String Query = "CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT,book_id INTEGER, title TEXT,page_number INTEGER,pavaragh_number INTEGER,type INTEGER);";
        sqLiteDatabase.execSQL(Query);

        final String selectQuery = "SELECT * FROM extra_text WHERE book_id like ?";
        final Cursor c = sqLiteDatabase.rawQuery(selectQuery, new String[]{BookID});
        boolean result = false;
        if (c.getCount() > 0)
            result = true;
        c.close();

        return result;
    }

    /**
     * Type "1" rows keep their paragraph number; every other type gets an empty paragraph number.
     * Each row becomes one item holding its page number and title text.
     */
    public ArrayList<PeyvastItem> GetPeyvast(String bookID, String Type) {
        ArrayList<PeyvastItem> result = new ArrayList<>();

        final String selectQuery = "SELECT * FROM extra_text WHERE book_id like ? And type like ?";
        final Cursor c = sqLiteDatabase.rawQuery(selectQuery, new String[]{bookID, Type});
        if (c.moveToFirst())
            do {
                PeyvastItem item = new PeyvastItem();
                item.pageNumber = c.getString(c.getColumnIndex("page_number"));
                if (Type.equalsIgnoreCase("1"))
                    item.pavaragh_number = c.getString(c.getColumnIndex("pavaragh_number"));
                else
                    item.pavaragh_number = "";
                item.text = c.getString(c.getColumnIndex("title"));
                result.add(item);
            } while (c.moveToNext());

        c.close();

        return result;
    }

    /**
     * Deletes the file before closing the handle, then nulls both fields so the next getInstance
     * creates a new helper and onCreate builds empty tables.
     */
    public static void DeleteFile(Context context) {
        context.deleteDatabase("detail.db");
        CloseDatabase();
        enBookDatabase = null;
        sqLiteDatabase = null;
    }

    /**
     * An empty word lists the children of RootID; a non-empty word lists matching titles from the
     * whole book instead. Every item gets level + 1, so root items listed at level 0 get 1.
     */
    public ArrayList<TreeItem> getTreeViewRoot(final String BookID, final String RootID, final int level, final String word) {
        ArrayList<TreeItem> result = new ArrayList<>();
        final Cursor allrows1 = word.length() < 1 ? getFehrest(BookID, RootID) : getSeaerchFehrest(BookID, word);
        if (allrows1.getCount() != 0 && allrows1.moveToFirst()) {
            do {
                TreeItem mTreeItem = new TreeItem();
                final String new_id = allrows1.getString(allrows1.getColumnIndex("t1"));
                final String title = allrows1.getString(allrows1.getColumnIndex("t2"));
                final String page_number = allrows1.getString(allrows1.getColumnIndex("t5"));


                mTreeItem.ID = Integer.valueOf(new_id);
                mTreeItem.Name = title;
                mTreeItem.page_number=page_number;
                // Runs one extra query per row to see whether this entry has any children.
                mTreeItem.HasChild = getFehrestCount(BookID, new_id) > 0;
                mTreeItem.level = level + 1;

                result.add(mTreeItem);
            } while (allrows1.moveToNext());
        }
        allrows1.close();


        return result;
    }

    public void convertToNewImageData() {
        // Visits only pages whose text contains "<img"; every matching row of a book and page is
        // then rewritten together by the update below.
        final String selectQuery = "SELECT * FROM contents WHERE t4 like '%<img%'";
        final Cursor c = sqLiteDatabase.rawQuery(selectQuery, null);
        if (c.moveToFirst())
            do {
                String RunableText = c.getString(c.getColumnIndex("t4"));
                String bookID = c.getString(c.getColumnIndex("t5"));
                String pageNumber = c.getString(c.getColumnIndex("t3"));

                // Every "/>" gets a following "<br>", not only those that close images, and each
                // "<img" becomes "<br> <img:" so the loop can find it by that marker.
                RunableText = RunableText.replaceAll("<img", "<br> <img:").replaceAll("/>", "/> <br>");

                int index = RunableText.indexOf("<img:");

                // move each inline image into the images table and keep only its id in the page
                while (index >= 0) {
                    // Finds the end of the tag and passes the whole "<img: ... />" text to
                    // UiUtils.normalImage. It stores the result through insertImage and puts
                    // "img:" plus the new row id back in place of the tag.
                    int last = RunableText.indexOf("/>", index + 4);
                    if (last > index && last > 0)
                        RunableText = RunableText.substring(0, index) + "img:" + insertImage(UiUtils.normalImage(RunableText.substring(index, last + 2)), bookID, context) + " />" + RunableText.substring(last + 2, RunableText.length());
                    // The replaced text starts with "img:" and has no "<", so it is not found
                    // again; a tag with no closing "/>" after it is left unchanged.
                    index = RunableText.indexOf("<img:", index + 4);

                }


                ContentValues values = new ContentValues();

                values.put("t4", RunableText);

                // Writes the rewritten text back to every contents row with this book and page
                // number.
                sqLiteDatabase.update("contents", values, "t5=? and t3=?", new String[]{bookID, pageNumber});


            } while (c.moveToNext());
        c.close();
    }

}
