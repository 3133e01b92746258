/*
 * Drives the More tab's screens end to end under Robolectric: study history, bookmarks, notes,
 * settings and contact. Each test starts from FreshProcess.reset and a running AppHost server, and
 * signIn leaves a relaunched Home with a stored token and the bought books synced. The setup
 * helpers (signIn, highlight) write directly to BookDatabase, PrefManager or the server; the tests
 * then click through the UI and check what the lists, intents or preferences show. AppHost.settle
 * runs pending work after each tap, and AppHost.follow returns the screen that tap brought up. The
 * list helpers find rows by adapter position or by shown text.
 */
package com.elviro.Kawsar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.view_presenter.about.AboutActivity;
import com.elviro.Kawsar.view_presenter.home.HomeActivity;
import com.elviro.Kawsar.view_presenter.home.frag.note.NoteFragment;
import com.elviro.Kawsar.view_presenter.home.frag.setting.view.ContentRow;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistub.ApiServer;
import apphost.AppHost;

/** The notes, bookmarks, study history, settings and contact screens, from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * The local number; the server and every call here use it behind the "98" prefix, so
     * markBought and the login name the same account.
     */
    static final String PHONE = "9123456789";

    @Before
    public void setUp() throws Exception {
        // Resets process-wide state before the server starts, so singletons such as BookDatabase
        // and PrefManager do not carry rows or tokens from an earlier test.
        FreshProcess.reset();
        AppHost.startServer();
    }

    /** A user who owns the free book x7k2m9q4 (1001) and signed in by phone before (the token LoginFragment
     *  stores) starts the app: Home syncs the library. Home is returned. */
    static Activity signIn() throws Exception {
        // The purchase is recorded on the server before launch, so the library sync Home runs on
        // relaunch already sees the book.
        ApiServer.markBought("98" + PHONE, "x7k2m9q4");
        AppHost.launch();
        // The first screen offers a language choice, and "en" makes English strings the default
        // for the rest of the test.
        AppHost.click(AppHost.follow(), "en");
        WebService ws = WebService.getInstance(AppHost.follow());
        // Requests a code and confirms it with whatever code the server last issued for this
        // number; the first element of the JSON array answer carries the access token.
        ws.getPhoneCode("98" + PHONE);
        JSONArray answer = (JSONArray) ws.confirmPhone("98" + PHONE, ApiServer.lastCode("98" + PHONE));
        PrefManager.getInstance(AppHost.app()).setToken(answer.getJSONObject(0).getString("access_token"));
        // Write permission is granted before the relaunch so downloads started from the lists (the
        // list_pic taps) are not held up by a permission prompt.
        shadowOf(AppHost.app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Closing every activity and launching again makes Home start with the token already
        // stored, rather than the screen the language choice led to.
        AppHost.closeAll();
        AppHost.launch();
        return AppHost.follow();
    }

    static View find(Activity a, String idName) {
        // Looks the id up by resource name, so a test can name a view the way the layout does
        // without a compiled R field.
        return a.findViewById(a.getResources().getIdentifier(idName, "id", a.getPackageName()));
    }

    /** The texts the list shows, one a line. */
    static String texts(View v) {
        StringBuilder s = new StringBuilder();
        AppHost.texts(v, s);
        return s.toString();
    }

    /** Taps the view with this id inside the list's row at this position. */
    static void tapInRow(RecyclerView list, int row, String idName) throws Exception {
        // findViewHolderForAdapterPosition only returns bound rows, so the row must already be
        // laid out on screen or this line throws.
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        item.findViewById(item.getResources().getIdentifier(idName, "id", item.getContext().getPackageName())).performClick();
        AppHost.settle();
    }

    /** The list of the screen in Home's frame, or of the activity. */
    static RecyclerView list(Activity a) {
        androidx.fragment.app.Fragment f = StartTest.shown(a);
        // When StartTest.shown finds no fragment (null), the activity's whole decor view is
        // searched instead.
        View root = f != null ? f.getView() : a.getWindow().getDecorView();
        // The RecyclerView is nested: it is looked up by empty_list_support inside the book_list
        // container.
        return root.findViewById(R.id.book_list).findViewById(R.id.empty_list_support);
    }

    @Test
    public void studyHistoryShowsTheLastReadPageAndOpensTheReaderThere() throws Exception {
        Activity home = signIn();
        // the reader keeps the last page as it is left (ShowBookActivity.onPause)
        BookDatabase.getInstance(home).UpdateLastPage("3", "1001", "x7k2m9q4");

        AppHost.click(home, "l_item_more");
        AppHost.settle();
        AppHost.click(home, "more_row_study_history");
        AppHost.settle();
        RecyclerView list = list(home);
        String shown = texts(list);
        // The history row shows the stored last page, so "3" must be among the list's texts.
        assertTrue(shown, shown.contains("3"));

        // The first tap starts the download, and follow lets it finish; the second tap on the same
        // row then opens the book itself.
        tapInRow(list, 0, "list_pic");  // not on the device: the tap downloads it
        AppHost.follow();
        tapInRow(list(home), 0, "list_pic");
        Activity reader = AppHost.follow();
        assertEquals(ShowBookActivity.class, reader.getClass());
        // The reader receives the page as a string extra, the same "3" written by UpdateLastPage.
        assertEquals("3", reader.getIntent().getStringExtra("page"));
    }

    /** A highlight with a note, as the reader keeps it (SinglePageFragment): keyed by the book's id. */
    static void highlight(Activity a, String bookId, int page, String text, String note) {
        // The span covers the whole text: it starts at 0 and ends at text.length(), with the
        // length field matching. For "light" that is 0 to 5, length 5.
        HighlightItem h = new HighlightItem();
        h.bookID = bookId;
        h.PageNumber = page;
        h.Text = text;
        h.Note = note;
        h.StartIndex = 0;
        h.EndIndex = text.length();
        h.Lengh = text.length();
        h.HighliteColor = "2";
        BookDatabase.getInstance(a).InserHighlite(h);
    }

    @Test
    public void bookmarksListBooksWithMarkedPagesAndOpenTheReaderAtAPage() throws Exception {
        Activity home = signIn();
        // Marks page "2" of the book with the "add" action, the way the reader's page mark is
        // stored.
        BookDatabase.getInstance(home).InsertPageFev("x7k2m9q4", "2", "add", 0);  // the reader's page mark

        AppHost.click(home, "l_item_more");
        AppHost.settle();
        AppHost.click(home, "more_row_study_bookmark");
        AppHost.settle();
        String shown = texts(list(home));
        // The book-level row must include "1" among its texts before the book is opened.
        assertTrue(shown, shown.contains("1"));

        tapInRow(list(home), 0, "list_pic");  // not on the device: the tap downloads it
        AppHost.follow();
        tapInRow(list(home), 0, "list_pic");
        // After the second tap the list changes from books to this book's marked pages: one row
        // for the single marked page.
        assertEquals(1, list(home).getAdapter().getItemCount());
        shown = texts(list(home));
        assertTrue(shown, shown.contains("2") && shown.contains("روزها گذشت"));  // the page and its text
        // A tap on the row's root, not its picture, opens the reader at that row's page.
        tapInRow(list(home), 0, "root");
        Activity reader = AppHost.follow();
        assertEquals(ShowBookActivity.class, reader.getClass());
        assertEquals("2", reader.getIntent().getStringExtra("page"));
    }

    @Test
    public void notesListBooksWithHighlightsTheirHighlightsAndOpenTheReaderAtOne() throws Exception {
        // A second owned book gives the notes list two books to show, one per book that has
        // highlights.
        ApiServer.markBought("98" + PHONE, "h6w2c8t3");
        Activity home = signIn();
        highlight(home, "x7k2m9q4", 4, "a line worth keeping", "my note");
        highlight(home, "x7k2m9q4", 6, "another line", "");
        highlight(home, "h6w2c8t3", 1, "light", "");

        AppHost.click(home, "l_item_more");
        AppHost.settle();
        AppHost.click(home, "more_row_study_note");
        NoteFragment notes = (NoteFragment) AppHost.follow();
        // Three highlights over two books give two rows, because the list groups highlights by
        // book.
        assertEquals(2, list(notes).getAdapter().getItemCount());

        // Rows are located by their shown text rather than assumed positions, since the order of
        // the two books is not fixed by this test.
        tapInRow(list(notes), rowOf(notes, "باغ"), "list_pic");  // not on the device: the tap downloads it
        AppHost.follow();
        tapInRow(list(notes), rowOf(notes, "باغ"), "list_pic");
        // Inside the book the list holds that book's two highlights (pages 4 and 6); row 0 is the
        // page-4 one carrying "my note".
        assertEquals(2, list(notes).getAdapter().getItemCount());
        assertTrue(texts(list(notes)).contains("my note"));
        tapInRow(list(notes), 0, "root");
        Activity reader = AppHost.follow();
        assertEquals(ShowBookActivity.class, reader.getClass());
        assertEquals("4", reader.getIntent().getStringExtra("page"));
    }

    @Test
    public void notesFromTheDashboardListOnlyBooksBeingReadAlsoAfterARefresh() throws Exception {
        ApiServer.markBought("98" + PHONE, "h6w2c8t3");
        Activity home = signIn();
        highlight(home, "x7k2m9q4", 4, "a line worth keeping", "");
        highlight(home, "h6w2c8t3", 1, "light", "");
        // Only x7k2m9q4 gets a last page, so only it counts as being read; h6w2c8t3 has a
        // highlight but no last page.
        BookDatabase.getInstance(home).UpdateLastPage("4", "1001", "x7k2m9q4");  // being read

        AppHost.click(home, "note");
        NoteFragment notes = (NoteFragment) AppHost.follow();
        // The dashboard's notes entry filters to books being read, so one row shows instead of the
        // two books with highlights.
        assertEquals(1, list(notes).getAdapter().getItemCount());
        // Calling onRefresh directly stands in for the pull gesture; the count must stay 1, so a
        // reload keeps the same filter.
        notes.onRefresh();  // the list's pull to refresh
        AppHost.settle();
        assertEquals(1, list(notes).getAdapter().getItemCount());
    }

    @Test
    public void settingsKeepTheEightSwitchesAndANewLanguageRestartsTheAppInIt() throws Exception {
        Activity home = signIn();
        AppHost.click(home, "l_item_more");
        AppHost.settle();
        AppHost.click(home, "more_top_profile_setting");
        AppHost.settle();
        // The eight setting rows, in the same order as the preference getters read back below, so
        // index i pairs a row with its stored value.
        String[] rows = {"ll_auto_sync", "ll_keep_screen_on", "ll_show_book_info", "ll_show_highlight", "ll_show_note",
                "ll_show_highlight_study", "ll_show_note_study", "ll_show_marked"};
        boolean[] was = new boolean[rows.length];
        // Each switch's state is recorded before it is clicked, so the check works whatever
        // defaults the preferences start with.
        for (int i = 0; i < rows.length; i++) {
            Switch s = ((ContentRow) find(home, rows[i])).getSwitchRow();
            was[i] = s.isChecked();
            s.performClick();
        }
        PrefManager p = PrefManager.getInstance(home);
        boolean[] stored = {p.getAutoSync(), p.getKeepScreenOn(), p.getShowBookInfo(), p.getShowHighlightOnTextSharing(),
                p.getShowNoteOnTextSharing(), p.getShowHighlightInStudyPage(), p.getShowNoteInStudyPage(), p.getShowMarked()};
        // Leaving and reopening settings redraws the switches from the stored preferences, so the
        // second assertion checks the saved state rather than the old views.
        AppHost.click(home, "back");
        AppHost.settle();
        AppHost.click(home, "more_top_profile_setting");
        AppHost.settle();
        for (int i = 0; i < rows.length; i++) {
            // Each stored value and redrawn switch must be the opposite of the recorded state; for
            // example, a switch that was off must now be stored and shown as on.
            assertEquals(rows[i], !was[i], stored[i]);
            assertEquals(rows[i], !was[i], ((ContentRow) find(home, rows[i])).getSwitchRow().isChecked());
        }

        ((ContentRow) find(home, "ll_language")).getSpinner().setSelection(0);  // فارسی
        // Going back after a language change restarts the app: the old Home is destroyed and a new
        // HomeActivity takes its place.
        AppHost.settle();
        AppHost.click(home, "back");
        Activity again = AppHost.follow();
        assertTrue(home.isDestroyed());
        assertEquals(HomeActivity.class, again.getClass());
        // The new Home resolves strings in the chosen language, and its decor view lays out right
        // to left.
        assertEquals("بیشتر", again.getString(R.string.tab_more));
        assertEquals(View.LAYOUT_DIRECTION_RTL, again.getWindow().getDecorView().getLayoutDirection());
    }

    @Test
    public void contactShowsTheServersDetailsAndSendsFeedbackOnceItIsComplete() throws Exception {
        Activity home = signIn();
        AppHost.click(home, "l_item_more");
        AppHost.settle();
        AppHost.click(home, "more_row_support_contact_us");
        Activity about = AppHost.follow();
        assertEquals(AboutActivity.class, about.getClass());
        String shown = texts(about.getWindow().getDecorView());
        // The contact screen must show the support email and phone number that the server
        // supplies.
        assertTrue(shown, shown.contains("support@library-app.example") && shown.contains("021-00000000"));

        TextView message = (TextView) find(about, "edt_message");
        Spinner answerBy = (Spinner) find(about, "sp_connection_type"), problem = (Spinner) find(about, "sp_problem_type");
        // The three refusals, in the order the send button checks them: message too short, no
        // connection type, no problem type.
        String[] refusals = {about.getString(R.string.input_minimum_warning),
                about.getString(R.string.input_connction_type_warning), about.getString(R.string.input_problem_type_warning)};
        // Each step fills one more field, then sends. Step 0 sends with nothing filled and gets
        // the first refusal; step 1 adds the message and gets the connection-type refusal; step 2
        // picks the answer method and gets the problem-type refusal; step 3 picks the problem, and
        // the feedback_sent text appears.
        for (int step = 0; step <= refusals.length; step++) {
            if (step == 1) message.setText("The page numbers skip in chapter two.");
            if (step == 2) answerBy.setSelection(1);
            if (step == 3) problem.setSelection(2);
            AppHost.click(about, "btn_send");
            AppHost.settle();
            String said = step < refusals.length ? refusals[step] : about.getString(R.string.feedback_sent);
            assertTrue(said, texts(about.getWindow().getDecorView()).contains(said));
        }
    }

    /** The row of the list that shows this text. */
    static int rowOf(Activity a, String text) {
        RecyclerView list = list(a);
        // Only rows currently attached to the RecyclerView are searched, and the adapter position
        // of the match is returned, not its child index.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAdapterPosition(list.getChildAt(i));
        // When no attached row has the text, the error lists everything the list shows, to make
        // the failure readable.
        throw new AssertionError(text + " not in " + texts(list));
    }
}
