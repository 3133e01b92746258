/*
 * Robolectric tests that walk a user through the shop: from the launcher into Home, then the shop
 * tab, book sheets, the basket, free books, book lists, categories, publishers, search and
 * incoming links. Every test starts from FreshProcess.reset and a started AppHost server, and it
 * talks to the ApiServer stub through the app's own WebService. Helpers find views by resource id
 * name or by shown text, walking the tree depth first, and then tap them and let posted work
 * settle. The latest dialog stands for the open book sheet or basket. Tests that buy, star,
 * comment or order must call login before Home opens.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.view_presenter.cats.CategoriesActivity;
import com.elviro.Kawsar.view_presenter.deepLink.DeepLinkActivity;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.home.HomeFragment;
import com.elviro.Kawsar.view_presenter.home.frag.publisherList.PublisherListFragment;
import com.elviro.Kawsar.view_presenter.home.frag.shop.ShopFragment;
import com.elviro.Kawsar.view_presenter.more_books.MoreBooksActivity;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.MoreBooksFragment;
import com.elviro.Kawsar.view_presenter.producer.ProducerActivity;
import com.elviro.Kawsar.view_presenter.search.SearchActivity;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import apistub.ApiServer;
import apphost.AppHost;

/** The shop tab, the book sheet, the basket, free books, book lists, categories, publishers, search, links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopJobsTest {
    /**
     * These titles must match the stub's data exactly, because text() compares with equals and
     * only a shown view matches.
     */
    static final String PAPER = "تاریخ کوتاه کاغذ", MAGAZINE = "ماهنامه کتاب‌خوان، شماره ۱", GARDEN = "باغ واژه‌ها";

    /**
     * Runs before each test, so no test sees the state or server left behind by an earlier one.
     */
    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    // ---- helpers: the app from its launcher, and a user's taps ----

    /** Signs in as LoginFragment does after a confirmed SMS code; returns the token. */
    static String login() throws Exception {
        String phone = "09121110007";
        WebService ws = WebService.getInstance(AppHost.app());
        ws.getPhoneCode(phone);
        // The stub keeps the code it issued for the phone, so lastCode stands in for the user
        // typing it. The confirm reply is a JSONArray whose first object holds access_token.
        String token = ((JSONArray) ws.confirmPhone(phone, ApiServer.lastCode(phone))).getJSONObject(0).getString("access_token");
        // The token is stored in both places: PrefManager, and the G.Token field read at run time.
        PrefManager.getInstance(AppHost.app()).setToken(token);
        G.Token = token;
        return token;
    }

    /** From the launcher to Home, the intro notice closed, on the given tab. */
    static Activity home(String tab) throws Exception {
        AppHost.launch();
        // The launcher leads to a first activity; the tap on its "fa" view starts Home, which the
        // next follow returns.
        AppHost.click(AppHost.follow(), "fa");
        Activity home = AppHost.follow();
        // The dialog is dismissed before the tab tap, so later dialog() calls see book sheets and
        // not this notice.
        ShadowDialog.getLatestDialog().dismiss();
        AppHost.click(home, tab);
        AppHost.settle();
        return home;
    }

    /**
     * Collects, in pre-order, every view whose id equals the resource id that idName resolves to
     * in the app's package. Views without an id are skipped. A name that does not resolve gives 0,
     * which matches no view, so the list comes back empty.
     */
    static List<View> views(View v, String idName, List<View> out) {
        if (v.getId() != View.NO_ID && v.getId() == v.getResources().getIdentifier(idName, "id", v.getContext().getPackageName())) out.add(v);
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views(((ViewGroup) v).getChildAt(k), idName, out);
        return out;
    }

    /**
     * Takes the first match in pre-order. When nothing matches, get(0) throws
     * IndexOutOfBoundsException, so a missing id fails the test right here.
     */
    static View view(View root, String idName) { return views(root, idName, new ArrayList<>()).get(0); }

    /**
     * Returns the first shown TextView, in pre-order, whose whole text equals s, or null when
     * there is none. The isShown check keeps hidden tabs in Home's shared frame from matching; the
     * history test relies on the null.
     */
    static TextView text(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
            TextView t = text(((ViewGroup) v).getChildAt(k), s);
            if (t != null) return t;
        }
        return null;
    }

    /**
     * Assertions on this joined text use contains, so the order of the texts matters only where
     * first() compares the first row.
     */
    static String texts(View v) { StringBuilder b = new StringBuilder(); AppHost.texts(v, b); return b.toString(); }

    static View root(Activity a) { return a.getWindow().getDecorView(); }

    /** The shop tab's own view (Home keeps its other tabs in the same frame, hidden). */
    static View shop(Activity home) {
        // The fragment is looked up by its class name as tag; if the shop tab was never opened
        // this throws NullPointerException.
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(ShopFragment.class.getName()).getView();
    }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * The dialog's decor view, so lookups cover everything in the sheet's window.
     */
    static View sheet() { return dialog().getWindow().getDecorView(); }

    /**
     * performClick runs the listener at once, and settle then lets the work it posted finish
     * before the test asserts.
     */
    static void tap(View v) throws Exception { v.performClick(); AppHost.settle(); }

    /**
     * There is no settle here: follow hands back the activity the click started, which the caller
     * then checks.
     */
    static Activity tapAndFollow(View v) throws Exception { v.performClick(); return AppHost.follow(); }

    /** The last activity the app asked for (another app's too), the older ones dropped. */
    static Intent started() {
        // Drains the whole queue and keeps only the last intent. Calling it just before an action
        // clears older intents, so the next call reports only what that action started.
        Intent last = null, i;
        while ((i = shadowOf(AppHost.app()).getNextStartedActivity()) != null) last = i;
        return last;
    }

    /**
     * Runs the call on its own thread and blocks in get() until it returns; a failure comes back
     * wrapped in ExecutionException.
     */
    static <T> T bg(Callable<T> c) throws Exception { return Executors.newSingleThreadExecutor().submit(c).get(); }

    static void online(boolean on) {
        ConnectivityManager cm = AppHost.app().getSystemService(ConnectivityManager.class);
        // Flips the shadow's status of the current active network; the app's own checks read this
        // same object.
        shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(on);
    }

    /** A finger pulling v down from its top, then the end of the spinner's animation, which starts the refresh
     *  (Robolectric runs a view's animation without calling the view's onAnimationEnd). */
    static void pull(View v) throws Exception {
        // The touch runs down the middle of the view. It starts at y 1, then makes 59 moves in 20
        // px steps from 21 to 1181, and lifts at 1200, far past any pull distance.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        for (int y = 21; y < 1200; y += 20)
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1200, 0));
        // onAnimationEnd is protected on View, so it is reached through reflection.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)  // the spinner is one of a refresh layout's children
            animationEnd.invoke(((ViewGroup) v).getChildAt(i));
    }

    /** Opens a book's sheet from the shop tab, as a tap on its cover row does. */
    static View openBook(Activity home, String title) throws Exception {
        // A title that is not shown gives null here, and the tap then fails with
        // NullPointerException.
        tap(text(shop(home), title));
        assertTrue(dialog().isShowing());
        return sheet();
    }

    // ---- the shop tab ----

    @Test
    public void shopTabShowsItsRowsAndTheirTapsFollowTheirLinks() throws Exception {
        Activity home = home("l_item_shop");
        String shop = texts(shop(home));
        for (String s : new String[]{"تازه‌ها", PAPER, "۴۵۰۰۰ تومان", "% ۱۰ تخفیف", MAGAZINE})
            assertTrue(shop, shop.contains(s));
        // The first slide's image is tapped, and follow runs the activity that tap starts before
        // the test checks that a book sheet is up.
        RecyclerView slider = (RecyclerView) view(shop(home), "slider");
        tap(slider.getChildAt(0).findViewById(R.id.img));
        AppHost.follow();
        assertTrue(dialog().isShowing());
        assertFalse(((TextView) view(sheet(), "book_name")).getText().toString().isEmpty());
        dialog().dismiss();

        RecyclerView list = (RecyclerView) view(shop(home), "empty_list_support");
        list.scrollToPosition(7);  // the last row: a category with one book, shown as a single-book row
        AppHost.settle();
        assertTrue(texts(list).contains("مجله"));
        list.scrollToPosition(3);
        AppHost.settle();
        // Clears earlier intents, so the banner's intent is the only one left to read.
        started();
        tap(list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img));  // the banner
        Intent banner = started();
        // The failure message carries the intent, the row's holder and the last toast, to show
        // what the banner did instead.
        assertTrue(banner + " " + list.findViewHolderForAdapterPosition(3) + ShadowToast.getTextOfLatestToast(), String.valueOf(banner.getData()).endsWith("/publishers"));
        // Scrolling back to the top lays out the first row again, so that view() finds its
        // list_more and the title check reads the first section.
        list.scrollToPosition(0);
        AppHost.settle();

        Activity more = tapAndFollow(view(shop(home), "list_more"));
        assertEquals(MoreBooksActivity.class, more.getClass());
        assertEquals("تازه‌ها", ((TextView) more.findViewById(R.id.title)).getText().toString());
    }

    // ---- the book sheet ----

    static String str(int id) { return AppHost.app().getString(id); }

    @Test
    public void bookSheetShowsTheBookAndLeadsToItsAuthorCategoryAndSample() throws Exception {
        Activity home = home("l_item_shop");
        View s = openBook(home, PAPER);
        assertEquals(PAPER, ((TextView) view(s, "book_name")).getText().toString());
        assertEquals("۴۵۰۰۰ تومان", ((TextView) view(s, "book_price")).getText().toString());
        TextView about = (TextView) view(s, "about_text");
        // The two tabs swap the content of one about_text view, which is why a single reference is
        // checked after each tap.
        tap(view(s, "fehrest"));
        assertTrue(about.getText().toString().contains("کارگاه‌ها"));
        tap(view(s, "about"));
        assertTrue(about.getText().toString().contains("پاپیروس"));
        tap(view(s, "show_more"));
        // show_more lifts the line limit to 100.
        assertEquals(100, about.getMaxLines());

        Activity author = tapAndFollow(text(s, "حسن آذری"));
        assertEquals(ProducerActivity.class, author.getClass());
        assertTrue(texts(root(author)).contains("پژوهشگر تاریخ."));
        // Finishing the page and following returns to Home, where a new sheet is opened for the
        // category tap.
        author.finish();
        AppHost.follow();
        Activity cat = tapAndFollow(text(openBook(home, PAPER), "تاریخ"));
        assertEquals(MoreBooksActivity.class, cat.getClass());
        assertTrue(texts(root(cat)).contains(PAPER));
        cat.finish();
        AppHost.follow();

        s = openBook(home, PAPER);
        // With the permission already granted the sample download runs without a request, and the
        // label turns to the study text.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);  // the user allows it when asked
        assertEquals(str(R.string.book_menu_sample_btn), ((TextView) view(s, "sample_name")).getText().toString());
        tap(view(s, "read"));  // downloads the sample
        assertEquals(str(R.string.study), ((TextView) view(s, "sample_name")).getText().toString());
        assertEquals(ShowBookActivity.class, tapAndFollow(view(s, "read")).getClass());
    }

    @Test
    public void anOwnedBookIsDownloadedAndOpenedFromItsSheet() throws Exception {
        // The stub records the book as bought for this token before Home loads, so the sheet hides
        // its buy button.
        ApiServer.markBought(login(), "p3n8v5r1");
        Activity home = home("l_item_shop");
        SyncAdapterManager.init(home);  // the sync the app runs after a purchase (on its return) brings the book into My library,
        SyncAdapterManager.forceRefresh(false);  // whose row the sheet's read opens
        AppHost.follow();
        AppHost.click(home, "l_item_shop");  // that sync opened My library
        AppHost.settle();
        View s = openBook(home, PAPER);
        // The message shows the sheet's texts if buy is still visible.
        assertFalse(texts(s), view(s, "buy").isShown());
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(view(s, "read"));
        assertEquals(str(R.string.study), ((TextView) view(s, "sample_name")).getText().toString());
        assertEquals(ShowBookActivity.class, tapAndFollow(view(s, "read")).getClass());
    }

    static int star(View sheet) {
        // The resource id the star's drawable was created from, compared against ic_star_y for
        // starred and ic_star_w for not.
        return shadowOf(((ImageView) view(sheet, "fav_img")).getDrawable()).getCreatedFromResId();
    }

    static int inFav(Activity a, String id) throws Exception {
        // Reads the favourites table through the DAO on a worker thread; the tests expect 1 for a
        // starred book and 0 otherwise.
        return bg(() -> com.elviro.Kawsar.model.db.Database.getInstance(a).DaoAccess().isBookInFav(id));
    }

    @Test
    public void aSignedInUserStarsUnstarsRatesAndCommentsOnABook() throws Exception {
        login();
        Activity home = home("l_item_shop");
        View s = openBook(home, PAPER);
        // One tap must update both the local favourites table and the icon.
        tap(view(s, "fav"));
        assertEquals(1, inFav(home, "p3n8v5r1"));
        assertEquals(R.drawable.ic_star_y, star(s));
        dialog().dismiss();
        AppHost.settle();
        // Reopening the sheet checks that the star is read back from the stored state, not kept
        // only in the closed dialog.
        s = openBook(home, PAPER);
        assertEquals(R.drawable.ic_star_y, star(s));
        tap(view(s, "fav"));
        assertEquals(0, inFav(home, "p3n8v5r1"));
        assertEquals(R.drawable.ic_star_w, star(s));

        ((android.widget.RatingBar) view(s, "rate")).setRating(4);
        ((EditText) view(s, "comment_text")).setText("A clear short history.");
        // Rating 4 and the comment text go out with the send tap, and success shows the
        // comment_send toast.
        tap(view(s, "btn_send"));
        assertEquals(str(R.string.comment_send), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStarThatFailedOfflineStarsTheBookOnTheNextTap() throws Exception {
        login();
        Activity home = home("l_item_shop");
        View s = openBook(home, PAPER);
        online(false);
        // Offline, the tap leaves the table empty. The next tap, once online, must star the book
        // rather than toggle it back off.
        tap(view(s, "fav"));
        assertEquals(0, inFav(home, "p3n8v5r1"));
        online(true);
        tap(view(s, "fav"));
        assertEquals(1, inFav(home, "p3n8v5r1"));
        assertEquals(R.drawable.ic_star_y, star(s));
    }

    // ---- basket and free books ----

    static String badge(Activity home) { return ((TextView) home.findViewById(R.id.top_search_badge)).getText().toString(); }

    @Test
    public void basketTakesBooksFromTheirSheetsListsThemAndOrdersWithTheToken() throws Exception {
        String token = login();
        Activity home = home("l_item_shop");
        // Adding a book closes its sheet and sets the basket badge, which shows counts in Persian
        // digits.
        tap(view(openBook(home, PAPER), "buy"));
        assertFalse(dialog().isShowing());
        assertEquals("۱", badge(home));
        RecyclerView list = (RecyclerView) view(shop(home), "empty_list_support");
        list.scrollToPosition(7);  // the magazine's single-book row
        AppHost.settle();
        // On this row the tap target is book_img, where the banner row used img.
        tap(list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.book_img));
        tap(view(sheet(), "buy"));
        assertEquals("۲", badge(home));

        tap(home.findViewById(R.id.top_search_basket));
        View basket = sheet();
        String items = texts(basket);
        // Both amounts must appear: the paper book at its discounted price and the magazine at
        // full price.
        assertTrue(items, items.contains(PAPER) && items.contains(MAGAZINE) && items.contains("۴۰,۵۰۰ تومان") && items.contains("۴۵,۰۰۰ تومان"));
        // Taking the discount view from under the paper book's row root and its list makes sure
        // the discount shown belongs to a basket row.
        TextView discount = (TextView) view(text(basket, PAPER).getRootView().findViewById(R.id.list), "discount");
        assertTrue(discount.isShown() && discount.getText().toString().startsWith("٪۱۰"));
        tap(((RecyclerView) view(basket, "list")).getChildAt(0).findViewById(R.id.buy));  // remove
        // After the remove, one of the two books is left.
        assertEquals(1, ((RecyclerView) view(basket, "list")).getAdapter().getItemCount());
        started();
        tap(view(basket, "order"));
        // The order button opens an outside page whose address carries the signed-in token.
        assertTrue(started().getDataString().contains("token=" + token));

        tap(home.findViewById(R.id.top_search_basket));
        // The basket is opened again because ordering left it; its producer link opens the
        // producer's page.
        Activity producer = tapAndFollow(view(sheet(), "producer"));
        assertTrue(texts(root(producer)).contains("تولید نسخه\u200cهای دیجیتال."));  // the producer's page
    }

    @Test
    public void aFreeBookIsGotFromItsSheetAndShowsInMyLibrary() throws Exception {
        login();
        Activity home = home("l_item_shop");
        View s = openBook(home, GARDEN);
        // A free book's buy button shows the download label instead of a price.
        assertEquals(str(R.string.download), ((TextView) view(s, "buy_name")).getText().toString());
        tap(view(s, "buy"));
        AppHost.follow();  // the sync the app asks for
        AppHost.click(home, "l_item_my_lib");
        AppHost.settle();
        // My library is the HomeFragment in Home's frame; isShown confirms it is the visible tab.
        View lib = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName()).getView();
        assertTrue(lib.isShown());
        assertTrue(texts(lib).contains(GARDEN));
    }

    // ---- book lists, categories, publishers ----

    static String first(RecyclerView list) { return texts(list.getChildAt(0)); }

    @Test
    public void moreBooksListPagesRefreshesSortsAndOpensABook() throws Exception {
        Activity home = home("l_item_shop");
        Activity more = tapAndFollow(view(shop(home), "list_more"));  // "new": all five books, three a page
        RecyclerView list = (RecyclerView) view(root(more), "empty_list_support");
        assertEquals(5, list.getAdapter().getItemCount());
        ((MoreBooksFragment) ((FragmentActivity) more).getSupportFragmentManager().getFragments().get(0)).onRefresh();  // a pull
        AppHost.settle();
        // The list is looked up again, so the checks read the list shown after the refresh.
        list = (RecyclerView) view(root(more), "empty_list_support");
        assertEquals(5, list.getAdapter().getItemCount());

        tap(more.findViewById(R.id.top_search_filter));
        // The sort choice named by sort_type_title puts this book first, and Z to A then puts the
        // magazine first.
        tap(text(sheet(), str(R.string.sort_type_title)));
        assertTrue(first(list).contains("A Small Atlas of Rivers"));
        tap(more.findViewById(R.id.top_search_atoz));
        tap(text(sheet(), str(R.string.sort_z_to_a)));
        assertTrue(first(list).contains(MAGAZINE));

        tap(list.getChildAt(0));
        assertEquals(MAGAZINE, ((TextView) view(sheet(), "book_name")).getText().toString());
    }

    @Test
    public void categoriesTileListsCategoriesEachOpeningItsBooksAndOfflineSaysSo() throws Exception {
        Activity home = home("l_item_home");
        Activity cats = tapAndFollow(text(root(home), str(R.string.shop_cat)));
        assertEquals(CategoriesActivity.class, cats.getClass());
        Activity science = tapAndFollow(text(root(cats), "Science"));
        assertEquals(MoreBooksActivity.class, science.getClass());
        String books = texts(root(science));
        // Only books of that category appear; the history book must be absent.
        assertTrue(books, books.contains("Notes on Light") && books.contains("A Small Atlas of Rivers") && !books.contains(PAPER));
        AppHost.click(science, "back");
        assertEquals(cats, AppHost.follow());  // Back returns to the categories below
        RecyclerView list = cats.findViewById(R.id.book_list);
        RecyclerView.Adapter<?> loaded = list.getAdapter();
        // The refresh layout is the list's parent, and a new adapter after the pull shows the list
        // was rebuilt.
        pull((View) list.getParent());  // pulling the list down loads it again, from scratch
        AppHost.settle();
        assertNotSame(loaded, list.getAdapter());
        assertTrue(texts(list).contains("Science"));
        cats.finish();
        AppHost.follow();

        // With the network marked off, a fresh categories page shows the not-connected message
        // instead of a list.
        online(false);
        cats = tapAndFollow(text(root(home), str(R.string.shop_cat)));
        assertTrue(texts(root(cats)).contains(str(R.string.network_not_connected)));
    }

    @Test
    public void publishersTileListsPublishersAndOpensAPublisherPage() throws Exception {
        Activity home = home("l_item_home");
        // Climbs from the categories tile to its RecyclerView, then scrolls to position 4 so the
        // publishers tile is laid out and shown.
        View tiles = text(root(home), str(R.string.shop_cat));
        while (!(tiles instanceof RecyclerView)) tiles = (View) tiles.getParent();
        ((RecyclerView) tiles).scrollToPosition(4);
        AppHost.settle();
        tap(text(root(home), str(R.string.shop_nasher)));
        // The publishers list opens as a fragment in Home, found by its class name tag.
        View pubs = ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(PublisherListFragment.class.getName()).getView();
        assertTrue(texts(pubs).contains("نشر روشنا"));
        Activity page = tapAndFollow(text(pubs, "Lantern Press"));
        assertEquals(ProducerActivity.class, page.getClass());
        String shown = texts(root(page));
        assertTrue(shown, shown.contains("Small books about light, water and maps.") && shown.contains("Notes on Light"));
        // Clears older intents, so the social icon's intent is read alone; it must carry the
        // publisher's site address.
        started();
        tap(((RecyclerView) page.findViewById(R.id.social_networks)).getChildAt(0).findViewById(R.id.social_img));
        assertEquals("https://lantern.example", started().getDataString());
    }

    // ---- search and links ----

    static void enter(EditText edit, String word) throws Exception {
        // Setting the text and then sending ENTER key down triggers the search, as typing and
        // pressing enter would.
        edit.setText(word);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppHost.settle();
    }

    @Test
    public void searchFromTheTopBoxSuggestsSearchesKeepsHistoryAndIgnoresShortWords() throws Exception {
        Activity home = home("l_item_shop");
        Activity search = tapAndFollow(home.findViewById(R.id.top_search_edit));
        assertEquals(SearchActivity.class, search.getClass());
        assertTrue(texts(root(search)).contains(PAPER));  // suggestions

        EditText edit = (EditText) search.findViewById(R.id.search_edit);
        enter(edit, "کاغذ");
        RecyclerView results = (RecyclerView) search.findViewById(R.id.list);
        assertTrue(texts(results).contains(PAPER));
        com.elviro.Kawsar.model.db.BookDatabase db = com.elviro.Kawsar.model.db.BookDatabase.getInstance(search);
        // A word of four letters is searched and saved into the search history.
        assertTrue(db.getSearchs().contains("کاغذ"));

        // A two-letter word is neither searched nor saved, so the earlier results stay on screen.
        enter(edit, "کا");
        assertFalse(db.getSearchs().contains("کا"));
        assertTrue(texts(results).contains(PAPER));

        enter(edit, "Lantern");
        View square = null;
        // When more than one list_name view shows the publisher's name, the last one in pre-order
        // is tapped.
        for (View v : views(results, "list_name", new ArrayList<>()))
            if (((TextView) v).getText().toString().equals("Lantern Press")) square = v;
        Activity page = tapAndFollow(square);  // a publisher square
        assertEquals(ProducerActivity.class, page.getClass());
        page.finish();
        AppHost.follow();

        // Tapping the box brings back the history list, whose rows hold the saved words.
        tap(edit);  // the history list
        View history = search.findViewById(R.id.search_result), row = (View) text(history, "کاغذ").getParent();
        // Only one of the row's two icons has a click listener and removes the entry, so the loop
        // taps whichever does.
        for (String id : new String[]{"left_icon", "right_icon"})
            if (view(row, id).hasOnClickListeners()) tap(view(row, id));
        assertNull(text(history, "کاغذ"));
        assertFalse(db.getSearchs().contains("کاغذ"));
    }

    static Activity link(Intent i) throws Exception {
        // Every link is delivered to DeepLinkActivity, and follow returns whatever activity it
        // routes to.
        AppHost.startActivity(i.setClass(AppHost.app(), DeepLinkActivity.class), -1);
        return AppHost.follow();
    }

    @Test
    public void linksRouteToABookAListOrAPublisher() throws Exception {
        Activity home = home("l_item_shop");
        // A notification passes its address in the "link" extra rather than as the intent's data.
        Activity page = link(new Intent().putExtra("link", "https://books.example/publishers/pblant"));  // a notification's
        assertTrue(texts(root(page)).contains("Small books about light, water and maps."));
        page.finish();
        page = link(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/publishers/pbrosh")));
        assertEquals(ProducerActivity.class, page.getClass());
        assertTrue(texts(root(page)).contains("ناشر کتاب‌های ادبی و تاریخی."));
        page.finish();
        // A documents address with a search query opens a book list filtered by that query; here
        // the free book must appear.
        Activity list = link(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/documents?search=price:0")));
        assertEquals(MoreBooksActivity.class, list.getClass());
        assertTrue(texts(root(list)).contains(GARDEN));
        list.finish();
        // A single document's address returns to the existing Home and opens that book's sheet
        // there.
        assertEquals(home, link(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/document/1002-short-history-of-paper"))));
        assertEquals(PAPER, ((TextView) view(sheet(), "book_name")).getText().toString());
        assertNotNull(link(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example"))));  // the bare site
    }
}
