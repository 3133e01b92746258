/*
 * Tests the PDF reader on a three-page free PDF book. Before each test, a newly created user
 * claims the book, a forced sync runs, and the file is downloaded, so every test starts from a
 * reader opened through ActivityManager.startBookReader. The tests move between pages by swiping,
 * by the slider, by search, from the thumbnail and bookmark panels and from the menu, and read the
 * result from the page_as_page label, which shows the page count and then the current page (for
 * example, "3/2"). Bookmarks and favourites are then checked in BookDatabase and in the Room DAO.
 * The helpers touch views directly or by synthetic touch events and settle the main looper after
 * each action.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.PrefManager;
import com.rey.material.widget.Slider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apphost.AppHost;

/** The PDF reader, on the stand-in server's free PDF book, got and downloaded as the app does. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderJobsTest {
    /**
     * The free PDF book's id; the downloaded file is named after it with a .pdf extension.
     */
    static final String BOOK = "q5z1y6e8";
    /**
     * The Home activity reached after the language choice; the reader is started from it and
     * returns to it.
     */
    Activity home;

    /** A logged-in user gets the free PDF book (/cart/credit), syncs the library and downloads the file. */
    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
        AppHost.launch();
        AppHost.click(AppHost.follow(), "en");
        home = AppHost.follow();
        WebService ws = WebService.getInstance(home);
        String phone = String.format("0912%07d", System.nanoTime() % 10000000);  // a new user: the server outlives a test
        ws.getPhoneCode(phone);
        JSONArray login = (JSONArray) ws.confirmPhone(phone, ApiServer.lastCode(phone));
        // The token is kept both in PrefManager and in G.Token before the purchase call, so
        // buyFrees and the sync run as this user.
        PrefManager.getInstance(home).setToken(G.Token = login.getJSONObject(0).getString("access_token"));
        ws.buyFrees(BOOK);
        // A forced sync pulls the newly claimed book into the local library before its file is
        // downloaded.
        SyncAdapterManager.init(home);
        SyncAdapterManager.forceRefresh(false);
        AppHost.follow();
        // The download listener writes into an array so the anonymous class can set the flag;
        // onError leaves it false, so the assertion below catches a failed download.
        boolean[] done = {false};
        DownloadUtil.downloadFile(home, "https://webapi.bookstore.example/v1/documents/" + BOOK + "/download", BOOK + ".pdf", null, new OnDownloadListener() {
            public void onDownloadComplete() { done[0] = true; }
            public void onError(Error error) { }
        });
        AppHost.follow();
        assertTrue(done[0]);
    }

    Activity open() throws Exception {
        ActivityManager.startBookReader(home, BOOK, 0, true);
        return AppHost.follow();
    }

    static String label(Activity r) {
        return ((TextView) r.findViewById(R.id.page_as_page)).getText().toString();
    }

    static ViewPager pages(Activity r) {
        // The page ViewPager is the first child of the center container; the bookmark marker is
        // its second child (see the bookmark test).
        return (ViewPager) ((ViewGroup) r.findViewById(R.id.center)).getChildAt(0);
    }

    /** A finger's tap on v at x, y (in v's coordinates). */
    static void tap(View v, float x, float y) throws Exception {
        // DOWN and UP share the same position and are 50 ms apart, which is read as a tap rather
        // than a drag or long press.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.settle();
    }

    static void until(BooleanSupplier done) throws Exception {
        // Settles repeatedly until the condition holds or 20 seconds of wall time pass; on a
        // timeout it returns without failing, and the next assertion reports the problem.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; )
            AppHost.settle();
    }

    @Test
    public void opensAtTheLastPageReadPagesBySwipeSliderAndSearchAndLeavingKeepsThePage() throws Exception {
        Activity r = open();
        // The label is the page count, then the current page: "3/1" is page 1 of 3. Here it is
        // page index 0.
        assertEquals("3/1", label(r));
        ViewPager pager = pages(r);
        pager.beginFakeDrag();
        // A 500-pixel drag to the left moves on to the second page, so the label becomes "3/2".
        pager.fakeDragBy(-500);
        pager.endFakeDrag();
        AppHost.settle();
        assertEquals("3/2", label(r));

        // A tap on the page brings up the controls, including the seek1 slider, before the slider
        // is used.
        tap(pager, 100, 100);
        Slider slider = r.findViewById(R.id.seek1);
        // A tap at x = 1, at the slider's left edge, selects index 0.
        tap(slider, 1, slider.getHeight() / 2f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("3/1", label(r));

        AppHost.click(r, "search");
        EditText search = r.findViewById(R.id.search_et);
        search.setText("danube");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "danube" runs asynchronously, so the test waits until the pager reaches
        // index 2, the third page.
        until(() -> pager.getCurrentItem() == 2);
        assertEquals("3/3", label(r));

        // A tap at mid-width selects index 1; that is the page left open, so the reopened reader
        // shows "3/2".
        tap(slider, slider.getWidth() / 2f, slider.getHeight() / 2f);
        assertEquals(1, pager.getCurrentItem());
        r.onBackPressed();
        AppHost.follow();
        assertSame(home, AppHost.top());
        assertEquals("3/2", label(open()));

        AppHost.top().onBackPressed();
        AppHost.follow();
        // The file is overwritten with bytes that are not a PDF, so the reader cannot open it:
        // Home stays on top and a pdf_not_open toast is shown.
        Files.write(new File(G.DownloadPath, BOOK + ".pdf").toPath(), "no pdf".getBytes());
        ActivityManager.startBookReader(home, BOOK, 0, true);
        assertSame(home, AppHost.follow());
        assertEquals(home.getString(R.string.pdf_not_open), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leftOnTheLastPageItReopensThere() throws Exception {
        Activity r = open();
        Slider slider = r.findViewById(R.id.seek1);
        tap(pages(r), 100, 100);
        // A tap at width - 1, the slider's right edge, reaches the last page, which must persist
        // as "3/3".
        tap(slider, slider.getWidth() - 1, slider.getHeight() / 2f);
        assertEquals("3/3", label(r));
        r.onBackPressed();
        AppHost.follow();
        assertEquals("3/3", label(open()));
    }

    /** The panel's list (thumbnails or bookmarked pages) once it is shown, tapped at position. */
    static void tapInPanel(Activity r, String tab, int position) throws Exception {
        // The list button opens the panel, which shows thumbnails by default; a non-null tab first
        // switches to that tab.
        AppHost.click(r, "list");
        AppHost.settle();
        if (tab != null) {
            AppHost.click(r, tab);
            AppHost.settle();
        }
        RecyclerView list = r.findViewById(R.id.r_list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.list_pic).performClick();
        AppHost.settle();
    }

    @Test
    public void bookmarksAPageAndOpensPagesFromThumbnailsAndBookmarks() throws Exception {
        Activity r = open();
        ViewPager pager = pages(r);
        View marker = ((ViewGroup) r.findViewById(R.id.center)).getChildAt(1);
        // The tap shows the top bar holding the fav button before the button is clicked.
        tap(pager, 100, 100);
        AppHost.click(r, "fav");
        AppHost.settle();
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The bookmark is stored with a 1-based page: pager index 0 is kept as page "1".
        assertTrue(BookDatabase.getInstance(r).IsFev(BOOK, "1"));

        tapInPanel(r, null, 1);
        assertEquals(1, pager.getCurrentItem());
        // The marker follows the page shown: it hides on index 1, which is not bookmarked, and
        // shows again on page 1.
        assertEquals(View.GONE, marker.getVisibility());
        // Opening the thumbnail panel must have written a non-empty JPEG for each of the three
        // pages (indexes 0 to 2).
        for (int i = 0; i < 3; i++)
            assertTrue(new File(G.TumbPath, BOOK + "_" + i + ".jpg").length() > 0);

        // Position 0 of the neshane tab is the one bookmarked page, so the reader goes back to
        // "3/1".
        tapInPanel(r, "neshane", 0);
        assertEquals("3/1", label(r));
        assertEquals(View.VISIBLE, marker.getVisibility());
        // A second fav click on a bookmarked page removes the bookmark from the database and hides
        // the marker.
        AppHost.click(r, "fav");
        AppHost.settle();
        assertFalse(BookDatabase.getInstance(r).IsFev(BOOK, "1"));
        assertEquals(View.GONE, marker.getVisibility());
    }

    /** Opens the reader's menu: its list. */
    static ListView menu(Activity r) throws Exception {
        AppHost.click(r, "show_menu");
        AppHost.settle();
        // The menu opens in its own window, outside the activity's views, so every window root is
        // searched for a shown ListView.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View list = find(WindowManagerGlobal.getInstance().getRootView(name), ListView.class);
            if (list != null && list.isShown()) return (ListView) list;
        }
        // Thrown when no window holds a visible ListView.
        throw new AssertionError("no menu");
    }

    /** Taps the menu's item at position; returns its text. */
    static String menu(Activity r, int position) throws Exception {
        ListView list = menu(r);
        // getChildAt indexes the attached children, so position matches the item only while the
        // list is not scrolled.
        String text = ((TextView) list.getChildAt(position)).getText().toString();
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.settle();
        return text;
    }

    static View find(View v, Class<?> c) {
        // Depth-first search in child order; returns the first view that is an instance of c, or
        // null when none is found or v is null.
        if (v == null || c.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), c);
                if (f != null) return f;
            }
        return null;
    }

    /** The local favourite row of the book (Room is read off the main thread). */
    static FavBook fav(Activity r) throws Exception {
        // Room refuses queries on the main thread by default, so the DAO call runs on a new
        // single-thread executor and get() blocks until it returns.
        return Executors.newSingleThreadExecutor().submit(() -> Database.getInstance(r).DaoAccess().getFavBook(BOOK)).get();
    }

    @Test
    public void menuAddsAndRemovesTheFavouriteShowsAboutAndBugReport() throws Exception {
        Activity r = open();
        tap(pages(r), 100, 100);
        // Item 2 toggles the favourite. After adding, the row is marked synced (1), since the
        // server accepted it.
        assertEquals(r.getString(R.string.book_menu_add_fav), menu(r, 2));
        assertEquals(1, fav(r).getSynced());

        assertEquals(r.getString(R.string.book_menu_remove_fav), menu(r, 2));
        // Removal the server accepts deletes the local row, so the DAO returns null.
        assertNull(fav(r));
        assertEquals(r.getString(R.string.book_menu_add_fav), menu(r, 2));

        // removed on another device first: the server refuses, the row stays for the next sync
        assertEquals(true, WebService.getInstance(r).deleteBookToFav(fav(r).getServerId()));
        assertEquals(r.getString(R.string.book_menu_remove_fav), menu(r, 2));
        // When the server refuses the removal, the row stays with status 0 and the menu still
        // offers add, so the next sync can finish the removal.
        assertEquals(0, fav(r).getStatus());
        ListView menu = menu(r);
        assertEquals(r.getString(R.string.book_menu_add_fav), ((TextView) menu.getChildAt(2)).getText().toString());

        // Item 0 opens the activity's bottomSheetDialog, which contains a buy view.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        AppHost.settle();
        assertTrue(((ParentActivity) r).bottomSheetDialog.isShowing());
        assertNotNull(((ParentActivity) r).bottomSheetDialog.findViewById(R.id.buy));
        // Item 3 opens a dialog whose type view must be present.
        menu(r, 3);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.type));
    }
}
