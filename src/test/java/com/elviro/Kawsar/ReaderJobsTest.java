/*
 * Tests the text reader against free books that are bought on the server, synced, downloaded and
 * imported into BookDatabase the way the library does it. open(page) runs that whole path once per
 * test, and reopen restarts the reader from whatever activity is on top. Work that touches the
 * network or Room runs through off on a background executor. The view helpers find the current
 * page fragment, its text view, its clickable spans and the latest popup or dialog, then act on
 * them directly. The tests cover paging, bookmarks, highlights, notes, search, lookups, display
 * settings and the reader menu, checking labels, spans and stored rows.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.sync.SyncAdapterManager;
import com.elviro.Kawsar.utils.ActivityManager;
import com.elviro.Kawsar.utils.DownloadUtil;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.myLib.adapter.MyLibListAdapter;
import com.elviro.Kawsar.view_presenter.search_books.SearchBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.CustomClick2;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.CustomClick;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.ImageClick;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.SelectableTextView;
import com.elviro.Kawsar.view_presenter.showbook.frag.SinglePageFragment;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.view.FehrestBookView;
import com.google.gson.Gson;
import com.rey.material.widget.Slider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import apistub.ApiServer;
import apphost.AppHost;

/** The text reader, on the stand-in server's free text book x7k2m9q4 (real id 1001, four pages, right to left). */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {
    /**
     * PHONE is written in international form and passed to the server's login calls unchanged.
     */
    static final String BOOK = "x7k2m9q4", PHONE = "+989121112233";
    Activity home;
    /**
     * The book the next open call fetches; a test may set it to another id before calling open.
     * marks and favourite always read BOOK.
     */
    String book = BOOK;

    @Before
    public void setUp() throws Exception {
        FreshProcess.reset();
        AppHost.startServer();
    }

    /**
     * Runs c on a new single-thread executor and blocks for the result; an exception inside c
     * surfaces wrapped in an ExecutionException.
     */
    static <T> T off(Callable<T> c) throws Exception { return Executors.newSingleThreadExecutor().submit(c).get(); }

    /** Start, and sign in by phone (as the login screen keeps the answer). */
    void signIn() throws Exception {
        AppHost.launch();
        // The Persian choice sets the app's strings and digits for the text book's labels.
        AppHost.click(AppHost.follow(), "fa");
        home = AppHost.follow();
        JSONObject login = ((JSONArray) off(() -> {
            WebService w = WebService.getInstance(home);
            w.getPhoneCode(PHONE);
            return w.confirmPhone(PHONE, ApiServer.lastCode(PHONE));
        })).getJSONObject(0);
        PrefManager.getInstance(home).setToken(G.Token = login.getString("access_token"));
        // The user JSON from the login answer is stored next to the token, as the login screen
        // would store it.
        PrefManager.getInstance(home).setUserAccount(login.getJSONObject("user").toString());
    }

    /** Signed in, get the free book through the server and a sync, download and import it as the
     *  library does, and open it as the library does. */
    ShowBookActivity open(int page) throws Exception {
        signIn();
        off(() -> WebService.getInstance(home).buyFrees(book));
        SyncAdapterManager.init(home);
        SyncAdapterManager.forceRefresh(false);
        AppHost.follow();
        // The book's library row holds its details as a JSON string, which Gson turns into a
        // BookInLib to get the download link and the real id.
        BookInLib b = new Gson().fromJson(off(() -> Database.getInstance(home).DaoAccess().getBookInfo(book)).getData(), BookInLib.class);
        int[] done = {0};
        DownloadUtil.downloadFile(home, b.getDownloadLink(), book + ".txt", null, new com.downloader.OnDownloadListener() {
            public void onDownloadComplete() {
                // The import reports progress through currentBytes: 100 means done and a negative
                // value means failure; anything else is ignored, so done stays 0 until one of
                // those arrives.
                DownloadUtil.insertBookToDB(home, book + ".txt", b.getRealID(), p -> { if (p.currentBytes == 100 || p.currentBytes < 0) done[0] = (int) p.currentBytes; });
            }
            public void onError(com.downloader.Error e) { done[0] = -2; }
        });
        // Settles up to 100 times while done is still 0; a download error (-2) or a negative
        // import value fails the following assertion with that number.
        for (int i = 0; i < 100 && done[0] == 0; i++) AppHost.settle();
        assertEquals(100, done[0]);
        return reopen(page);
    }

    ShowBookActivity reopen(int page) throws Exception {
        // Starts from the top activity. The page argument is what the reader is asked for, but a
        // saved last page can override it (see the leaving test).
        ActivityManager.startBookReader(AppHost.top(), book, page, false);
        return (ShowBookActivity) AppHost.follow();
    }

    static <T extends View> T v(Activity a, String id) { return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName())); }
    static <T extends View> T v(View a, String id) { return a.findViewById(a.getResources().getIdentifier(id, "id", a.getContext().getPackageName())); }

    /** The page on screen. */
    static View page(ShowBookActivity r) {
        // The current page is taken to be the only SinglePageFragment marked menu-visible;
        // neighbouring pages kept by the pager are skipped, and null is returned if none
        // qualifies.
        for (Fragment f : r.getSupportFragmentManager().getFragments())
            if (f instanceof SinglePageFragment && f.isMenuVisible()) return f.getView();
        return null;
    }

    static <T> T find(View v, Class<T> kind) {
        // Depth-first search in child order; the first view of the kind wins.
        if (kind.isInstance(v)) return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), kind);
                if (t != null) return t;
            }
        return null;
    }

    static RecyclerView list(View v) { return find(v, RecyclerView.class); }

    static String label(ShowBookActivity r) { return ((TextView) v(r, "page_as_page")).getText().toString(); }

    static TextView text(ShowBookActivity r) { return v(page(r), "textView"); }

    static void tapSpan(TextView t, Class<?> kind, int nth) {
        Spanned s = (Spanned) t.getText();
        // Spans come back in getSpans order, and the nth is clicked by calling onClick directly,
        // without any touch geometry; at least nth + 1 spans of that kind must exist.
        Object[] spans = s.getSpans(0, s.length(), kind);
        ((ClickableSpan) spans[nth]).onClick(t);
    }

    static PopupWindow popup() { return shadowOf(AppHost.app()).getLatestPopupWindow(); }

    /** What the last share chooser offers. */
    static Intent chooser() {
        Intent i, last = null;
        while ((i = shadowOf(AppHost.app()).getNextStartedActivity()) != null) if (Intent.ACTION_CHOOSER.equals(i.getAction())) last = i;
        return last.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static Dialog dialog() { return ShadowDialog.getLatestDialog(); }

    /**
     * Runs an expected label through UiUtils.NumberToFa. The right-to-left book's labels are
     * compared in that form; the left-to-right book's are compared as written.
     */
    static String fa(String s) { return UiUtils.NumberToFa(s); }

    /** A tap at each end of the slider: the label and the page shown. */
    static Set<String> slide(ShowBookActivity r) throws Exception {
        Slider slider = v(r, "seek1");
        Set<String> ends = new HashSet<>();
        for (float end : new float[]{0f, 1f}) {
            // x lies at the track's left end for 0 and its right end for 1: with width 500 and 20
            // px padding on each side, x is 20 and then 480.
            float x = slider.getPaddingLeft() + end * (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()), y = slider.getHeight() / 2f;
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
            AppHost.settle();
            // Each entry joins the label with the page's own number, so page 1 of 4 gives "1 / 41"
            // and page 4 gives "4 / 44"; a set keeps the check independent of which end maps to
            // which page.
            ends.add(label(r) + ((TextView) v(page(r), "book_page_number")).getText());
        }
        return ends;
    }

    @Test
    public void theSliderReachesBothEndsOfALeftToRightBook() throws Exception {
        book = "h6w2c8t3";
        ShowBookActivity r = open(0);
        assertEquals("1 / 4", label(r));
        // A click on the text shows the menus and the slider.
        text(r).performClick();
        AppHost.settle();
        assertEquals(new HashSet<>(Arrays.asList("1 / 41", "4 / 44")), slide(r));
    }

    @Test
    public void opensAtAGivenPagePagesThroughAndGoesToAPage() throws Exception {
        ShowBookActivity r = open(3);
        assertEquals(fa("3 / 4"), label(r));
        assertTrue(text(r).getText().toString().contains("برگ‌ها رنگ عوض کردند"));

        ViewPager pager = v(r, "center");
        pager.beginFakeDrag();   // a swipe to the right: the next page of a right-to-left book
        // Ten drags of 60 px each move the pager 600 px to the right.
        for (int i = 0; i < 10; i++) pager.fakeDragBy(60);
        pager.endFakeDrag();
        AppHost.settle();
        assertEquals(fa("4 / 4"), label(r));

        text(r).performClick();  // the menus
        AppHost.settle();
        assertEquals(new HashSet<>(Arrays.asList(fa("1 / 41"), fa("4 / 44"))), slide(r));

        v(r, "page_as_page").performClick();
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.selected_page)).setText("9");
        d.findViewById(R.id.btn_pos).performClick();
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.selected_page)).setText("99999999999");
        d.findViewById(R.id.btn_pos).performClick();
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.selected_page)).setText("2");
        d.findViewById(R.id.btn_pos).performClick();
        AppHost.settle();
        assertFalse(d.isShowing());
        assertEquals(fa("2 / 4"), label(r));
    }

    @Test
    public void leavingSavesTheLastPageQueuesItAndTheReaderReopensThere() throws Exception {
        ShowBookActivity r = open(0);
        assertEquals(fa("1 / 4"), label(r));
        ((ViewPager) v(r, "center")).setCurrentItem(2);  // page 2
        AppHost.settle();
        r.onBackPressed();
        Activity dashboard = AppHost.follow();
        AppHost.settle();
        AppHost.click(dashboard, "l_item_home");  // the dashboard tab (the sync that added the book opened My library)
        AppHost.settle();
        // Leaving the reader stores the last page under the book's real id, "1001".
        assertEquals("2", BookDatabase.getInstance(home).GetLastRead("1001"));
        int reading = 0;   // the continue-reading carousel
        // Walks the whole view tree with a stack; reading ends up as the item count of the last
        // RecyclerView found whose adapter is a MyLibListAdapter.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.Collections.singleton(dashboard.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View x = views.pop();
            if (x instanceof RecyclerView && ((RecyclerView) x).getAdapter() instanceof MyLibListAdapter)
                reading = ((RecyclerView) x).getAdapter().getItemCount();
            if (x instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) x).getChildCount(); i++) views.push(((ViewGroup) x).getChildAt(i));
        }
        assertEquals(1, reading);
        // Asked for page 0, the reader still opens at the saved page 2.
        r = reopen(0);
        assertEquals(fa("2 / 4"), label(r));
        r.onBackPressed();
        SyncAdapterManager.forceRefresh(false);  // the study log goes up with the next sync
        AppHost.follow();
        // getMiz returns the study log from the server; its first entry must name the book and
        // page 2.
        JSONObject study = ((JSONArray) off(() -> WebService.getInstance(home).getMiz())).getJSONObject(0);
        assertTrue(study.toString(), study.toString().contains(BOOK) && study.getInt("page") == 2);
    }

    @Test
    public void bookmarksAPageFromTheTopBarAndThePageNumberAndShowsTheMarksStrip() throws Exception {
        ShowBookActivity r = open(2);
        PrefManager.getInstance(r).setShowMarked(true);  // Settings: marked pages and notes in the study page
        PrefManager.getInstance(r).setShowNoteInStudyPage(true);
        text(r).performClick();  // the menus
        AppHost.settle();
        v(r, "fav").performClick();
        AppHost.settle();
        // The top bar's fav button bookmarks page "2", and the rlist strip shows one entry.
        assertTrue(BookDatabase.getInstance(r).IsFev(BOOK, "2"));
        RecyclerView strip = v(r, "rlist");
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(1, strip.getAdapter().getItemCount());
        // The page number is a second bookmark toggle: tapping it removes the bookmark and hides
        // the empty strip.
        v(page(r), "book_page_number").performClick();
        AppHost.settle();
        assertFalse(BookDatabase.getInstance(r).IsFev(BOOK, "2"));
        assertEquals(View.GONE, strip.getVisibility());
        select(r, "باغبان", "popup_note");
        ((TextView) dialog().findViewById(R.id.note_edit)).setText("یادداشت");
        dialog().findViewById(R.id.note_save).performClick();
        AppHost.settle();
        // With notes shown in the study page, a saved note brings the strip back with one entry.
        assertEquals(1, strip.getAdapter().getItemCount());   // the note
    }

    /** A word selected (what a long press on it does), then a click on this button of the selection menu. */
    static PopupWindow select(ShowBookActivity r, String word, String button) {
        SelectableTextView t = (SelectableTextView) text(r);
        // indexOf gives the first occurrence on the current page; the word must be on it, or the
        // selection starts at -1.
        int at = t.getText().toString().indexOf(word);
        t.showSelectionControls(at, at + word.length());
        PopupWindow p = popup();
        // A null button only selects, leaving the selection popup open for the caller.
        if (button != null) v(p.getContentView(), button).performClick();
        return p;
    }

    static List<HighlightItem> marks(Activity a) {
        return BookDatabase.getInstance(a).GetBookHighlite(BOOK, "");
    }

    static int background(TextView t, String word) {
        Spanned s = (Spanned) t.getText();
        int at = s.toString().indexOf(word);
        // Looks only at spans covering the word's first character and skips transparent ones; the
        // alpha byte is masked off, so 0xffffdc8e reads as 0xffdc8e. Returns -1 when none is
        // found.
        for (BackgroundColorSpan b : s.getSpans(at, at + 1, BackgroundColorSpan.class))
            if (b.getBackgroundColor() != Color.TRANSPARENT) return b.getBackgroundColor() & 0xffffff;
        return -1;
    }

    @Test
    public void highlightsInFourColoursChangesAndDeletesAHighlight() throws Exception {
        ShowBookActivity r = open(1);
        String[] words = {"خواننده", "کوچک", "آزمودن", "باغبان"}, buttons = {"h_yellow", "h_red", "h_green", "h_blue"};
        // The RGB values expected for the yellow, red, green and blue buttons, in the order of
        // buttons.
        int[] colours = {0xffdc8e, 0xfcb495, 0xc0e09b, 0x8ae1eb};
        for (int i = 0; i < 4; i++) {
            // Dismissing the popup after the colour button lets the page redraw with the new span
            // before the check.
            select(r, words[i], buttons[i]).dismiss();
            AppHost.settle();
            assertEquals(words[i], colours[i], background(text(r), words[i]));
        }
        assertEquals(4, marks(r).size());
        // The first stored highlight is the first word marked.
        assertEquals("خواننده", marks(r).get(0).Text);

        TextView t = text(r);
        // CustomClick spans are the highlights' tap targets; index 0 opens the popup for the first
        // highlight in span order.
        tapSpan(t, CustomClick.class, 0);  // a tap on a highlight
        AppHost.settle();
        PopupWindow p = popup();
        v(p.getContentView(), "h_blue").performClick();
        AppHost.settle();
        int first = -1;
        // first starts at -1, so two words with a blue background leave it at 1: the re-coloured
        // highlight plus the one already blue.
        for (String w : words) if (background(text(r), w) == 0x8ae1eb) first++;
        assertEquals(1, first);  // one more blue highlight
        tapSpan(text(r), CustomClick.class, 0);
        AppHost.settle();
        // h_close on a highlight's popup deletes it, leaving three.
        v(popup().getContentView(), "h_close").performClick();
        AppHost.settle();
        assertEquals(3, marks(r).size());
    }

    @Test
    public void aLongPressOnThePagesLastWordSelectsItToTheTextsEnd() throws Exception {
        ShowBookActivity r = open(1);
        SelectableTextView t = (SelectableTextView) text(r);
        String page = t.getText().toString(), word = page.substring(page.lastIndexOf(' ') + 1);
        t.setText(word);  // without native graphics a finger finds the text's first word only: the page keeps its last
        t.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        t.performLongClick();
        // The long press selects the whole remaining text, which here is just the word: 0 to its
        // length.
        assertEquals(0, t.getCursorSelection().getStart());
        assertEquals(word.length(), t.getCursorSelection().getEnd());
    }

    @Test
    public void notesCopyAndShare() throws Exception {
        ShowBookActivity r = open(1);
        select(r, "خواننده", "popup_note");   // a note on a new selection
        AppHost.settle();
        Dialog d = dialog();
        ((TextView) d.findViewById(R.id.note_edit)).setText("یادداشت یکم");
        d.findViewById(R.id.note_save).performClick();
        AppHost.settle();
        assertEquals("یادداشت یکم", marks(r).get(0).Note);
        // A second CustomClick2 span appears. The page already had one (index 0, the footnote
        // tapped in the footnotes test), so the new note's marker is index 1.
        assertTrue(((Spanned) text(r).getText()).getSpans(0, text(r).length(), CustomClick2.class).length > 1);

        tapSpan(text(r), CustomClick2.class, 1);  // edit it
        AppHost.settle();
        d = dialog();
        ((TextView) d.findViewById(R.id.note_edit)).setText("یادداشت دوم");
        d.findViewById(R.id.note_save).performClick();
        AppHost.settle();
        assertEquals("یادداشت دوم", marks(r).get(0).Note);

        PopupWindow p = select(r, "کوچک", "popup_copy");
        ClipboardManager cb = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy carries the selected word followed by the note saved on that selection.
        String copied = cb.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("کوچک") && copied.contains("یادداشت دوم"));
        p.dismiss();

        select(r, "کوچک", "popup_share");
        ((ViewGroup) v(popup().getContentView(), "root")).getChildAt(0).performClick();  // as text
        assertTrue(chooser().getStringExtra(Intent.EXTRA_TEXT).startsWith("کوچک"));

        tapSpan(text(r), CustomClick2.class, 1);
        AppHost.settle();
        // Deleting from the note dialog removes the whole highlight row, not just its note text.
        dialog().findViewById(R.id.note_delete).performClick();   // delete the note
        AppHost.settle();
        assertTrue(marks(r).isEmpty());
    }

    @Test
    public void contentsTreeTabsAndListSearch() throws Exception {
        ShowBookActivity r = open(1);
        text(r).performClick();
        AppHost.settle();
        // The bookmark and the green highlight give the neshane and note tabs one entry each,
        // checked and deleted below.
        v(r, "fav").performClick();      // a bookmark on page 1, and a highlight
        select(r, "خواننده", "h_green").dismiss();
        AppHost.settle();
        v(r, "fehrest").performClick();
        AppHost.settle();
        RecyclerView list = list(v(r, "container"));
        // The contents tree starts with two top-level entries; expanding entry 1 adds its single
        // child, making three.
        assertEquals(2, list.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        AppHost.texts(list, shown);
        assertTrue(shown.toString(), shown.toString().contains("فصل دوم: برگ"));
        v(list.findViewHolderForAdapterPosition(1).itemView, "node_value").performClick();  // expand
        AppHost.settle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Row 2 is that child, a leaf, and tapping it opens its page: 3 of 4.
        v(list.findViewHolderForAdapterPosition(2).itemView, "node_value").performClick();  // a leaf: its page
        AppHost.settle();
        assertEquals(fa("3 / 4"), label(r));

        v(r, "fehrest").performClick();
        AppHost.settle();
        // The panel is found through the root view, since the contents panel lives outside the
        // r_layout container.
        View panel = find(v(r, "r_layout").getRootView(), FehrestBookView.class);
        TextView search = v(panel, "search_et");
        v(panel, "search_bt").performClick();
        search.setText("رن");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        // The list search filters by substring: the shorter query matches three entries, and the
        // longer one matches only one.
        assertEquals(3, list(v(r, "container")).getAdapter().getItemCount());
        search.setText("رنگ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle();
        assertEquals(1, list(v(r, "container")).getAdapter().getItemCount());
        v(panel, "search_exit").performClick();

        // Each pair is a tab id and a text its list must show: the bookmark, the highlighted word
        // and an attachment entry.
        for (String[] tab : new String[][]{{"neshane", "دانه"}, {"note", "خواننده"}, {"peyvast", "استعاره"}}) {
            v(r, tab[0]).performClick();
            AppHost.settle();
            StringBuilder seen = new StringBuilder();
            AppHost.texts(v(r, "container"), seen);
            assertTrue(tab[0] + ": " + seen, seen.toString().contains(tab[1]));
        }
        v(r, "ashar").performClick();
        AppHost.settle();
        StringBuilder poems = new StringBuilder();
        AppHost.texts(v(r, "container"), poems);
        assertTrue(poems.toString(), poems.toString().contains("بنشین و ببین"));

        for (String tab : new String[]{"note", "neshane"}) {   // a long press selects; delete removes
            v(r, tab).performClick();
            AppHost.settle();
            // A long press puts the row into selection mode, which shows the delete button;
            // confirming the dialog removes the selected entry.
            list(v(r, "container")).findViewHolderForAdapterPosition(0).itemView.performLongClick();
            assertEquals(View.VISIBLE, v(panel, "delete").getVisibility());
            v(panel, "delete").performClick();
            dialog().findViewById(R.id.btn_pos).performClick();
            AppHost.settle();
            assertEquals(0, list(v(r, "container")).getAdapter().getItemCount());
        }
        assertTrue(marks(r).isEmpty());
        assertFalse(BookDatabase.getInstance(r).IsFev(BOOK, "1"));
    }

    static int yellow(TextView t) {
        int n = 0;
        // Only spans that are exactly Color.YELLOW (full alpha) are counted, which is how the
        // in-page search marks its hits.
        for (BackgroundColorSpan b : ((Spanned) t.getText()).getSpans(0, t.length(), BackgroundColorSpan.class))
            if (b.getBackgroundColor() == Color.YELLOW) n++;
        return n;
    }

    /** The n-th entry of a popup list of texts (entries and dividers alternate). */
    static void entry(PopupWindow p, int n) {
        ((ViewGroup) v(p.getContentView(), "root")).getChildAt(2 * n).performClick();
    }

    @Test
    public void searchesThePageTheBookAndTheLibrary() throws Exception {
        ShowBookActivity r = open(1);
        text(r).performClick();
        AppHost.settle();
        v(r, "search").performClick();
        ((TextView) v(r, "search_et")).setText("واژه");
        v(r, "search").performClick();
        AppHost.settle();
        // The word appears twice on page 1, giving two yellow spans; leaving search removes both.
        assertEquals(2, yellow(text(r)));
        v(r, "search_exit").performClick();
        AppHost.settle();
        assertEquals(0, yellow(text(r)));

        select(r, "فصل", "popup_search");   // the book: "فصل" opens pages 1 and 3, and is once more on 3
        // Entry 0 searches the whole book on its own screen, listing three hits over pages 1 and
        // 3.
        entry(popup(), 0);
        Activity found = AppHost.follow();
        AppHost.settle();
        RecyclerView hits = list(v(found, "list"));
        assertEquals(3, hits.getAdapter().getItemCount());
        v(hits.findViewHolderForAdapterPosition(1).itemView, "search_text").performClick();
        r = (ShowBookActivity) AppHost.follow();
        assertEquals(fa("3 / 4"), label(r));
        assertEquals(View.VISIBLE, v(r, "search_bottom").getVisibility());
        // The search bar shows the hit count, then the current hit: "3 / 3" is the third of three.
        assertEquals(fa("3 / 3"), ((TextView) v(r, "search_number")).getText().toString());
        // next_find steps backward in this right-to-left book, to hit 1 on page 1.
        v(r, "next_find").performClick();   // right to left: the hit before
        AppHost.settle();
        assertEquals(fa("1 / 4"), label(r));
        assertEquals(fa("3 / 1"), ((TextView) v(r, "search_number")).getText().toString());

        select(r, "واژه", "popup_search");   // the whole library, on a new search screen
        // Entry 1 searches the library and opens a separate search screen, not the earlier one.
        entry(popup(), 1);
        Activity library = AppHost.follow();
        assertNotSame(found, library);
        AppHost.settle();
        StringBuilder books = new StringBuilder();
        AppHost.texts(v(library, "list"), books);
        assertTrue(books.toString(), books.toString().contains("باغ واژه‌ها"));
    }

    @Test
    public void footnotesImagesAndLookups() throws Exception {
        ShowBookActivity r = open(1);
        // CustomClick2 span 0 is the footnote marker; its dialog shows the footnote text.
        tapSpan(text(r), CustomClick2.class, 0);  // "(1)"
        AppHost.settle();
        assertEquals("دانه در اینجا استعاره از واژه است.", ((TextView) dialog().findViewById(R.id.detail_text)).getText().toString());
        dialog().dismiss();

        select(r, "واژه", "translate");
        AppHost.settle();
        RecyclerView results = v(r, "web_service_result");
        assertEquals(View.VISIBLE, results.getVisibility());
        StringBuilder seen = new StringBuilder();
        AppHost.texts(results, seen);
        assertTrue(seen.toString(), seen.toString().contains("word, term"));
        // Back first closes the lookup results before it would leave the reader.
        r.onBackPressed();   // closes the results
        // Each pair is a popup entry index and which expected text to check: entry 3 for 0 and
        // entry 4 for 1.
        for (int[] lookup : new int[][]{{3, 0}, {4, 1}}) {  // thesaurus, dictionary
            select(r, "واژه", "popup_search");
            entry(popup(), lookup[0]);
            AppHost.settle();
            seen.setLength(0);
            AppHost.texts(results, seen);
            assertTrue(seen.toString(), seen.toString().contains(lookup[1] == 0 ? "کوچک‌ترین واحد" : "کلمه، لغت."));
            r.onBackPressed();
        }

        ((ViewPager) v(r, "center")).setCurrentItem(1);  // page 3: a picture
        AppHost.settle();
        // The first ImageClick span opens a dialog whose image view holds a loaded drawable.
        tapSpan(text(r), ImageClick.class, 0);
        AppHost.settle();
        assertNotNull(((ImageView) dialog().findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void displaySettingsReachEveryOpenPage() throws Exception {
        ShowBookActivity r = open(2);
        text(r).performClick();
        AppHost.settle();
        v(r, "aa").performClick();
        Dialog d = dialog();
        List<TextView> pages = new ArrayList<>();
        for (Fragment f : r.getSupportFragmentManager().getFragments())
            if (f instanceof SinglePageFragment) pages.add(v(f.getView(), "textView"));
        // The pager keeps neighbouring pages, so several text views exist, and each must take the
        // new settings.
        assertTrue(pages.size() > 1);
        float size = pages.get(0).getTextSize(), space = pages.get(0).getLineSpacingExtra();
        d.findViewById(R.id.inc_size).performClick();
        d.findViewById(R.id.inc_space).performClick();
        ((Spinner) d.findViewById(R.id.background_color)).setSelection(3);  // sepia
        ((Spinner) d.findViewById(R.id.font_name)).setSelection(1);
        AppHost.settle();
        // Every kept page, not only the visible one, must be larger, more widely spaced and drawn
        // in the sepia text colour.
        for (TextView t : pages) {
            assertTrue(t.getTextSize() > size);
            assertTrue(t.getLineSpacingExtra() > space);   // + widens
            assertEquals(0xff2e2418, t.getCurrentTextColor());
        }
        float wide = pages.get(0).getLineSpacingExtra();
        d.findViewById(R.id.dec_space).performClick();
        AppHost.settle();
        assertTrue(pages.get(0).getLineSpacingExtra() < wide);   // - narrows
        // The settings are saved in BookDatabase under string keys: font_size reads "1" after one
        // increase, and back reads "sepia".
        assertEquals("1", BookDatabase.getInstance(r).GetSetting("font_size"));
        assertEquals("sepia", BookDatabase.getInstance(r).GetSetting("back"));
        SeekBar light = d.findViewById(R.id.brightness);
        // The progress change sits between the start and stop callbacks, as a finger drag would
        // produce, and the final value "40" is stored.
        shadowOf(light).getOnSeekBarChangeListener().onStartTrackingTouch(light);
        light.setProgress(40);
        shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
        assertEquals("40", BookDatabase.getInstance(r).GetSetting("brightness"));
    }

    /** The reader's menu, then its entry at this position. */
    static void menu(ShowBookActivity r, int position) throws Exception {
        v(r, "show_menu").performClick();
        AppHost.settle();
        ListView items = find(popup().getContentView(), ListView.class);
        // The click goes by position with a null view, so the entry need not be laid out.
        items.performItemClick(null, position, position);
        AppHost.settle();
    }

    static int favourite(Activity a) throws Exception {
        return off(() -> {
            FavBook f = Database.getInstance(a).DaoAccess().getFavBook(BOOK);
            // The favourite row's status, or -1 when no row exists.
            return f == null ? -1 : f.getStatus();
        });
    }

    @Test
    public void readerMenu() throws Exception {
        ShowBookActivity r = open(1);
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(r, 3);   // favourite book: add, remove
        assertEquals(1, favourite(r));
        menu(r, 3);
        assertEquals(-1, favourite(r));
        // After adding the favourite again, its server copy is deleted directly, so the menu's
        // removal is refused and the row stays with status 0.
        menu(r, 3);   // a removal the server refuses (removed elsewhere) stays to be synced
        String serverId = off(() -> Database.getInstance(r).DaoAccess().getFavBook(BOOK).getServerId());
        off(() -> WebService.getInstance(r).deleteBookToFav(serverId));
        menu(r, 3);
        assertEquals(0, favourite(r));

        menu(r, 4);   // export: the reference (EndNote), then all highlights
        ViewGroup entries = dialog().findViewById(R.id.empty_dialog_linner);
        // Child 0, the highlights export, is disabled while the book has none; child 2 sends an
        // EndNote reference through a share chooser.
        assertFalse(entries.getChildAt(0).isEnabled());   // no highlights yet
        entries.getChildAt(2).performClick();
        Intent sent = chooser();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("%0 Book\n%T باغ واژه‌ها"));
        select(r, "خواننده", "h_red").dismiss();
        AppHost.settle();
        menu(r, 4);
        // After a red highlight the first entry is enabled, and the text it shares contains the
        // highlighted word.
        dialog().<ViewGroup>findViewById(R.id.empty_dialog_linner).getChildAt(0).performClick();
        sent = chooser();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("خواننده"));

        menu(r, 5);   // bug report: types from the server; an empty message is refused
        Dialog report = dialog();
        // The report's type spinner lists the three types the server returns; OK with an empty
        // message leaves the dialog open.
        assertEquals(3, ((Spinner) report.findViewById(R.id.type)).getAdapter().getCount());
        report.findViewById(R.id.ok).performClick();
        AppHost.settle();
        assertTrue(report.isShowing());
        ((TextView) report.findViewById(R.id.text)).setText("غلط تایپی در سطر دوم");
        report.findViewById(R.id.ok).performClick();
        AppHost.settle();
        assertFalse(report.isShowing());

        // Entry 0 is the about dialog, which must show the book's title, author and publisher on
        // consecutive lines.
        menu(r, 0);   // about
        StringBuilder about = new StringBuilder();
        AppHost.texts(dialog().getWindow().getDecorView(), about);
        assertTrue(about.toString(), about.toString().contains("باغ واژه‌ها\nمریم نیک‌نام\nنشر روشنا"));
        dialog().dismiss();
        menu(r, 1);   // search this book
        assertEquals(SearchBookActivity.class, AppHost.follow().getClass());
    }

    @Test
    public void buysABookReadAsASample() throws Exception {
        signIn();
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((ParentActivity) home).getBookDetail("p3n8v5r1", null);   // the paid book's sheet: read its sample
        AppHost.settle();
        Dialog sheet = dialog();
        sheet.findViewById(R.id.read).performClick();
        // Up to 20 rounds: while Home is still on top, settle and press read again if the sheet is
        // still showing, since a press may only fetch the sample.
        for (int i = 0; i < 20 && AppHost.follow() == home; i++) {
            AppHost.settle();
            if (sheet.isShowing()) sheet.findViewById(R.id.read).performClick();
        }
        ShowBookActivity r = (ShowBookActivity) AppHost.top();
        assertEquals(View.VISIBLE, v(r, "buy").getVisibility());
        v(r, "buy").performClick();
        AppHost.settle();
        // Buy closes the reader and opens the store's cart page in the browser, carrying the
        // token; the server's basket must then hold the book.
        assertTrue(r.isFinishing());
        assertTrue(shadowOf(AppHost.app()).getNextStartedActivity().getDataString().startsWith("https://bookstore.example/cart?token="));
        assertTrue(((ResultModel) off(() -> WebService.getInstance(home).getBasket())).getData().toString().contains("p3n8v5r1"));
    }
}
