/*
 * Writes to the book database and reads the data back. A highlight is stored on one page and found
 * only for that page. A favourite page is marked and counted. A favourite that was already synced
 * is then removed and stays pending as a delete that carries its server id. Each test starts from
 * a reset process.
 */
package com.elviro.Kawsar.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elviro.Kawsar.FreshProcess;

import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** BookDatabase: highlights by page, favourite pages. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    Context context;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        context = RuntimeEnvironment.getApplication();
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

        // The page is passed as text although the item stored the number 3. Page 4 must return an
        // empty list, not null.
        List<HighlightItem> page = db.GetPageHighlite("bk-quran", "3");
        assertEquals(1, page.size());
        assertEquals("some words", page.get(0).Text);
        assertEquals("a note", page.get(0).Note);
        assertTrue(db.GetPageHighlite("bk-quran", "4").isEmpty());

        // An "add" action marks page 7 as a favourite; page 8 stays unmarked and the count is 1.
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

        // Removing an uploaded page keeps its row as a pending delete with the same server id,
        // while IsFev already treats the page as not a favourite.
        db.InsertPageFev("bk-quran", "7", "delete", 0);

        List<PageFavItem> pending = db.GetLocalPagesFav("bk-quran");
        assertEquals(1, pending.size());
        assertEquals("delete", pending.get(0).Action);
        assertEquals("srv-77", pending.get(0).ServerID);
        assertFalse(db.IsFev("bk-quran", "7"));
    }
}
