package com.elviro.Kawsar.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elviro.Kawsar.FreshProcess;

import com.elviro.Kawsar.model.view_model.BookShelvesJoin;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** The app's two local stores: Room (library, shelves) and BookDatabase (highlights, favourite pages). */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /** Room refuses main-thread queries, as the app's callers know: run them on a worker. */
    static <T> T offMain(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    @Test
    public void roomStoresALibraryBookAndAUserShelfWithItsBooks() throws Exception {
        DaoAccess dao = Database.getInstance(context).DaoAccess();
        ServerBookData book = new ServerBookData();
        book.setId("bk-quran");
        book.setName("Tafsir");
        book.setData("{\"id\":\"bk-quran\",\"title\":\"Tafsir\",\"web_id\":\"12-tafsir\",\"publisher\":{\"id\":\"p1\",\"title\":\"Pub\"}}");
        Shelves shelf = new Shelves();
        shelf.setName("mine");
        shelf.setByUser(true);
        shelf.setOrder(5);

        int shelfId = offMain(() -> {
            dao.insertBookData(book);
            return (int) dao.insertShelves(shelf);
        });
        offMain(() -> dao.insertBookShelves(new BookShelvesJoin("bk-quran", shelfId)));

        ServerBookData stored = offMain(() -> dao.getBookInfo("bk-quran"));
        assertEquals("Tafsir", stored.getName());
        assertEquals("12", stored.getRealID());
        assertEquals("Pub", stored.convertToLibBook().getPublisher().getTitle());
        List<Shelves> userShelves = offMain(dao::getAllUserShelves);
        assertEquals(1, userShelves.size());
        assertEquals("mine", userShelves.get(0).getName());
        List<ServerBookData> onShelf = offMain(() -> dao.getBookInShelves(shelfId));
        assertEquals(1, onShelf.size());
        assertEquals("bk-quran", onShelf.get(0).getId());
        assertEquals(1, (int) offMain(() -> dao.isShelveExist("mine")));
    }

    @Test
    public void bookDatabaseStoresAHighlightAndAFavouritePage() {
        BookDatabase db = BookDatabase.getInstance(context);
        HighlightItem h = new HighlightItem();
        h.bookID = "bk-quran";
        h.PageNumber = 3;
        h.StartIndex = 10;
        h.EndIndex = 20;
        h.Lengh = 10;
        h.Text = "some words";
        h.HighliteColor = "2";
        h.Note = "a note";
        db.InserHighlite(h);

        List<HighlightItem> page = db.GetPageHighlite("bk-quran", "3");
        assertEquals(1, page.size());
        assertEquals("some words", page.get(0).Text);
        assertEquals("a note", page.get(0).Note);
        assertTrue(db.GetPageHighlite("bk-quran", "4").isEmpty());

        db.InsertPageFev("bk-quran", "7", "add", 0);
        assertTrue(db.IsFev("bk-quran", "7"));
        assertFalse(db.IsFev("bk-quran", "8"));
        assertEquals(1, db.GetFavPageCount("bk-quran"));
    }

    @Test
    public void unfavouritingASyncedPageKeepsItsServerIdForTheDelete() {
        BookDatabase db = BookDatabase.getInstance(context);
        PageFavItem synced = new PageFavItem();
        synced.bookID = "bk-quran";
        synced.PageNumber = 7;
        synced.ServerID = "srv-77";
        synced.Uploaded = 1;
        db.InsertPageFev(synced);

        db.InsertPageFev("bk-quran", "7", "delete", 0);

        List<PageFavItem> pending = db.GetLocalPagesFav("bk-quran");
        assertEquals(1, pending.size());
        assertEquals("delete", pending.get(0).Action);
        assertEquals("srv-77", pending.get(0).ServerID);
        assertFalse(db.IsFev("bk-quran", "7"));
    }
}
