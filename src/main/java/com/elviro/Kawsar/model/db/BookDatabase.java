/*
 * Keeps the app's local SQLite file "pajohan.db" behind one shared helper. It holds reader
 * settings, search history, per-book reading activity, highlights and notes, favourite pages, a
 * colour lookup and the mizTable queue of per-book progress rows. The schema is built in onCreate
 * and patched each time the helper is constructed by AlterTable, whose column additions swallow
 * their own errors so repeated runs change nothing. Most writers follow the same pattern: look the
 * key up first, then update the existing row or insert a new one. Sync state lives in the
 * Uplodaed/uploaded, ServerID and Action/Metod columns; the GetLocal* and getNotSyncMizTable
 * queries read it, and the DeleteSync*, DropFavPages and clear methods remove it. Page and
 * paragraph text for favourites comes from EnBookDatabase, not from this file.
 */
package com.elviro.Kawsar.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.helper.LastSeenInLib;
import com.elviro.Kawsar.view_presenter.showbook.model.DownHList;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Callers share one instance, kept in the static mBookDatabase and handed out by getInstance,
 * because the constructor is private. Every method fetches the helper's connection through
 * getWritableDatabase or getReadableDatabase instead of holding one. So a connection closed by one
 * method (as getPageFav does) is reopened by the next call.
 */
public class BookDatabase extends SQLiteOpenHelper {

    /**
     * Table name used by most highlight queries. AlterTable, EmptyLib and DropHighlites spell
     * "highlite" literally instead of using this field. Changing the field alone would send those
     * statements to a different table than the rest.
     */
    public static String HighliteTable = "highlite";

    /**
     * Context given by the first getInstance caller. It is passed on to EnBookDatabase and
     * Database whenever page text or book info is needed.
     */
    Context context;

    /**
     * Lazily creates the helper on the first call. Later calls ignore mContext and return the same
     * object, so the context stored in the field is always the first one seen.
     */
    public static BookDatabase getInstance(Context mContext) {
        if (mBookDatabase == null)
            mBookDatabase = new BookDatabase(mContext);
        return mBookDatabase;
    }

    private BookDatabase(Context mContext) {
        super(mContext, "pajohan.db", null, 1);
        context = mContext;
        // Opening the database here forces SQLiteOpenHelper to run onCreate on a fresh file before
        // AlterTable runs. On an existing file onCreate is skipped. The version stays at 1 and
        // onUpgrade does nothing, so AlterTable's column additions are how older files gain the
        // newer highlite and setting columns.
        SQLiteDatabase db = getWritableDatabase();
        AlterTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // CreateDatabase already calls AlterTable partway through. This second AlterTable call
        // retries the same ALTER statements, and each one that finds its column already present
        // fails inside its own try block.
        CreateDatabase(db);
        AlterTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so running this on a file that already has
     * some tables only adds the missing ones. Tables created after the AlterTable call at the end
     * of the highlite block (Color, noti, user, mizTable) do not exist yet when that AlterTable
     * runs.
     */
    public void CreateDatabase(SQLiteDatabase mDatabase) {

        String Query;
        Query = "CREATE TABLE IF NOT EXISTS search (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT ,time INTEGER);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id INTEGER, " +
                "title TEXT," +
                "page_number INTEGER," +
                "pavaragh_number INTEGER," +
                "type INTEGER);";
        mDatabase.execSQL(Query);

        // Only some of the books columns are used in this file: EmptyLib clears them, and
        // UpdateLastSeen writes IsNew by id. None of the other columns are read here.
        Query = "CREATE TABLE IF  NOT EXISTS books (id INTEGER,name TEXT,url TEXT,price TEXT,size TEXT,publish_date TEXT,type TEXT,publish_status TEXT,publisher TEXT,lang TEXT,producer TEXT,author_name TEXT,rate TEXT,num_rate TEXT,summery TEXT,detail TEXT,download_link TEXT,LangCode TEXT,SitePrw TEXT);";
        mDatabase.execSQL(Query);

        // books_activity has no key constraint. UpdateLastSeen and UpdateLastPage keep one row per
        // book_id by querying before they insert. Its book_id is INTEGER, while pages_fav and
        // highlite store book ids as TEXT.
        Query = "CREATE TABLE IF  NOT EXISTS books_activity (book_id INTEGER,fav TEXT,last_page TEXT,last_time TEXT , Uplodaed TEXT);";
        mDatabase.execSQL(Query);

        // pages_fav has no primary key and no rowid-based access in this class. Rows are addressed
        // only by book_id and page_id, and Metod carries the 'add' or 'delete' marker that the
        // readers filter on.
        Query = "CREATE TABLE IF  NOT EXISTS pages_fav (book_id TEXT,page_id INTEGER , Metod Text ,Uplodaed INT,ServerID TEXT );";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF  NOT EXISTS Parvaragh (id INTEGER PRIMARY KEY   AUTOINCREMENT , bookID INTEGER,pageID INTEGER,ParvaraghID INTEGER,text TEXT);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF  NOT EXISTS titles (t1 INTEGER,t2 TEXT,t3 TEXT,t4 TEXT,t5 TEXT,t6 INTEGER,t7 TEXT);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF  NOT EXISTS contents (t1 INTEGER,t2 INTEGER,t3 INTEGER,t4 TEXT,t5 INTEGER);";
        mDatabase.execSQL(Query);

        // setting and settings are separate single-row tables, each read and written by its own
        // Get/Update pair. Their UPDATE statements have no WHERE clause, so they depend on the
        // seeding methods SetDefultSetting and SetDefultsettings having created exactly one row.
        Query = "CREATE TABLE IF  NOT EXISTS setting (back TEXT,brightness TEXT,font_name TEXT,font_size TEXT,font_space TEXT);";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF  NOT EXISTS settings (font_name TEXT,orrient TEXT,bright TEXT,sync TEXT,share TEXT,show_type TEXT,first_start TEXT);";
        mDatabase.execSQL(Query);

        // This definition already contains every column AlterTable tries to add to highlite. On a
        // freshly created file all of those ALTER statements therefore fail and are ignored.
        Query = "CREATE TABLE IF  NOT EXISTS " + HighliteTable + " (id INTEGER PRIMARY KEY   AUTOINCREMENT," +
                "BookID TEXT," +
                "PageNumber INT," +
                "HighliteText TEXT," +
                "SimpleHighliteText TEXT," +
                "Note TEXT," +
                "StartIndex INT," +
                "EndIndex INT," +
                "Lengh INT," +
                "HighliteColor TEXT," +
                "Uplodaed INT," +
                "Action TEXT," +
                "ServerID TEXT);";
        mDatabase.execSQL(Query);

        AlterTable(mDatabase);

        Query = "CREATE TABLE IF  NOT EXISTS Color (id INTEGER PRIMARY KEY   AUTOINCREMENT,ServerID INT,Color TEXT)";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF  NOT EXISTS noti (id INTEGER)";
        mDatabase.execSQL(Query);

        Query = "CREATE TABLE IF NOT EXISTS user (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT,token TEXT);";
        mDatabase.execSQL(Query);

        // The same mizTable definition is repeated in createMizTable. The two copies must stay
        // identical, because whichever runs first decides the columns the mizTable methods read.
        Query = "CREATE TABLE IF  NOT EXISTS mizTable (id INTEGER PRIMARY KEY AUTOINCREMENT,bookID Text," +
                "time INTEGER , " +
                "uploaded INTEGER , " +
                "state INTEGER,page INTEGER);";
        mDatabase.execSQL(Query);

        // A repeat of the extra_text statement above. Because of IF NOT EXISTS it has no effect
        // once the first one has run.
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS extra_text (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "book_id INTEGER, " +
                "title TEXT," +
                "page_number INTEGER," +
                "pavaragh_number INTEGER," +
                "type INTEGER);");

        CreateHelpTable(mDatabase);
    }

    /**
     * Each ALTER TABLE sits in its own try block. A failure, such as a column that already exists,
     * therefore skips only that one statement and the rest still run. CreateHelpTable runs first
     * so that HelpTable and search exist even on files that predate them.
     */
    public void AlterTable(SQLiteDatabase db) {

        CreateHelpTable(db);
        try {
            db.execSQL("ALTER TABLE setting ADD COLUMN verName TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN Action TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN ServerID TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN Uplodaed INT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN Lengh INT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN HighliteColor TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN EndIndex INT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN StartIndex INT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN SimpleHighliteText TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN HighliteText TEXT");
        } catch (Exception ignored) {
        }
        try {
            db.execSQL("ALTER TABLE highlite ADD COLUMN BookID TEXT");
        } catch (Exception ignored) {
        }

        // createMizTable opens the database through the helper, and any failure it throws is
        // dropped here. The table is then created later by the mizTable methods, which each call
        // createMizTable before their own query.
        try {
            createMizTable();
        } catch (Exception ignored) {
        }
    }

    final String ExtraText = "extra_text";

    /**
     * Besides HelpTable, this also makes sure the search table exists. clearSearchHistory calls it
     * before deleting, so its DELETE always finds a table.
     */
    public void CreateHelpTable(SQLiteDatabase mDatabase) {
        String Query;
        Query = "CREATE TABLE IF NOT EXISTS HelpTable (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "view TEXT);";
        mDatabase.execSQL(Query);
        Query = "CREATE TABLE IF NOT EXISTS search (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT ," +
                "time INTEGER);";
        mDatabase.execSQL(Query);
    }

