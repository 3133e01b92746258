/*
 * Robolectric tests that drive the app's library features end to end against the ApiServer in the
 * same JVM: sync, the dashboard, My library, the book menu, shelves and downloads. Each test first
 * clears the statics with FreshProcess and starts AppHost's server, then seeds data through two
 * routes: server-side rows through WebService calls made as the logged-in user, and device-side
 * rows through BookDatabase. The static helpers log in, pick the launch language, run database
 * reads on a worker thread, collect screen or dialog texts, and find and tap views by resource
 * name or by a book's shown title. Most tests then force a sync and check both sides.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.MizTableItem;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.view_model.Shelves;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.view_presenter.home.frag.home.HomeFragment;
import com.elviro.Kawsar.view_presenter.home.frag.home.adapter.BookInLibAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.home.adapter.ShelveLibAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ShelveListItem;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.PageFavItem;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;

import com.elviro.Kawsar.view_presenter.home.frag.myLib.LibFragment;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter.LibMainAdapter;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.model.MyLibRow2;
import com.elviro.Kawsar.view_presenter.home.frag.note.NoteFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.model.ShopSuperModel;
import com.elviro.Kawsar.view_presenter.more_books.MoreBooksActivity;
import com.elviro.Kawsar.view_presenter.producer.ProducerActivity;
import com.elviro.Kawsar.view_presenter.search_books.SearchBookActivity;
import com.elviro.Kawsar.view_presenter.setting.shelve.adapter.DraggableShelveItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apistub.ApiServer;
import apphost.AppHost;

/** The library jobs. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    /**
     * Statics are cleared before the server starts, so no WebService, database, token or event bus
     * registration left by the previous test is seen by this one.
     */
    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    /** Logs in with the phone flow of LoginFragment (code from the SMS stand-in) and gets free books. */
    static void login(String phone, String... freeBooks) {
        // The login needs three steps to pass: getPhoneCode must return true, confirmPhone must
        // get the code the server last issued for that phone, and the reply must be a JSONArray
        // whose first object holds access_token.
        WebService ws = WebService.getInstance(AppHost.app());
        assertEquals(true, ws.getPhoneCode(phone));
        // The token goes both to PrefManager and to G.Token, so code that reads either one sees
        // the user as logged in.
        Object o = ws.confirmPhone(phone, ApiServer.lastCode(phone));
        try {
            String token = ((JSONArray) o).getJSONObject(0).getString("access_token");
            PrefManager.getInstance(AppHost.app()).setToken(token);
            G.Token = token;
        } catch (Exception e) { throw new AssertionError(String.valueOf(o), e); }
        // buyFrees reports failure by returning an Exception rather than throwing it, so the
        // result is type-checked for each book id.
        for (String id : freeBooks) assertFalse(ws.buyFrees(id) instanceof Exception);
    }

    /**
     * The first screen after launch asks for a language, and the click passes the given label to
     * it; the activity that follows that click is the home screen the tests use.
     */
    static Activity home(String lang) throws Exception {
        AppHost.launch();
        AppHost.click(AppHost.follow(), lang);
        return AppHost.follow();
    }

    /** Runs Room and database work off the main thread, as the app does, and waits for it. */
    static <T> T bg(java.util.concurrent.Callable<T> c) throws Exception {
        // Each call builds a new single-thread executor and blocks on get(), so the caller waits
        // for the result, and a failure inside comes back wrapped in an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(c).get();
    }

    /**
     * All texts of the window's view tree go into one string, so the checks can only test whether
     * a text appears somewhere, not where.
     */
    static String texts(Activity a) {
        StringBuilder b = new StringBuilder();
        AppHost.texts(a.getWindow().getDecorView(), b);
        return b.toString();
    }

    /** A forced sync sends the local study log, notes and favourite pages and brings the server's. */
    @Test
    public void syncSendsAndBringsLibraryStudyLogNotesAndPages() throws Exception {
        // The server side is seeded as another device would leave it: h6w2c8t3 read to page 3, a
        // note on page 2 of x7k2m9q4, and page 7 of it marked as a favourite.
        String phone = "+989121110023";
        login(phone, "x7k2m9q4", "h6w2c8t3");
        WebService ws = WebService.getInstance(AppHost.app());
        MizTableItem read = new MizTableItem();   // another device read h6w2c8t3 to page 3
        read.bookID = "h6w2c8t3"; read.Page = 3; read.TimeStamp = 1700000000; read.State = 1;
        ws.updateMiz(read);
        HighlightItem note = new HighlightItem();
        note.bookID = "x7k2m9q4"; note.PageNumber = 2; note.StartIndex = 1; note.EndIndex = 6;
        note.Text = "There"; note.Note = "from the web"; note.HighliteColor = "1";
        ws.sendNote(note);
        PageFavItem page = new PageFavItem();
        page.bookID = "x7k2m9q4"; page.PageNumber = 7;
        ws.sendPage(page);

        // Device-side rows that the server lacks: x7k2m9q4 read to page 4 with a later timestamp,
        // a log row for p3n8v5r1, which was not among the books given at login, a highlight, and
        // favourite page 9.
        Activity home = home("en");
        BookDatabase db = BookDatabase.getInstance(home);
        MizTableItem here = new MizTableItem();   // read here: x7k2m9q4 at page 4; a sample that left the library
        here.bookID = "x7k2m9q4"; here.Page = 4; here.TimeStamp = 1700000500; here.State = 1;
        db.insertToMizTable(here);
        MizTableItem gone = new MizTableItem();
        gone.bookID = "p3n8v5r1"; gone.Page = 2; gone.TimeStamp = 1700000100; gone.State = 1;
        db.insertToMizTable(gone);
        HighlightItem mine = new HighlightItem();
        mine.bookID = "x7k2m9q4"; mine.PageNumber = 3; mine.StartIndex = 0; mine.EndIndex = 4;
        mine.Text = "Once"; mine.Note = "mine"; mine.HighliteColor = "2"; mine.Lengh = 4;
        db.InserHighlite(mine);
        db.InsertPageFev("x7k2m9q4", "9", "add", 0);

        // init must get the activity before forceRefresh, and follow waits for the screen the sync
        // opens.
        SyncAdapterManager.init(home);
        SyncAdapterManager.forceRefresh(false);
        AppHost.follow();

        // Both directions are checked: page 4 and page 9 reached the server, no log row is left
        // unsynced, and page 3 and page 7 came down. The count of 2 is the local highlight plus
        // the server's note.
        assertTrue(StartTest.shown(home) instanceof HomeFragment);   // the new books: My library opens
        JSONArray study = (JSONArray) ws.getMiz();
        assertTrue(study.toString().contains("\"page\":4"));
        assertTrue(bg(db::getNotSyncMizTable).isEmpty());
        assertEquals(3, db.getSingleMizTableItem("h6w2c8t3").Page);
        assertTrue(((JSONArray) ws.getAllNote()).toString().contains("mine"));
        assertEquals(2, db.GetBookHighliteCount("x7k2m9q4", ""));
        assertTrue(((JSONArray) ws.getAllPage()).toString().contains("\"page\":9"));
        assertTrue(db.IsFev("x7k2m9q4", "7"));
        ServerBookData book = bg(() -> Database.getInstance(home).DaoAccess().getBookInfo("x7k2m9q4"));
        assertNotNull(book.getPublisher());
    }

    /** The texts of the dialog or sheet shown last. */
    static String sheet() {
        // Reads the dialog that ShadowDialog recorded last, so a dialog must have been shown
        // before the call.
        StringBuilder b = new StringBuilder();
        AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
        return b.toString();
    }

    /**
     * The id is looked up by name when the test runs, so a wrong name only shows up then. The
     * caller's variable type decides the unchecked cast to T.
     */
    static <T extends View> T view(Activity a, String idName) {
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    /**
     * The name is looked up against the app's package name, not the package of the dialog's
     * context.
     */
    static <T extends View> T view(android.app.Dialog d, String idName) {
        return d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", AppHost.app().getPackageName()));
    }

    /** The dashboard's carousel (study log with progress), icons, tiles and shop rows; pull to refresh syncs. */
    @Test
    public void dashboardShowsContinueReadingWithProgressTilesAndShopRowsAndRefreshSyncs() throws Exception {
        // The only seed is a server-side study log for x7k2m9q4 at page 2. Before any sync, the
        // assertion just below expects the carousel to be empty.
        login("+989121110018", "x7k2m9q4");
        MizTableItem read = new MizTableItem();
        read.bookID = "x7k2m9q4"; read.Page = 2; read.TimeStamp = 1700000000; read.State = 1;
        WebService.getInstance(AppHost.app()).updateMiz(read);
        Activity home = home("fa");
        LibFragment lib = (LibFragment) StartTest.shown(home);
        RecyclerView carousel = view(home, "vertical_list");
        assertEquals(0, carousel.getAdapter().getItemCount());

        // The refresh starts the sync, and the sync opens My library; the home tab is clicked to
        // get back to the carousel.
        lib.onRefresh();   // the pull on the list
        AppHost.follow();  // the sync runs; the new book opens My library
        AppHost.click(home, "l_item_home");
        AppHost.settle();
        carousel = view(home, "vertical_list");
        assertEquals(1, carousel.getAdapter().getItemCount());
        ServerBookData book = bg(() -> Database.getInstance(home).DaoAccess().getBookInfo("x7k2m9q4"));
        ProgressBar progress = carousel.getChildAt(0).findViewById(R.id.ppp1);
        // Progress is the page read times 100, divided by the book's page count in integer
        // division. For a 40-page book it is 2 * 100 / 40 = 5.
        assertEquals(2 * 100 / book.getPage(), progress.getProgress());
        assertTrue(texts(home).contains(home.getString(R.string.shop_cat)));
        // Rows of the dashboard list: the row at index 1 holds six tiles, and the row at index 2
        // is a shop row.
        LibMainAdapter rows = (LibMainAdapter) ((RecyclerView) lib.bookList.findViewById(R.id.empty_list_support)).getAdapter();
        assertEquals(6, ((MyLibRow2) rows.getItem(1)).items.size());
        assertTrue(rows.getItem(2) instanceof ShopSuperModel);

        String[] icons = {"note", "search", "related"};
        Class<?>[] opens = {NoteFragment.class, SearchBookActivity.class, MoreBooksActivity.class};
        // getNextStartedActivity removes the intent it returns, so each pass checks only the
        // activity its own click started.
        for (int i = 0; i < icons.length; i++) {
            AppHost.click(home, icons[i]);
            Intent started = shadowOf(AppHost.app()).getNextStartedActivity();
            assertEquals(opens[i].getName(), started.getComponent().getClassName());
        }
        carousel.getChildAt(0).findViewById(R.id.menu).performClick();   // the book's menu
        AppHost.settle();
        assertTrue(sheet().contains(home.getString(R.string.book_menu_about_book)));
    }

    /** Without a login: pulling the dashboard only reloads it. */
    @Test
    public void dashboardRefreshWithoutLoginReloads() throws Exception {
        // With no token the refresh can't sync; the check is that loading has ended and the shop
        // row is still shown.
        Activity home = home("fa");
        LibFragment lib = (LibFragment) StartTest.shown(home);
        lib.onRefresh();
        AppHost.settle();
        assertFalse(lib.bookList.isLoading());
        assertTrue(texts(home).contains(home.getString(R.string.shop_cat)));
    }

    /** Clicks the text in the dialog or sheet shown last. */
    static void clickInSheet(int text) throws Exception {
        // findViewsWithText matches any view whose text contains the string, ignoring case; the
        // first match is taken, and the test fails if nothing matches.
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, AppHost.app().getString(text), View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();   // the row takes the tap
        v.performClick();
        AppHost.settle();
    }

    /** The names My library shows, in order. */
    static List<String> shelf(Activity home) {
        // The names come from the adapter's items, not from the drawn rows, so rows scrolled out
        // of view are counted too. The shown fragment must be a HomeFragment.
        HomeFragment my = (HomeFragment) StartTest.shown(home);
        RecyclerView list = my.getBookList().findViewById(R.id.empty_list_support);
        List<String> names = new ArrayList<>();
        for (ServerBookData b : ((BookInLibAdapter) list.getAdapter()).getItems()) names.add(b.getName());
        return names;
    }

    /** Logs in with three free books, starts the app in English and syncs: My library opens. */
    static Activity myLibrary(String phone) throws Exception {
        // Three free books plus a forced sync leave My library open with all three listed.
        login(phone, "x7k2m9q4", "h6w2c8t3", "q5z1y6e8");
        Activity home = home("en");
        SyncAdapterManager.init(home);
        SyncAdapterManager.forceRefresh(false);
        AppHost.follow();
        return home;
    }

    /** My library lists the books; filter by name, sort, direction, grid/list, the three pages. */
    @Test
    public void myLibraryFiltersSortsAndShowsItsPages() throws Exception {
        // Filtering on "s" keeps two of the three titles. They are compared as sets because no
        // sort has been chosen yet.
        Activity home = myLibrary("+989121110019");
        assertEquals(3, shelf(home).size());
        EditText filter = view(home, "top_search_edit");
        filter.setText("s");
        AppHost.settle();
        List<String> found = shelf(home);
        assertEquals(new HashSet<>(Arrays.asList("Notes on Light", "A Small Atlas of Rivers")), new HashSet<>(found));
        // Sorting Z to A on the filtered list must give exactly the earlier order reversed.
        AppHost.click(home, "top_search_atoz");
        clickInSheet(R.string.sort_z_to_a);
        Collections.reverse(found);
        assertEquals(found, shelf(home));
        // A trailing space changes the filter text but must keep both the same matches and the
        // chosen order.
        filter.setText("s ");   // typing on keeps the chosen order
        AppHost.settle();
        assertEquals(found, shelf(home));

        // The filter is emptied before the publisher sort, which must still list all three books.
        filter.setText("");
        AppHost.settle();
        AppHost.click(home, "top_search_filter");
        clickInSheet(R.string.sort_type_publisher);
        List<String> publishers = new ArrayList<>();
        for (String id : new String[]{"x7k2m9q4", "h6w2c8t3", "q5z1y6e8"})
            publishers.add(bg(() -> Database.getInstance(home).DaoAccess().getBookInfo(id)).getPublisher());
        assertEquals(3, shelf(home).size());
        // After the view switch, a GridLayoutManager with a span count of 1 shows the books as a
        // list.
        AppHost.click(home, "top_search_change_view");
        AppHost.settle();
        RecyclerView list = ((HomeFragment) StartTest.shown(home)).getBookList().findViewById(R.id.empty_list_support);
        assertEquals(1, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());

        // No book has been downloaded yet, so the downloaded page is empty.
        AppHost.click(home, "top_search_page_downloaded");
        AppHost.settle();
        assertEquals(0, shelf(home).size());
        AppHost.click(home, "top_search_page_shelves");
        AppHost.settle();
        // The same RecyclerView now holds a ShelveLibAdapter instead of the book adapter.
        assertTrue(list.getAdapter() instanceof ShelveLibAdapter);
    }

    /** Without a login: the empty page with its login button. */
    @Test
    public void myLibraryWithoutLoginOffersLogin() throws Exception {
        // With no login, My library shows the login button, and it must stay shown after the view
        // and sort are changed.
        Activity home = home("en");
        AppHost.click(home, "l_item_my_lib");
        AppHost.settle();
        assertEquals(View.VISIBLE, ((HomeFragment) StartTest.shown(home)).getBookList().findViewById(R.id.open_login).getVisibility());
        AppHost.click(home, "top_search_change_view");   // with no books the view and the sort still change
        AppHost.settle();
        AppHost.click(home, "top_search_filter");
        clickInSheet(R.string.sort_type_publisher);
        assertEquals(View.VISIBLE, ((HomeFragment) StartTest.shown(home)).getBookList().findViewById(R.id.open_login).getVisibility());
    }

    /** Long-presses the cover of the book shown with this name (its menu opens). */
    static void press(Activity home, String name) throws Exception {
        // Climbs from the first view showing the name to the nearest ancestor that contains a
        // list_pic view, then long-clicks that cover.
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (v.findViewById(R.id.list_pic) == null) v = (View) v.getParent();
        v.findViewById(R.id.list_pic).performLongClick();
        AppHost.settle();
    }

    /** The book menu: favourite (the server's refusal keeps it), about, publisher, buy for a favourite not owned. */
    @Test
    public void bookMenuFavouritesAboutPublisherAndBuy() throws Exception {
        // p3n8v5r1 is added to the server's favourites without being bought, so the sync brings a
        // favourite that is not owned.
        String phone = "+989121110020";
        login(phone, "x7k2m9q4", "h6w2c8t3");
        WebService ws = WebService.getInstance(AppHost.app());
        ws.addBookToFav("p3n8v5r1");   // starred in the shop, not bought
        Activity home = home("en");
        SyncAdapterManager.init(home);
        SyncAdapterManager.forceRefresh(false);
        AppHost.follow();

        press(home, "Notes on Light");
        clickInSheet(R.string.book_menu_add_fav);
        JSONArray favs = (JSONArray) ws.updateFavList();
        // Two favourites: the one just added from the menu and p3n8v5r1. The loop deletes the one
        // whose document id is h6w2c8t3, which is the book pressed as "Notes on Light".
        assertEquals(2, favs.length());
        for (int i = 0; i < favs.length(); i++)   // another device takes the star away
            if (favs.getJSONObject(i).getJSONObject("document").getString("id").equals("h6w2c8t3"))
                ws.deleteBookToFav(favs.getJSONObject(i).getString("id"));
        press(home, "Notes on Light");
        // After the server-side delete, the remove request is refused, and the local FavBook row
        // must keep status 0.
        clickInSheet(R.string.book_menu_remove_fav);   // the server refuses: it is gone there
        FavBook kept = bg(() -> Database.getInstance(home).DaoAccess().getFavBook("h6w2c8t3"));
        assertEquals(0, kept.getStatus());

        press(home, "Notes on Light");
        clickInSheet(R.string.book_menu_about_book);
        assertTrue(sheet().contains("Notes on Light"));
        ShadowDialog.getLatestDialog().dismiss();
        // The menu's book_detail entry starts ProducerActivity.
        press(home, "Notes on Light");
        ((View) view(ShadowDialog.getLatestDialog(), "book_detail")).performClick();
        assertEquals(ProducerActivity.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
        ShadowDialog.getLatestDialog().dismiss();

        // The favourite that was never bought is reached through the shelves page, and its menu
        // leads to a buy sheet with its title.
        AppHost.click(home, "top_search_page_shelves");
        AppHost.settle();
        press(home, "تاریخ کوتاه کاغذ");
        clickInSheet(R.string.book_menu_buy);
        assertTrue(sheet().contains("تاریخ کوتاه کاغذ"));
    }

    /** Add shelves and put a book on them; settings: a system shelf turned off, a user shelf dragged. */
    @Test
    public void shelvesAddBookAndSettingsToggleAndDrag() throws Exception {
        // Two shelves are added in the shelve dialog. radio_group then holds one box each, and
        // ticking both before ok puts the book on both shelves.
        Activity home = myLibrary("+989121110021");
        press(home, "Notes on Light");
        clickInSheet(R.string.book_menu_shelve);
        android.app.Dialog shelves = ShadowDialog.getLatestDialog();
        for (String name : new String[]{"Poems", "Essays"}) {
            ((EditText) view(shelves, "new_shelve")).setText(name);
            ((View) view(shelves, "add_new_shelve")).performClick();
            AppHost.settle();
        }
        ViewGroup boxes = view(shelves, "radio_group");
        assertEquals(2, boxes.getChildCount());
        for (int i = 0; i < 2; i++) boxes.getChildAt(i).performClick();
        ((View) view(shelves, "ok")).performClick();
        AppHost.settle();

        // The shelve dialog is opened again to reach its settings dialog.
        press(home, "Notes on Light");
        clickInSheet(R.string.book_menu_shelve);
        ((View) view(ShadowDialog.getLatestDialog(), "setting")).performClick();
        AppHost.settle();
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        RecyclerView system = ((View) view(settings, "list1")).findViewById(R.id.list);
        // list1 holds the system shelves; the first row's box is toggled.
        system.getChildAt(0).findViewById(R.id.box).performClick();   // "start reading" off
        AppHost.settle();
        RecyclerView all = ((View) view(settings, "list2")).findViewById(R.id.list);
        // list2's adapter is wrapped by the drag library, so the DraggableShelveItemAdapter has to
        // be unwrapped to reach mitems and the drag callbacks.
        DraggableShelveItemAdapter order = WrapperAdapterUtils.findWrappedAdapter(all.getAdapter(), DraggableShelveItemAdapter.class);
        List<String> names = new ArrayList<>();
        for (Shelves sh : order.mitems) names.add(sh.getName());
        int poems = names.indexOf("Poems"), essays = names.indexOf("Essays");
        for (int at : new int[]{poems, essays}) {  // every row's handle starts a drag
            View row = all.getLayoutManager().findViewByPosition(at);
            assertTrue(order.onCheckCanStartDrag((DraggableShelveItemAdapter.MyViewHolder) all.getChildViewHolder(row), at, row.getWidth() / 2, row.getHeight() / 2));
        }
        // Finishing a drag from poems to essays moves Poems into Essays' place and shifts the rows
        // between up by one. With Poems at 3 and Essays at 4, Poems ends at 4 and Essays at 3.
        order.onItemDragFinished(poems, essays, true);   // Poems dropped on Essays' place
        AppHost.settle();
        assertEquals(essays, indexOf(order.mitems, "Poems"));
        assertEquals(essays - 1, indexOf(order.mitems, "Essays"));
        settings.dismiss();

        // The shelves page must list the user shelves in the dragged order: Essays, then Poems.
        AppHost.click(home, "top_search_page_shelves");
        AppHost.settle();
        RecyclerView list = ((HomeFragment) StartTest.shown(home)).getBookList().findViewById(R.id.empty_list_support);
        List<String> shown = new ArrayList<>();
        for (ShelveListItem item : ((ShelveLibAdapter) list.getAdapter()).getItems()) shown.add(item.getShelves().getName());
        assertEquals(Arrays.asList("Essays", "Poems"), shown);
    }

    /**
     * Linear search by name; returns -1 when no shelf has that name.
     */
    static int indexOf(List<Shelves> shelves, String name) {
        for (int i = 0; i < shelves.size(); i++) if (shelves.get(i).getName().equals(name)) return i;
        return -1;
    }

    /** Taps the cover of the book shown with this name. */
    static void tap(Activity home, String name) throws Exception {
        // Same climb as in press, but a plain click on the cover, which opens the book or starts
        // its download.
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        while (v.findViewById(R.id.list_pic) == null) v = (View) v.getParent();
        v.findViewById(R.id.list_pic).performClick();
        AppHost.settle();
    }

    /** A text book is downloaded and imported (the file removed after), a PDF kept; removed again; a failure says so; another user can't read the book. */
    @Test
    public void downloadTextBookAndPdfThenRemoveAndAFailedDownload() throws Exception {
        // Storage permission is granted before the taps, so the downloads can be written.
        Activity home = myLibrary("+989121110022");
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The text book is imported into EnBookDatabase under id 1001, its .txt file is deleted,
        // and page 1 holds text. The PDF instead stays on disk as q5z1y6e8.pdf.
        tap(home, "باغ واژه‌ها");
        assertTrue(EnBookDatabase.getInstance(home).BookDownloaded("1001"));
        assertFalse(new File(G.DownloadPath, "x7k2m9q4.txt").exists());
        assertTrue(EnBookDatabase.getInstance(home).GetPage("1001", "1").length() > 0);
        tap(home, "A Small Atlas of Rivers");
        assertTrue(new File(G.DownloadPath, "q5z1y6e8.pdf").exists());
        AppHost.click(home, "top_search_page_downloaded");
        AppHost.settle();
        assertEquals(2, shelf(home).size());

        // Removing the download makes the book unopenable and leaves one book on the downloaded
        // page.
        press(home, "A Small Atlas of Rivers");
        clickInSheet(R.string.book_menu_remove_download);
        assertFalse(UiUtils.canOpenBook(home, "q5z1y6e8"));
        assertEquals(1, shelf(home).size());

        AppHost.click(home, "top_search_page_all");
        AppHost.settle();
        // With the server stopped, a tap on a book that is not downloaded must show the connection
        // error, and 1003 stays unopenable.
        ApiServer.stop();
        tap(home, "Notes on Light");
        assertTrue(texts(home).contains(home.getString(R.string.connection_error)));
        assertFalse(UiUtils.canOpenBook(home, "1003"));

        // After all screens close and statics are cleared, a different username is set.
        // EnBookDatabase, opened again for that account, must not report 1001 as downloaded.
        AppHost.closeAll();
        FreshProcess.reset();  // the next start, as another user: the book database opens only with its password
        PrefManager.getInstance(AppHost.app()).setUserAccount("{\"username\":\"989121110024\"}");
        assertFalse(EnBookDatabase.getInstance(AppHost.app()).BookDownloaded("1001"));
    }
}