    /**
     * Removes every stored search term. The table itself and its AUTOINCREMENT counter remain.
     */
    public void clearSearchHistory() {
        SQLiteDatabase db = getWritableDatabase();
        CreateHelpTable(db);
        String sql = "delete from  search ";
        db.execSQL(sql);
    }

    /**
     * Seeds the single setting row only when the table is empty. Calling it again leaves the
     * stored values untouched, so it can run at every start.
     */
    public void SetDefultSetting() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from setting", null);
        if (cursor.getCount() == 0) {
            db.execSQL("INSERT INTO setting (back ,brightness ,font_name ,font_size ,font_space ) " +
                    "VALUES ('white', '130', 'zar', '0', '0')");
        }
        cursor.close();
    }

    /**
     * Inserts the default settings row when the table is empty. Otherwise, on every call, it
     * resets orrient and first_start to '0' across all rows while keeping the other columns as
     * stored.
     */
    public void SetDefultsettings() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from settings", null);
        if (cursor.getCount() == 0) {
            db.execSQL("INSERT INTO settings (font_name ,orrient ,bright ,sync ,share ,show_type ,first_start ) VALUES ('yekan','0','1','1','1','2','0')");
        } else {
            db.execSQL("UPDATE settings set orrient = '0' , first_start = '0'");
        }
        cursor.close();
    }

    /**
     * Changes first_start only where it is exactly '1'. With no settings row, or a value already
     * '0', the update matches nothing.
     */
    public void SetFirstTime() {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("first_start", "0");
        if (!db.isOpen())
            db = this.getWritableDatabase();
        db.update("settings", values, "first_start" + "='1'", null);
    }

    /**
     * Returns "1" when settings has no row, otherwise the first row's first_start. For example,
     * after SetDefultsettings has run, the value read back is "0". A NULL stored value comes back
     * as null.
     */
    public String GetFirstTime() {
        String res = "1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT first_start" + " from settings", null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            res = cursor.getString(0);
        }
        cursor.close();
        return res;
    }

    public ArrayList<LastSeenInLib> LoadLastLib() {
        ArrayList<LastSeenInLib> result = new ArrayList<>();
        return result;
    }

    /**
     * books_activity is keyed by book_id. The first visit inserts a row with fav 0; later visits
     * only move last_time. The book's row in books is also marked with IsNew 0 when that column
     * exists.
     */
    public void UpdateLastSeen(String time, String BookID) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (db == null)
            db = this.getWritableDatabase();
        else if (!db.isOpen())
            db = this.getWritableDatabase();
        // The lookup decides between update and insert, which keeps at most one books_activity row
        // per book as long as only these methods write it. An inserted row stores last_time and
        // book_id with fav 0 and leaves last_page NULL.
        Cursor c = db.rawQuery("select * from books_activity where book_id=?", new String[]{String.valueOf(BookID)});
        if (c.getCount() > 0) {
            db.execSQL("UPDATE books_activity SET last_time=? where book_id=?", new Object[]{String.valueOf(time), String.valueOf(BookID)});
        } else {
            db.execSQL("insert into books_activity (last_time,book_id,fav) VALUES (?,?,0 )", new Object[]{time, BookID});
        }
        c.close();
        // books gets no IsNew column in CreateDatabase. When the column is absent the UPDATE
        // throws, and the try block absorbs it so that the books_activity write above still
        // stands.
        try {
            db.execSQL("UPDATE books SET IsNew=0 where id=?", new Object[]{String.valueOf(BookID)});
        } catch (Exception ignored) {
        }
    }

    public void UpdateLastPage(String page, String BookID, String serverID) {
        // The value "-1" is stored as NULL in last_page, so GetLastRead then returns null rather
        // than "-1". equalsIgnoreCase on a null page would throw before anything is written.
        if (page.equalsIgnoreCase("-1")) {
            page = null;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from books_activity where book_id=?", new String[]{String.valueOf(BookID)});
        if (c.getCount() > 0) {
            db.execSQL("UPDATE books_activity SET last_page=? where book_id=?", new Object[]{page, String.valueOf(BookID)});
        } else {
            db.execSQL("insert into books_activity (last_page,book_id,fav) VALUES (?,?,0 )", new Object[]{page, BookID});
        }
        c.close();

        // Also queues a mizTable row under serverID rather than BookID, with the current time,
        // state 1 and uploaded 0. For example, page "12" gives a row with page 12, while "-1"
        // gives page -1. A non-numeric page makes Integer.valueOf throw, but only after
        // books_activity has already been written.
        MizTableItem item = new MizTableItem();
        item.Page = page == null ? -1 : Integer.valueOf(page);
        item.bookID = serverID;
        item.TimeStamp = System.currentTimeMillis();
        item.State = 1;
        item.Uploaded = 0;
        insertToMizTable(item);
    }

    /**
     * The same books_activity upsert as the three-argument overload, but without queuing a
     * mizTable row.
     */
    public void UpdateLastPage(String page, String BookID) {
        if (page.equalsIgnoreCase("-1")) {
            page = null;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("select * from books_activity where book_id=?", new String[]{String.valueOf(BookID)});
        if (c.getCount() > 0) {
            db.execSQL("UPDATE books_activity SET last_page=? where book_id=?", new Object[]{page, String.valueOf(BookID)});
        } else {
            db.execSQL("insert into books_activity (last_page,book_id,fav) VALUES (?,?,0 )", new Object[]{page, BookID});
        }
        c.close();
    }

    /**
     * The paragraph text lives in EnBookDatabase; this only forwards the call with the stored
     * context.
     */
    public String GetPavaragh(String BookID, String PageNumber, int PavaraghNumber) {
        return EnBookDatabase.getInstance(context).GetPavaragh(BookID, PageNumber, PavaraghNumber);
    }

    /**
     * cel is spliced into the SQL as a column name, so it must name a real column of setting or
     * rawQuery throws. Returns "" when the table has no row, and null when the stored value is
     * NULL.
     */
    public String GetSetting(String cel) {
        String res = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor allrows1 = db.rawQuery("SELECT " + cel + " FROM setting", null);
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();
        return res;
    }

    /**
     * Works the same way as GetSetting, but against the settings table. It returns "" when that
     * table is empty.
     */
    public String GetSettings(String cel) {
        String res = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor allrows1 = db.rawQuery("SELECT " + cel + " FROM settings", null);
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();
        return res;
    }

    /**
     * Returns "" when the book has no activity row, and null when last_page is NULL.
     * UpdateLastPage stores NULL when it is given "-1".
     */
    public String GetLastRead(String bookID) {
        String res = "";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor allrows1 = db.rawQuery("select last_page from books_activity where book_id =?", new String[]{String.valueOf(bookID)});
        allrows1.moveToFirst();
        if (allrows1.getCount() > 0) {
            res = allrows1.getString(0);
        }
        allrows1.close();
        return res;
    }

    /**
     * Sets font_name on every setting row, because the statement has no WHERE clause. With an
     * empty table nothing changes.
     */
    public void UpdateFont(String FontName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE setting SET font_name=?", new Object[]{String.valueOf(FontName)});
    }

    /**
     * Cel is spliced in as a column name, while the value is bound. For example,
     * UpdateSetting("brightness", "80") runs "UPDATE setting SET brightness=?" with "80" bound.
     */
    public void UpdateSetting(String Cel, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE setting SET " + Cel + "=?", new Object[]{String.valueOf(value)});
    }

    public void UpdateSettings(String Cel, String value) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE settings SET " + Cel + "=?", new Object[]{String.valueOf(value)});
    }

    /**
     * These values differ from the row SetDefultSetting inserts, for example brightness '50'
     * against '130'. A reset and a first install therefore leave different settings.
     */
    public void ResetSetting() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE setting SET back='white', brightness='50',font_name='def',font_size='0', font_space='0'");
    }

    /**
     * Clears reading activity, books, favourite pages, highlights, mizTable and search history,
     * then removes EnBookDatabase's file. The setting, settings, Color and user tables are kept.
     */
    public void EmptyLib() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM books_activity");
        db.execSQL("DELETE FROM books");
        db.execSQL("DELETE FROM pages_fav");
        db.execSQL("DELETE FROM highlite");
        db.execSQL("DELETE FROM mizTable");
        clearSearchHistory();
        EnBookDatabase.DeleteFile(context);
    }

    /**
     * Upserts on the key BookID, PageNumber, StartIndex and EndIndex checked by Exist. Only a
     * fresh insert gets the normalised Uplodaed (0 or 1), Action "add" and ServerID. The update
     * path hands the raw item to UpdateHighlite. Note and ServerID must be non-null, because their
     * length is read.
     */
    public void InserHighlite(HighlightItem mItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BookID", mItem.bookID);
        values.put("PageNumber", mItem.PageNumber);
        values.put("HighliteText", mItem.Text);
        values.put("SimpleHighliteText", mItem.Text);
        // An empty Note, or the literal string "null" in any case, is stored as an empty string.
        // Any other note is stored as given.
        values.put("Note", mItem.Note.length() > 0 && !mItem.Note.equalsIgnoreCase("null") ? mItem.Note : "");
        values.put("StartIndex", mItem.StartIndex);
        values.put("EndIndex", mItem.EndIndex);
        values.put("Lengh", mItem.Lengh);
        values.put("HighliteColor", mItem.HighliteColor);
        if (mItem.Uploaded != 1)
            values.put("Uplodaed", "0");
        else
            values.put("Uplodaed", "1");

        values.put("Action", "add");
        // A ServerID of length 0 or 1 is stored as "0". For example, "" becomes "0" while "123" is
        // kept as is.
        if (mItem.ServerID.length() < 2)
            values.put("ServerID", "0");
        else
            values.put("ServerID", mItem.ServerID);

        if (Exist(mItem)) {
            UpdateHighlite(mItem);
        } else {
            if (!db.isOpen()) {
                db = this.getWritableDatabase();
            }
            db.insert(HighliteTable, null, values);
        }
    }

    /**
     * Builds each row exactly as InserHighlite does. When transaction is true, all rows commit
     * together at the end. Exist and UpdateHighlite, called inside the loop, go through the same
     * helper connection and so run within that transaction.
     */
    public void InserHighlites(ArrayList<HighlightItem> mItems, boolean transaction) {
        SQLiteDatabase db = this.getWritableDatabase();
        if (transaction) {
            db.beginTransaction();
        }
        for (int i = 0; i < mItems.size(); i++) {
            HighlightItem mItem = mItems.get(i);
            ContentValues values = new ContentValues();
            values.put("BookID", mItem.bookID);
            values.put("PageNumber", mItem.PageNumber);
            values.put("HighliteText", mItem.Text);
            values.put("SimpleHighliteText", mItem.Text);
            values.put("Note", mItem.Note.length() > 0 && !mItem.Note.equalsIgnoreCase("null") ? mItem.Note : "");
            values.put("StartIndex", mItem.StartIndex);
            values.put("EndIndex", mItem.EndIndex);
            values.put("Lengh", mItem.Lengh);
            values.put("HighliteColor", mItem.HighliteColor);
            if (mItem.Uploaded != 1)
                values.put("Uplodaed", "0");
            else
                values.put("Uplodaed", "1");

            values.put("Action", "add");
            if (mItem.ServerID.length() < 2)
                values.put("ServerID", "0");
            else
                values.put("ServerID", mItem.ServerID);

            if (Exist(mItem)) {
                UpdateHighlite(mItem);
            } else {
                if (!db.isOpen()) {
                    db = this.getWritableDatabase();
                }
                db.insert(HighliteTable, null, values);
            }
        }
        if (transaction) {
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public void InserHighlites(ArrayList<HighlightItem> mItems) {
        InserHighlites(mItems, false);
    }

    /**
     * Finds the target row through GetID, which uses the same key as Exist. If no row matches, the
     * id is -1 and the update changes nothing. Unlike the insert path, it writes Uploaded,
     * ServerID and Action exactly as the item holds them.
     */
    public void UpdateHighlite(HighlightItem mItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("BookID", mItem.bookID);
        values.put("PageNumber", mItem.PageNumber);
        values.put("HighliteText", mItem.Text);
        values.put("SimpleHighliteText", mItem.Text);
        values.put("Note", mItem.Note.length() > 0 && !mItem.Note.equalsIgnoreCase("null") ? mItem.Note : "");
        values.put("StartIndex", mItem.StartIndex);
        values.put("EndIndex", mItem.EndIndex);
        values.put("Lengh", mItem.Lengh);
        values.put("HighliteColor", mItem.HighliteColor);
        values.put("Uplodaed", mItem.Uploaded);
        values.put("ServerID", mItem.ServerID);
        values.put("Action", mItem.Action);

        if (!db.isOpen())
            db = this.getWritableDatabase();
        db.update(HighliteTable, values, " id=" + GetID(mItem), null);
    }

    /**
     * Hard-deletes by RowID, as filled in by the Get* readers. This differs from an Action of
     * 'delete', which keeps the row and only hides it from the readers.
     */
    public void DeleteHighlite(HighlightItem mItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(HighliteTable, " id=" + mItem.RowID, null);
    }

    public void DropHighlites() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM highlite");
    }

    /**
     * When sended is true, only rows with Uplodaed 0 are removed. When false, the whole pages_fav
     * table is emptied.
     */
    public void DropFavPages(boolean sended) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM pages_fav" + (sended ? " where Uplodaed = 0 " : ""));
    }

    /**
     * An empty bookID searches highlights across all books. The search word is wrapped as %word%,
     * and a null or "null" word becomes %%. That matches any non-NULL text or note, so only rows
     * where both HighliteText and Note are NULL drop out. Only Action 'add' rows are returned,
     * ordered numerically by page.
     */
    public ArrayList<HighlightItem> GetBookHighlite(String bookID, String SearchWord) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        if (SearchWord == null || SearchWord.equalsIgnoreCase("null")) {
            SearchWord = "";
        }
        String selectQuery = "SELECT * FROM " + HighliteTable + " WHERE BookID = ? And ( HighliteText like ? OR Note like ? ) And Action like 'add' Order By CAST(PageNumber AS INTEGER) ASC";
        if (bookID.length() < 1) {
            selectQuery = "SELECT * FROM " + HighliteTable + " WHERE ( HighliteText like ? OR Note like ? ) And Action like 'add' Order By CAST(PageNumber AS INTEGER) ASC";
        }
        String pattern = "%" + SearchWord + "%";

        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, bookID.length() < 1 ? new String[]{pattern, pattern} : new String[]{bookID, pattern, pattern});
        if (c.moveToFirst()) {
            do {
                HighlightItem item = new HighlightItem();
                item.bookID = c.getString(c.getColumnIndex("BookID"));
                item.PageNumber = c.getInt(c.getColumnIndex("PageNumber"));
                item.HighliteColor = c.getString(c.getColumnIndex("HighliteColor"));
                item.Note = c.getString(c.getColumnIndex("Note"));
                item.EndIndex = c.getInt(c.getColumnIndex("EndIndex"));
                item.StartIndex = c.getInt(c.getColumnIndex("StartIndex"));
                item.Lengh = c.getInt(c.getColumnIndex("Lengh"));
                item.Text = c.getString(c.getColumnIndex("HighliteText"));
                item.ServerID = c.getString(c.getColumnIndex("ServerID"));
                item.Uploaded = c.getInt(c.getColumnIndex("Uplodaed"));
                item.Action = c.getString(c.getColumnIndex("Action"));
                item.RowID = c.getInt(c.getColumnIndex("id"));

                // Stored text that is NULL, or the literal string "null", reaches the caller as an
                // empty string.
                if (item.Text == null || item.Text.equalsIgnoreCase("null"))
                    item.Text = "";

                result.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }


    public int GetBookHighliteCount(String bookID, String SearchWord) {
        if (SearchWord != null && SearchWord.equalsIgnoreCase("null")) {
            SearchWord = "";
        }
        // Counts rows whose Action is not 'delete'. A row whose Action is NULL is not counted,
        // because NULL != 'delete' is not true in SQL.
        String selectQuery = "SELECT count(*) FROM " + HighliteTable + " where BookID = ? And Action != 'delete' ";

        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(bookID)});
        int res = 0;
        c.moveToFirst();
        if (c.getCount() > 0) {
            if (c.getInt(0) > 0)
                res = c.getInt(0);
        }
        if (c != null)
            c.close();
        return res;
    }

    /**
     * Combines the book's highlights and notes (Action not 'delete') with its favourite pages
     * (Metod not 'delete') in one list. Favourite pages appear as HighlightItems with colour "1",
     * RowID 0 and the page text from EnBookDatabase, prefixed by ":\n".
     */
    public ArrayList<HighlightItem> GetAllBookUserActivity(String bookID, String SearchWord) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        if (SearchWord == null || SearchWord.equalsIgnoreCase("null")) {
            SearchWord = "";
        }
        String selectQuery = "SELECT * FROM " + HighliteTable + " WHERE BookID = ? And ( HighliteText like ? OR Note like ? ) And Action != 'delete' Order By CAST(PageNumber AS INTEGER) ASC";
        if (bookID.length() < 1) {
            selectQuery = "SELECT * FROM " + HighliteTable + " WHERE ( HighliteText like ? OR Note like ? ) And Action != 'delete' Order By CAST(PageNumber AS INTEGER) ASC";
        }
        String pattern = "%" + SearchWord + "%";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, bookID.length() < 1 ? new String[]{pattern, pattern} : new String[]{bookID, pattern, pattern});
        if (c.moveToFirst()) {
            do {
                HighlightItem item = new HighlightItem();
                item.bookID = c.getString(c.getColumnIndex("BookID"));
                item.PageNumber = c.getInt(c.getColumnIndex("PageNumber"));
                item.HighliteColor = c.getString(c.getColumnIndex("HighliteColor"));
                item.Note = c.getString(c.getColumnIndex("Note"));
                item.EndIndex = c.getInt(c.getColumnIndex("EndIndex"));
                item.StartIndex = c.getInt(c.getColumnIndex("StartIndex"));
                item.Lengh = c.getInt(c.getColumnIndex("Lengh"));
                item.Text = c.getString(c.getColumnIndex("HighliteText"));
                item.ServerID = c.getString(c.getColumnIndex("ServerID"));
                item.Uploaded = c.getInt(c.getColumnIndex("Uplodaed"));
                item.Action = c.getString(c.getColumnIndex("Action"));
                item.RowID = c.getInt(c.getColumnIndex("id"));

                if (item.Text == null || item.Text.equalsIgnoreCase("null"))
                    item.Text = "";

                result.add(item);

            } while (c.moveToNext());
        }
        c.close();
        // This pages_fav query matches book_id with LIKE on the raw bookID. An empty bookID, which
        // returns highlights for every book above, therefore matches only rows whose book_id is
        // empty.
        String selectQuery1 = "SELECT * FROM pages_fav WHERE book_id like ? And Metod != 'delete' Order By CAST(page_id AS INTEGER) ASC";
        Cursor c1 = db1.rawQuery(selectQuery1, new String[]{bookID});
        if (c1.moveToFirst()) {
            do {
                HighlightItem item = new HighlightItem();
                item.bookID = c1.getString(c1.getColumnIndex("book_id"));
                item.PageNumber = c1.getInt(c1.getColumnIndex("page_id"));
                item.HighliteColor = "1";
                item.Note = "";
                item.EndIndex = 0;
                item.StartIndex = 0;
                item.Lengh = 0;
                item.Text = ":\n" + EnBookDatabase.getInstance(context).GetPage(bookID, "" + item.PageNumber);
                item.ServerID = "0";
                item.Uploaded = 0;
                item.Action = "";
                item.RowID = 0;

                result.add(item);

            } while (c1.moveToNext());
        }
        c1.close();

        Comparator<HighlightItem> comparator = new Comparator<HighlightItem>() {
            @Override
            public int compare(HighlightItem left, HighlightItem right) {
                return left.PageNumber - right.PageNumber;
            }

        };
        // Collections.sort is stable. On a shared page, highlights therefore keep their query
        // order and are followed by the favourite-page entry. For example, highlights on pages 3
        // and 7 plus a favourite page 3 end up ordered 3 (highlight), 3 (page), 7.
        Collections.sort(result, comparator);

        return result;
    }

    /**
     * Counts every highlite row, including those whose Action is 'delete'.
     */
    public int GetHighliteCount() {
        String selectQuery = "SELECT * FROM " + HighliteTable;
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, null);
        int res = c.getCount();
        c.close();
        return res;
    }

    /**
     * PageNumber LIKE a plain number string without wildcards works as a case-insensitive equality
     * test. Rows are sorted by Lengh ascending, so shorter highlights come first. An empty colour
     * is returned as "1".
     */
    public ArrayList<HighlightItem> GetPageHighlite(String bookID, String PageNumber) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + HighliteTable + " WHERE BookID = ? And PageNumber like ? And Action like 'add' Order By Lengh ASC";

        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(bookID), String.valueOf(PageNumber)});
        if (c.moveToFirst()) {
            do {
                HighlightItem item = new HighlightItem();
                item.bookID = c.getString(c.getColumnIndex("BookID"));
                item.PageNumber = c.getInt(c.getColumnIndex("PageNumber"));
                item.HighliteColor = c.getString(c.getColumnIndex("HighliteColor"));
                item.Note = c.getString(c.getColumnIndex("Note"));
                item.EndIndex = c.getInt(c.getColumnIndex("EndIndex"));
                item.StartIndex = c.getInt(c.getColumnIndex("StartIndex"));
                item.Lengh = c.getInt(c.getColumnIndex("Lengh"));
                item.Text = c.getString(c.getColumnIndex("HighliteText"));
                item.ServerID = c.getString(c.getColumnIndex("ServerID"));
                item.Uploaded = c.getInt(c.getColumnIndex("Uplodaed"));
                item.Action = c.getString(c.getColumnIndex("Action"));
                item.RowID = c.getInt(c.getColumnIndex("id"));
                if (item.HighliteColor.length() < 1)
                    item.HighliteColor = "1";
                result.add(item);

            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Picks rows that still need sending: Uplodaed 0, or an empty ServerID. The bookID "-1"
     * selects every book. Inserts from InserHighlite store a short ServerID as "0", which has
     * length 1, so those rows match only through Uplodaed=0.
     */
    public ArrayList<HighlightItem> GetLocalHighlite(String bookID) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        String selectQuery = "SELECT * FROM " + HighliteTable + " WHERE BookID = ? AND ( Uplodaed=0 OR LENGTH(ServerID) < 1)";
        String[] selectionArgs = new String[]{bookID};
        if (bookID.equalsIgnoreCase("-1")) {
            selectQuery = "SELECT * FROM " + HighliteTable + " WHERE (Uplodaed=0 OR LENGTH(ServerID) < 1)";
            selectionArgs = null;
        }

        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, selectionArgs);
        if (c.moveToFirst()) {
            do {
                HighlightItem item = new HighlightItem();
                item.bookID = c.getString(c.getColumnIndex("BookID"));
                item.PageNumber = c.getInt(c.getColumnIndex("PageNumber"));
                item.HighliteColor = c.getString(c.getColumnIndex("HighliteColor"));
                item.Note = c.getString(c.getColumnIndex("Note"));
                item.EndIndex = c.getInt(c.getColumnIndex("EndIndex"));
                item.StartIndex = c.getInt(c.getColumnIndex("StartIndex"));
                item.Lengh = c.getInt(c.getColumnIndex("Lengh"));
                item.Text = c.getString(c.getColumnIndex("HighliteText"));
                item.ServerID = c.getString(c.getColumnIndex("ServerID"));
                item.Uploaded = c.getInt(c.getColumnIndex("Uplodaed"));
                item.Action = c.getString(c.getColumnIndex("Action"));
                item.RowID = c.getInt(c.getColumnIndex("id"));
                result.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Uses the same pending-upload test for favourite pages, with "-1" selecting all books. Any
     * exception is swallowed, and the list built up to that point is returned, which may be empty
     * or partial.
     */
    public ArrayList<PageFavItem> GetLocalPagesFav(String bookID) {
        ArrayList<PageFavItem> result = new ArrayList<>();
        String selectQuery = "SELECT * FROM pages_fav WHERE book_id like ? AND ( Uplodaed=0 OR LENGTH(ServerID) < 1)";
        String[] selectionArgs = new String[]{bookID};
        if (bookID.equalsIgnoreCase("-1")) {
            selectQuery = "SELECT * FROM pages_fav WHERE (Uplodaed=0 OR LENGTH(ServerID) < 1)";
            selectionArgs = null;
        }

        try {
            SQLiteDatabase db1 = this.getReadableDatabase();
            Cursor c = db1.rawQuery(selectQuery, selectionArgs);
            if (c.moveToFirst()) {
                do {
                    PageFavItem item = new PageFavItem();
                    item.bookID = c.getString(c.getColumnIndex("book_id"));
                    item.PageNumber = c.getInt(c.getColumnIndex("page_id"));
                    item.ServerID = c.getString(c.getColumnIndex("ServerID"));
                    item.Uploaded = c.getInt(c.getColumnIndex("Uplodaed"));
                    item.Action = c.getString(c.getColumnIndex("Metod"));

                    result.add(item);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * count(*) yields exactly one row, so the loop reads that single value. The result is 0 when
     * the book has no favourite pages except ones marked 'delete'.
     */
    public int GetFavPageCount(String bookID) {
        String selectQuery = "SELECT count(*) FROM pages_fav where book_id = ? And Metod != 'delete'";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(bookID)});
        int res = 0;
        if (c.moveToFirst()) {
            do {
                res = c.getInt(0);
            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Uses bookID both to find the favourite rows and to read page text from EnBookDatabase.
     */
    public ArrayList<HighlightItem> getPageFav(String bookID) {
        return getPageFav(bookID, bookID);
    }

    /**
     * The same, with each page's text read under realID, the key of the book's contents.
     */
    public ArrayList<HighlightItem> getPageFav(String bookID, String realID) {
        ArrayList<HighlightItem> result = new ArrayList<>();
        SQLiteDatabase mydb = this.getReadableDatabase();
        Cursor allrows1 = mydb.rawQuery("SELECT * FROM pages_fav where book_id like ? And Metod like 'add' Order By page_id ASC", new String[]{String.valueOf(bookID)});
        if (allrows1.moveToFirst()) {
            do {
                HighlightItem item = new HighlightItem();
                item.bookID = allrows1.getString(allrows1.getColumnIndex("book_id"));
                item.PageNumber = allrows1.getInt(allrows1.getColumnIndex("page_id"));
                item.HighliteColor = "1";
                item.Note = "";
                item.EndIndex = 0;
                item.StartIndex = 0;
                item.Lengh = 0;
                item.Text = ":\n" + EnBookDatabase.getInstance(context).GetPage(realID, "" + item.PageNumber);
                item.ServerID = "0";
                item.Uploaded = 0;
                item.Action = "";
                item.RowID = 0;

                result.add(item);
            } while (allrows1.moveToNext());
        }
        allrows1.close();
        // This closes the helper's shared connection. Later calls reopen it through
        // getReadableDatabase or getWritableDatabase, and the isOpen checks in the writers fetch a
        // fresh handle if a caller is still holding this one.
        mydb.close();
        return result;
    }

    /**
     * Removes highlights whose ServerID compares above 0, for one book, or for every book when
     * bookID is "-1". The empty bind array matches the "-1" statement, which has no placeholder.
     */
    public void DeleteSyncHighlite(String bookID) {
        String selectQuery;
        String[] bindArgs;
        if (!bookID.equalsIgnoreCase("-1")) {
            selectQuery = "Delete FROM " + HighliteTable + " WHERE ServerID > 0 and BookID = ?";
            bindArgs = new String[]{bookID};
        } else {
            selectQuery = "Delete FROM " + HighliteTable + " WHERE ServerID > 0 ";
            bindArgs = new String[0];
        }

        SQLiteDatabase db1 = this.getReadableDatabase();
        db1.execSQL(selectQuery, bindArgs);
    }

    /**
     * Removes favourite pages whose Uplodaed is above 0, for one book or, with "-1", for all
     * books. Rows still at Uplodaed 0 stay for GetLocalPagesFav.
     */
    public void DeleteSyncPageFav(String bookID) {
        String selectQuery;
        String[] bindArgs;
        if (!bookID.equalsIgnoreCase("-1")) {
            selectQuery = "Delete FROM pages_fav WHERE Uplodaed > 0 and book_id = ?";
            bindArgs = new String[]{bookID};
        } else {
            selectQuery = "Delete FROM pages_fav WHERE Uplodaed > 0 ";
            bindArgs = new String[0];
        }

        SQLiteDatabase db1 = this.getReadableDatabase();
        db1.execSQL(selectQuery, bindArgs);
    }

    /**
     * The WHERE clause here must stay identical to GetID's. Otherwise InserHighlite could find a
     * row as existing while UpdateHighlite targets a different id, or none. StartIndex and
     * EndIndex are ints, so they are spliced in directly.
     */
    public boolean Exist(HighlightItem item) {
        String selectQuery = "SELECT * FROM " + HighliteTable + " WHERE BookID = ? And PageNumber like ? AND StartIndex=" + item.StartIndex + " AND EndIndex=" + item.EndIndex;
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(item.bookID), String.valueOf(item.PageNumber)});
        boolean result = false;

        if (c.getCount() > 0)
            result = true;
        c.close();
        return result;
    }

    /**
     * Returns the id of the first row on the same key as Exist, or -1 when nothing matches.
     * UpdateHighlite passes -1 straight into its WHERE clause.
     */
    public int GetID(HighlightItem item) {
        String selectQuery = "SELECT * FROM " + HighliteTable + " WHERE BookID = ? And PageNumber like ? AND StartIndex=" + item.StartIndex + " AND EndIndex=" + item.EndIndex;
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(item.bookID), String.valueOf(item.PageNumber)});
        int result = -1;
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = c.getInt(c.getColumnIndex("id"));
        }
        c.close();
        return result;
    }

    /**
     * Maps a server colour id to the stored colour string. If several rows share the id, the last
     * row read wins. Returns "" when there is no match.
     */
    public String GetColor(String id) {
        String res = "";
        String selectQuery = "SELECT * FROM Color WHERE ServerID =?";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (c.moveToFirst()) {
            do {

                res = c.getString(c.getColumnIndex("Color"));


            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * The reverse of GetColor. It looks up by colour string with LIKE, so matching ignores ASCII
     * case. Returns the ServerID of the last match, or "" when there is none.
     */
    public String GetColorName(String color) {
        String res = "";
        String selectQuery = "SELECT * FROM Color WHERE Color like ?";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(color)});
        if (c.moveToFirst()) {
            do {

                res = c.getString(c.getColumnIndex("ServerID"));


            } while (c.moveToNext());
        }
        c.close();
        return res;
    }

    /**
     * Inserts only when the colour string is not already stored. An existing colour keeps its old
     * ServerID, even when id differs.
     */
    public void InserColor(String color, String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("ServerID", id);
        values.put("Color", color);
        if (!Exist(color)) {
            if (!db.isOpen()) {
                db = this.getWritableDatabase();
            }
            db.insert("Color", null, values);
        }
    }

    public boolean Exist(String color) {
        String selectQuery = "SELECT * FROM Color WHERE Color like ?";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(color)});
        boolean result = false;

        if (c.getCount() > 0)
            result = true;
        c.close();
        return result;
    }

    /**
     * Sets Uplodaed on the book's books_activity row. When the book has no row, the update matches
     * nothing and no row is created.
     */
    public void UpdateBooksFav(String bookID, String upload) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Uplodaed", upload);

        if (db.isOpen()) {
            db.update("books_activity", values, "book_id=?", new String[]{String.valueOf(bookID)});
        } else {
            db = this.getWritableDatabase();
            db.update("books_activity", values, "book_id=?", new String[]{String.valueOf(bookID)});
        }
    }

    /**
     * Writes each item through the single-item upsert with no transaction, so a failure midway
     * leaves the earlier items saved.
     */
    public void InsertPageFev(ArrayList<PageFavItem> favItems) {
        SQLiteDatabase db = this.getWritableDatabase();
        for (PageFavItem item : favItems) {
            InsertPageFev(item);
        }
    }

    /**
     * The items go through the same upsert as the plain overload. They run on the helper's single
     * connection, so the upsert's own getWritableDatabase calls join this transaction and
     * everything commits at the end.
     */
    public void InsertPageFevTransaction(ArrayList<PageFavItem> favItems) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        for (PageFavItem item : favItems) {
            InsertPageFev(item);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * pages_fav is keyed by (book_id, page_id); "is" also matches a NULL book_id. A new row always
     * starts with Uplodaed 0 whatever the item says, while an existing row takes the item's
     * Uploaded, Metod and a non-empty ServerID (an empty one keeps the stored id, which the
     * server's delete needs).
     */
    public void InsertPageFev(PageFavItem favItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("book_id", favItem.bookID);
        values.put("page_id", favItem.PageNumber);
        values.put("ServerID", favItem.ServerID);
        values.put("Metod", favItem.Action);
        // Exist receives the page number as a string, and page_id's INTEGER column compares it as
        // a number. That is why the UPDATE below can splice the int directly.
        if (!Exist(favItem.bookID, "" + favItem.PageNumber)) {
            values.put("Uplodaed", 0);
            if (db.isOpen())
                db.insert("pages_fav", null, values);
            else {
                db = this.getWritableDatabase();
                db.insert("pages_fav", null, values);
            }
        } else {
            values.put("Uplodaed", favItem.Uploaded);
            if (favItem.ServerID.length() < 1)
                values.remove("ServerID");
            if (db.isOpen())
                db.update("pages_fav", values, "book_id is ? And page_id=" + favItem.PageNumber, new String[]{String.valueOf(favItem.bookID)});
            else {
                db = this.getWritableDatabase();
                db.update("pages_fav", values, "book_id is ? And page_id=" + favItem.PageNumber, new String[]{String.valueOf(favItem.bookID)});
            }
        }
    }

    /**
     * Builds an item with an empty ServerID. On the update path this keeps the stored id, while a
     * new row stores "" and is then picked up by GetLocalPagesFav. A non-numeric pageNumber makes
     * Integer.valueOf throw before anything is written.
     */
    public void InsertPageFev(String bookID, String pageNumber, String metod, int upload) {
        PageFavItem favItem = new PageFavItem();
        favItem.bookID = bookID;
        favItem.PageNumber = Integer.valueOf(pageNumber);
        favItem.Action = metod;
        favItem.Uploaded = upload;
        favItem.ServerID = "";
        InsertPageFev(favItem);
    }

    /**
     * The "is" operator lets a NULL book_id match as well. This is the existence test
     * InsertPageFev uses, so both must keep the same key.
     */
    public boolean Exist(String bookID, String pageNumber) {
        String selectQuery = "SELECT * FROM pages_fav WHERE book_id is ? And page_id=?";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(bookID), String.valueOf(pageNumber)});
        boolean result = false;
        if (c.getCount() > 0)
            result = true;
        c.close();
        return result;
    }

    /**
     * A page that is not numeric after trimming returns false without querying. Only rows with
     * Metod 'add' count as favourites, so a page whose Metod is 'delete' reports false.
     */
    public boolean IsFev(String bookID, String pageNumber) {
        String s = pageNumber.trim();
        try {
            Double.parseDouble(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
        if (s.length() < 1) {
            return false;
        }
        String selectQuery = "SELECT * FROM pages_fav WHERE book_id is ? And page_id=? And Metod like 'add'";
        SQLiteDatabase db1 = this.getReadableDatabase();
        Cursor c = db1.rawQuery(selectQuery, new String[]{String.valueOf(bookID), s});
        boolean result = false;
        if (c.getCount() > 0)
            result = true;
        c.close();
        return result;
    }

    /**
     * Returns an open cursor over pages not yet uploaded, for one book or, with "-1", all books.
     * The caller owns the cursor and must close it.
     */
    public Cursor AllPageFev(String bookID) {
        String selectQuery = "SELECT * FROM pages_fav WHERE book_id = ? And Uplodaed=0";
        String[] selectionArgs = new String[]{bookID};
        if (bookID.equalsIgnoreCase("-1")) {
            selectQuery = "SELECT * FROM pages_fav WHERE Uplodaed=0";
            selectionArgs = null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, selectionArgs);
        return c;
    }

    /**
     * Builds page markers. When n is false, h alone yields note-free highlights. When n is true,
     * each highlight is typed "n" or "h" by its Note and kept according to the matching flag.
     * Either way only the first marker per page per type is kept. For example, page 5 with two
     * plain highlights and one note, with h and n set, gives one "h" and one "n" entry. With p
     * set, every non-deleted favourite page is appended, without de-duplication.
     */
    public ArrayList<DownHList> GetSampleExtera(String bookID, boolean h, boolean n, boolean p) {
        ArrayList<DownHList> result = new ArrayList<>();
        ArrayList<String> hPageNumbers = new ArrayList<>();
        ArrayList<String> nPageNumbers = new ArrayList<>();
        String query;
        if (!n) {
            if (h) {
                query = "select * from " + HighliteTable + " where BookID = ? and Note='' and Action != 'delete'";
                SQLiteDatabase db = this.getReadableDatabase();
                Cursor c = db.rawQuery(query, new String[]{String.valueOf(bookID)});
                c.moveToFirst();
                if (c.moveToFirst()) {
                    do {
                        DownHList downHList = new DownHList();
                        downHList.pageNumber = "" + c.getInt(c.getColumnIndex("PageNumber"));
                        downHList.color = c.getString(c.getColumnIndex("HighliteColor"));
                        downHList.type = "h";
                        downHList.startIndex = c.getInt(c.getColumnIndex("StartIndex"));

                        // An empty colour becomes "1" only in this note-free branch. The n branch
                        // passes the stored colour through unchanged.
                        if (downHList.color.length() < 1)
                            downHList.color = "1";
                        // The page is recorded even when the marker was skipped. hPageNumbers can
                        // therefore hold repeats, but the indexOf test still gives one marker per
                        // page.
                        if (hPageNumbers.indexOf(downHList.pageNumber) < 0)
                            result.add(downHList);
                        hPageNumbers.add(downHList.pageNumber);

                    } while (c.moveToNext());
                }
                c.close();
            }
        } else {
            query = "select * from " + HighliteTable + " where BookID = ? and Action != 'delete'";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(bookID)});
            c.moveToFirst();
            if (c.getCount() > 0) {
                do {
                    DownHList downHList = new DownHList();
                    downHList.pageNumber = "" + c.getInt(c.getColumnIndex("PageNumber"));
                    downHList.color = c.getString(c.getColumnIndex("HighliteColor"));
                    if (c.getString(c.getColumnIndex("Note")).length() > 0) {
                        downHList.type = "n";
                    } else {
                        downHList.type = "h";
                    }

                    downHList.startIndex = c.getInt(c.getColumnIndex("StartIndex"));

                    if (downHList.type.equalsIgnoreCase("h") && h) {
                        if (hPageNumbers.indexOf(downHList.pageNumber) < 0) {
                            result.add(downHList);
                            hPageNumbers.add(downHList.pageNumber);
                        }
                    } else {
                        if (downHList.type.equalsIgnoreCase("n") && n) {
                            if (nPageNumbers.indexOf(downHList.pageNumber) < 0) {
                                result.add(downHList);
                                nPageNumbers.add(downHList.pageNumber);
                            }
                        }
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        if (p) {
            query = "select * from pages_fav where book_id = ? And Metod != 'delete'";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(query, new String[]{String.valueOf(bookID)});
            c.moveToFirst();
            if (c.moveToFirst()) {
                do {
                    DownHList downHList = new DownHList();
                    downHList.pageNumber = c.getString(c.getColumnIndex("page_id"));
                    downHList.color = "";
                    downHList.type = "page";
                    downHList.startIndex = 0;
                    result.add(downHList);
                } while (c.moveToNext());
            }
            c.close();
        }
        return result;
    }

    public ArrayList<MizTableItem> LoadMizData() {
        ArrayList<MizTableItem> result = new ArrayList<>();

        // Returns at most the ten most recent rows by time. Uploaded is set to 0 on every item
        // whatever the stored value.
        String query = "select * from mizTable order by time desc limit 10";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                MizTableItem item = new MizTableItem();

                item.bookID = c.getString(c.getColumnIndex("bookID"));
                item.State = c.getInt(c.getColumnIndex("state"));
                item.TimeStamp = c.getLong(c.getColumnIndex("time"));
                item.Uploaded = 0;
                item.Page = c.getInt(c.getColumnIndex("page"));

                result.add(item);

            } while (c.moveToNext());
        }

        c.close();
        return result;
    }

    /**
     * Upserts one row per bookID. createMizTable runs first, so files without the table still
     * work. uploaded is normalised to 1 only when the item says 1, otherwise 0.
     */
    public void insertToMizTable(MizTableItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        createMizTable();
        ContentValues values = new ContentValues();
        values.put("bookID", item.bookID);
        values.put("time", item.TimeStamp);
        values.put("state", item.State);
        values.put("page", item.Page);
        if (item.Uploaded != 1)
            values.put("uploaded", "0");
        else
            values.put("uploaded", "1");
        if (Exist(item)) {
            if (!db.isOpen()) {
                db = this.getWritableDatabase();
            }
            db.update("mizTable", values, "bookID=?", new String[]{String.valueOf(item.bookID)});
        } else {
            if (!db.isOpen()) {
                db = this.getWritableDatabase();
            }
            db.insert("mizTable", null, values);
        }
    }

    /**
     * The same upsert as the single-item version, for a whole list inside one transaction. Exist
     * and createMizTable inside the loop use the same connection, so the whole batch commits at
     * the end.
     */
    public void insertToMizTable(ArrayList<MizTableItem> items) {
        SQLiteDatabase db = this.getWritableDatabase();
        createMizTable();
        db.beginTransaction();
        for (int i = 0; i < items.size(); i++) {
            MizTableItem item = items.get(i);
            ContentValues values = new ContentValues();

            values.put("bookID", item.bookID);
            values.put("time", item.TimeStamp);
            values.put("state", item.State);
            values.put("page", item.Page);
            if (item.Uploaded != 1)
                values.put("uploaded", "0");
            else
                values.put("uploaded", "1");
            if (Exist(item)) {
                if (!db.isOpen()) {
                    db = this.getWritableDatabase();
                }
                db.update("mizTable", values, "bookID=?", new String[]{String.valueOf(item.bookID)});
            } else {
                if (!db.isOpen()) {
                    db = this.getWritableDatabase();
                }
                db.insert("mizTable", null, values);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * mizTable's key is bookID alone. Both insertToMizTable and updateMizItem rely on this check
     * to keep one row per book.
     */
    public boolean Exist(MizTableItem item) {
        String selectQuery = "SELECT * FROM mizTable WHERE bookID =?";
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(item.bookID)});
        boolean result = false;
        if (c.getCount() > 0)
            result = true;
        c.close();
        return result;
    }

    /**
     * Reports only whether mizTable has any row at all, not how many.
     */
    public boolean MizTableItemCount() {
        String selectQuery = "SELECT Count(*) FROM mizTable ";
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        Cursor c = db.rawQuery(selectQuery, null);

        boolean result = false;
        if (c.moveToFirst()) {
            int res = c.getInt(0);
            if (res > 0)
                result = true;
        }
        c.close();
        return result;
    }

    /**
     * Rows whose book, per the Database DAO, is a sample or no longer there are left out. Each row costs one book
     * lookup. Rows whose uploaded is NULL do not match uploaded = 0.
     */
    public ArrayList<MizTableItem> getNotSyncMizTable() {
        ArrayList<MizTableItem> result = new ArrayList<>();
        String selectQuery = "SELECT * FROM mizTable where uploaded = 0 ";
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        if (!MizTableItemCount()) {
            LoadLastLib();
        }
        Cursor c = db.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                MizTableItem item = new MizTableItem();
                item.bookID = c.getString(c.getColumnIndex("bookID"));
                item.State = c.getInt(c.getColumnIndex("state"));
                item.TimeStamp = c.getLong(c.getColumnIndex("time"));
                // The query already limited rows to uploaded = 0, so the item simply records 0.
                item.Uploaded = 0;
                item.Page = c.getInt(c.getColumnIndex("page"));

                ServerBookData book = Database.getInstance(context).DaoAccess().getBookInfo(item.bookID);
                if (book != null && !book.convertToLibBook().isSample())
                    result.add(item);

            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Returns the total number of mizTable rows, whatever their uploaded state.
     */
    public int mizBookCount() {
        String selectQuery = "SELECT Count(*) FROM mizTable";
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        Cursor c = db.rawQuery(selectQuery, null);
        int result = 0;
        if (c.moveToFirst()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * When the book has no row, returns a new MizTableItem with its default field values. If
     * several rows share the bookID, the last one read wins.
     */
    public MizTableItem getSingleMizTableItem(String bookID) {
        MizTableItem result = new MizTableItem();
        String selectQuery = "SELECT * FROM mizTable where bookID = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(bookID)});

        if (c.moveToFirst()) {
            do {
                result.bookID = c.getString(c.getColumnIndex("bookID"));
                result.State = c.getInt(c.getColumnIndex("state"));
                result.TimeStamp = c.getLong(c.getColumnIndex("time"));
                result.Uploaded = c.getInt(c.getColumnIndex("uploaded"));
                result.Page = c.getInt(c.getColumnIndex("page"));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Deletes every mizTable row, uploaded or not.
     */
    public void dropMizItem() {
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        String sql = "delete from  mizTable ";
        db.execSQL(sql);
    }

    /**
     * Marks every row as uploaded, so allMizItemUploaded then returns true and getNotSyncMizTable
     * returns an empty list.
     */
    public void uploadAllMizItem() {
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        String sql = "update mizTable set uploaded=1";
        db.execSQL(sql);
    }

    /**
     * Returns true when no row has uploaded = 0, including when the table is empty.
     */
    public boolean allMizItemUploaded() {
        String selectQuery = "SELECT * FROM mizTable WHERE uploaded = 0";
        SQLiteDatabase db = this.getReadableDatabase();
        createMizTable();
        Cursor c = db.rawQuery(selectQuery, null);
        boolean result = true;
        if (c.getCount() > 0)
            result = false;
        c.close();
        return result;
    }

    /**
     * Always writes state 1, and uploaded as 1 only when the item's value is 1.
     */
    public void updateMizItem(MizTableItem item) {
        // Upserts by bookID like insertToMizTable. createMizTable runs first, so Exist below
        // always has a table to query.
        createMizTable();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("bookID", item.bookID);
        values.put("time", item.TimeStamp);
        values.put("state", 1);
        values.put("page", item.Page);
        values.put("uploaded", item.Uploaded == 1 ? 1 : 0);

        if (Exist(item)) {
            if (!db.isOpen()) {
                db = this.getWritableDatabase();
            }
            db.update("mizTable", values, "bookID=?", new String[]{String.valueOf(item.bookID)});
        } else {
            if (!db.isOpen()) {
                db = this.getWritableDatabase();
            }
            db.insert("mizTable", null, values);
        }
    }

    /**
     * Any failure, such as an error while opening, is swallowed. The following query on mizTable
     * then raises its own error if the table is still missing.
     */
    private void createMizTable() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String Query = "CREATE TABLE IF  NOT EXISTS mizTable (id INTEGER PRIMARY KEY AUTOINCREMENT,bookID Text," +
                    "time INTEGER , " +
                    "uploaded INTEGER , " +
                    "state INTEGER,page INTEGER);";
            db.execSQL(Query);
        } catch (Exception ignored) {
        }
    }

    /**
     * Matches the title exactly. An existing title only gets its time refreshed and the method
     * returns false. A new title is inserted with the current time and the method returns true, so
     * callers can tell new terms from repeats.
     */
    public boolean InsertSearch(String mItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM search WHERE title=?", new String[]{String.valueOf(mItem)});
        cursor.moveToFirst();
        long time_milliseconds = System.currentTimeMillis();
        if (cursor.getCount() > 0) {
            ContentValues values = new ContentValues();
            values.put("time", time_milliseconds);
            db.update("search", values, "id=" + cursor.getInt(0), null);
            cursor.close();
            return false;
        } else {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("title", mItem);
            values.put("time", time_milliseconds);
            if (!db.isOpen())
                db = this.getWritableDatabase();
            db.insert("search", null, values);
            return true;
        }
    }

    public ArrayList<String> getSearchs(String mItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> result = new ArrayList<>();
        // A prefix match: mItem "ab" becomes the pattern "ab%". LIKE ignores ASCII case here, and
        // % or _ typed into mItem act as wildcards. There is no ORDER BY, so the result order is
        // whatever SQLite returns.
        Cursor mCursor = db.rawQuery("SELECT * FROM search WHERE title like ?", new String[]{mItem + "%"});
        if (mCursor.moveToFirst()) {
            do {
                result.add(mCursor.getString(mCursor.getColumnIndex("title")));
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    public ArrayList<String> getSearchs() {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> result = new ArrayList<>();
        // Returns the five most recently used titles, newest first, using the time that
        // InsertSearch refreshes on each reuse.
        Cursor mCursor = db.rawQuery("SELECT * FROM search order by time desc limit 5", null);
        if (mCursor.moveToFirst()) {
            do {
                result.add(mCursor.getString(mCursor.getColumnIndex("title")));
            } while (mCursor.moveToNext());
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return result;
    }

    /**
     * A null word returns without deleting anything. Otherwise every row whose title equals the
     * word exactly is removed.
     */
    public void removeSearch(String word) {
        SQLiteDatabase db = this.getWritableDatabase();
        ArrayList<String> result = new ArrayList<>();
        if (word == null) {
            return;
        }
        db.delete("search", "title=?", new String[]{word});
    }

    /**
     * Clears the same user data as EmptyLib except the books table. It also leaves
     * EnBookDatabase's file in place, and it does not recreate the search table first.
     */
    public void clearTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete FROM search");
        db.execSQL("delete FROM mizTable");
        db.execSQL("delete FROM books_activity");
        db.execSQL("delete FROM pages_fav");
        db.execSQL("delete FROM " + HighliteTable);
    }

    /**
     * Holds the single helper that getInstance creates on first use and returns on every later
     * call.
     */
    private static BookDatabase mBookDatabase;

}
