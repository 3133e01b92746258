/*
 * Searches locally stored books, either across the library or inside one book, and lists the hits
 * in a RecyclerView. Most state is static (result lists, key views, searchWord, the current
 * activity) so static helpers such as loadResults and showResultBar can reach it; onCreate binds
 * those views, and onNewIntent, onRestart, back and the close icon reset searchWord and results.
 * onCreate reads the book_id, word, key and miz extras: with a word and a book id other than "-1"
 * it searches that book at once, and with "-1" it starts a SearchTask. In book mode, picking a
 * word in the search box reopens the book or opens ResultSearchArea; otherwise it starts a new
 * SearchTask.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.BookLoader;
import HelperClass.LocalDatabase;
import SearchView.SearchBox;
import SearchView.SearchHistoryItem;
import currentPage.SearchAdapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class Search extends BaseActivity {

    /**
     * Static, so every Search instance shares these; onCreate assigns the views, and showResultBar
     * does nothing until three of them are set.
     */
    static RecyclerView resultList;
    static SearchAdapter resultAdapter;
    static ArrayList<String> resultIds = new ArrayList<String>();
    static ArrayList<Object> resultItems = new ArrayList<Object>();
    static Activity currentActivity;
    public static LinearLayout waitingLayout;
    static LinearLayout bottomBar;
    static LinearLayout loadingBar;
    private static ImageView closeIcon;
    private static TextView bookNameView;

    /**
     * Static so the word outlives one instance; it is cleared by onNewIntent, onRestart, the close
     * icon and leaving through back.
     */
    public static String searchWord = "";
    public LinearLayout emptyView;

    GridLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int lastInScreen;

    /**
     * Kept so a running task can be cancelled before a new one starts.
     */
    SearchTask searchTask;
    LocalSearchTask localSearchTask;
    ArrayList<String> cachedIds = new ArrayList<String>();
    ArrayList<String> cachedItems = new ArrayList<>();

    public SearchBox searchBox;

    /**
     * Taken from the "key" extra, defaulting to true when a book_id extra is present; stays false
     * when there is none.
     */
    public boolean keyOnly = false;
    /**
     * True only when a non-empty word extra arrived together with book_id.
     */
    public boolean hasWord = false;
    /**
     * "" means no book was given, "-1" means a library-wide search, and any other value is the
     * book to search in.
     */
    public String bookId = "";
    String language = "";
    /**
     * Set when the intent carries a "miz" extra.
     */
    public boolean fromMiz = false;

    /**
     * Clears both static lists, then fills resultItems from BookLoader: the whole library when key
     * is false, only the active category when true. Each hit is cast to Note and given a bookName
     * looked up by its bookId, so BookLoader must return only Note objects.
     */
    public static void loadResults(String word, boolean key) {
        resultItems.clear();
        resultIds.clear();
        LocalDatabase localDatabase = new LocalDatabase(G.context);
        if (!key) {
            ArrayList<Object> resultList = new ArrayList<>();
            BookLoader.init(G.context);
            BookLoader.search(resultList, word);
            for (int i = 0; i < resultList.size(); i++)
                ((Note) resultList.get(i)).bookName = localDatabase.getBookName("" + ((Note) resultList.get(i)).bookId);
            resultItems.addAll(resultList);
        } else {

            String activeCategory = localDatabase.getActiveCategory();
            ArrayList<Object> resultList = new ArrayList<>();
            BookLoader.init(G.context);
            BookLoader.searchInCategory(resultList, word, activeCategory);
            for (int i = 0; i < resultList.size(); i++)
                ((Note) resultList.get(i)).bookName = localDatabase.getBookName("" + ((Note) resultList.get(i)).bookId);
            resultItems.addAll(resultList);
        }
    }

    /**
     * Returns silently until onCreate has bound the bottom bar, name view and close icon. The
     * message is count, the for_ string, the quoted word, the in string and the quoted book name;
     * with 12 hits the count shows as 12, and with no adapter it is an empty string.
     */
    public static void showResultBar(boolean status, String bookName) {
        if (bottomBar == null || bookNameView == null || closeIcon == null)
            return;
        bottomBar.setVisibility(status ? View.VISIBLE : View.GONE);
        String message = (resultAdapter != null ? resultAdapter.getItemCount() : "") + " " + G.context.getString(R.string.for_) + " \"" + searchWord + "\" " + G.context.getString(R.string.in) + " \"" + bookName + "\" ";
        bookNameView.setText(G.formatText(message));
        bookNameView.setTypeface(G.textTypeface);
        // Closing clears the word, hides the bar, empties resultItems and detaches the adapter by
        // setting it to null.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchWord = "";
                bottomBar.setVisibility(View.GONE);
                resultItems.clear();
                resultAdapter = null;
                resultList.setAdapter(resultAdapter);
            }
        });
    }

    /**
     * Opens pajohan.db directly, reads the name column of the first row whose id matches and
     * closes both cursor and database; returns "" when no row matches.
     */
    public String getBookName(String id) {
        SQLiteDatabase database = openOrCreateDatabase("pajohan.db", MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("SELECT * FROM books where id=?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        String name = "";
        if (cursor.getCount() > 0)
            name = cursor.getString(cursor.getColumnIndex("name"));
        cursor.close();
        database.close();
        return name;
    }

    /**
     * An empty id gives an empty list; otherwise the in-book search runs with the bookId field and
     * word, and fromLine is not read.
     */
    public ArrayList<Object> searchBooks(String id, String word, String fromLine) {
        ArrayList<Object> result = new ArrayList<>();
        if (id.length() < 1) {
            return result;
        }
        BookLoader.init(G.context);
        return BookLoader.searchInBook(bookId, word);
    }

    public boolean isKeyMode() {
        return keyOnly;
    }

    /**
     * Same history and direction setup as the other search screens, but word selection depends on
     * whether a book is targeted.
     */
    public void setupSearchBox() {
        LocalDatabase db = new LocalDatabase(this);
        ArrayList<String> history = db.getSearchHistory();
        searchBox.setContext(this);

        searchBox.setBackgroundFrame(G.getPrimaryColor());

        ArrayList<SearchHistoryItem> resultList = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            SearchHistoryItem item = new SearchHistoryItem(history.get(i), getResources().getDrawable(R.drawable.search_history));
            resultList.add(item);
        }

        searchBox.setHint(getResources().getString(R.string.search_in_lib));
        searchBox.setRightIconClose(false);
        searchBox.b(false);

        if (LocaleUtils.isRtl(this)) {
            searchBox.setRighIconRes(R.drawable.back_48_r);
            searchBox.setLeftIconRes(R.drawable.search_green);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48_r);
            searchBox.setSearchHistoryItems(resultList);
            searchBox.a(5);
            searchBox.setLeftImageClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            searchBox.setRightImageClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } else {
            searchBox.setRighIconRes(R.drawable.search_green);
            searchBox.setLeftIconRes(R.drawable.back_48);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48);
            searchBox.setSearchHistoryItems(resultList);
            searchBox.a(3);
            searchBox.setRightImageClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            searchBox.setLeftImageClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        searchBox.setWordSelect(new SearchView.WordSelect() {
            @Override
            public void onSelect(String word) {
                // Book mode (bookId non-empty and not "-1"): in key mode the book screen is
                // reopened with CLEAR_TOP, the word passed as e_page, and this screen finished;
                // otherwise ResultSearchArea opens with the word, flags, book id and active
                // category while this screen stays. The return keeps the library search below from
                // running.
                if (bookId.length() > 0 && !bookId.equalsIgnoreCase("-1")) {
                    if (keyOnly) {
                        Intent intent = G.getBookIntent(Search.this);
                        intent.putExtra("book_id", bookId);
                        intent.putExtra("key", keyOnly);
                        intent.putExtra("e_page", word);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Search.this.finish();
                    } else {
                        Intent intent = new Intent(Search.this, ResultSearchArea.class);
                        SearchValueItem searchItem = new SearchValueItem(word);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("searchValueItem", searchItem);
                        bundle.putBoolean("bookSearch", true);
                        bundle.putBoolean("key", keyOnly);
                        bundle.putString("book_id", bookId);
                        bundle.putBoolean("need_data", true);
                        bundle.putBoolean("r", true);
                        bundle.putString("activeCategory", new LocalDatabase(currentActivity).getActiveCategory());

                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    return;
                }
                Search.this.searchBox.setSearchText(word);
                Search.this.searchBox.a(false);
                // Library mode: any earlier search is cancelled and a new one runs on the thread
                // pool executor, so it is not queued behind other AsyncTasks.
                if (searchTask != null)
                    searchTask.cancel(true);
                searchTask = new SearchTask(Search.this);
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{word});
            }
        });

    }

    /**
     * Cancels both tasks first. If the adapter is showing one book's hits and library results are
     * held, the list is rebuilt from a copy of resultItems and the bar hidden, and the screen
     * stays. Otherwise it clears state and leaves: outside key mode, or when a word arrived, to
     * FirstPageColected with a fade; in key mode without a word, back to the book screen with the
     * same book_id; then it finishes.
     */
    @Override
    public void onBackPressed() {
        if (searchTask != null)
            searchTask.cancel(true);
        if (localSearchTask != null)
            localSearchTask.cancel(true);
        if (resultAdapter != null && resultItems != null && resultAdapter.showingBookResults && resultItems.size() > 0) {
            waitingLayout.setVisibility(View.VISIBLE);
            // The new adapter gets a separate list, so later clears of resultItems do not empty
            // it.
            ArrayList<Object> newList = new ArrayList<Object>();

            for (int i = 0; i < resultItems.size(); i++)
                newList.add(resultItems.get(i));

            resultAdapter = new SearchAdapter(this, newList, searchWord);
            resultList.setAdapter(resultAdapter);
            showResultBar(false, "");
            waitingLayout.setVisibility(View.GONE);
        } else {
            searchWord = "";
            resultItems.clear();
            if (!keyOnly) {
                Intent intent = new Intent(this, FirstPageColected.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            } else if (hasWord) {
                Intent intent = new Intent(this, FirstPageColected.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            } else if (getIntent().getExtras() != null) {
                Intent intent = G.getBookIntent(Search.this);
                intent.putExtra("book_id", getIntent().getExtras().get("book_id").toString());
                intent.putExtra("key", keyOnly);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the chosen layout inflates with it.
        setTheme(G.getThemeResId());
        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_search);
        else
            setContentView(R.layout.activity_search_ltr);

        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.getStatusBarColor());

        G.setupRootView(findViewById(R.id.frameLayout));

        language = LocaleUtils.getLanguage(this);
        // Stored statically; the word-select handler uses it to open LocalDatabase.
        currentActivity = Search.this;
        emptyView = (LinearLayout) findViewById(R.id.empty);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        searchBox = (SearchBox) findViewById(R.id.searchbox);
        setupSearchBox();
        searchBox.a(true);

        bottomBar = (LinearLayout) findViewById(R.id.bottom);
        waitingLayout = (LinearLayout) findViewById(R.id.waiting);
        loadingBar = (LinearLayout) findViewById(R.id.loading_bar);
        closeIcon = (ImageView) findViewById(R.id.close);
        bookNameView = (TextView) findViewById(R.id.book_name);
        resultList = (RecyclerView) findViewById(R.id.list);
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(layoutManager);
        resultList.setHasFixedSize(true);
        // Views are bound by now, so this call passes the null guard and hides the bar.
        showResultBar(false, "");

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("miz") != null)
            fromMiz = true;

        // A book_id extra switches to book mode; a word extra counts only when non-empty, and key
        // defaults to true.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("book_id") != null) {
            bookId = getIntent().getExtras().get("book_id").toString();
            if (getIntent().getExtras().getString("word", "").length() > 0) {
                searchWord = getIntent().getExtras().get("word").toString();
                hasWord = true;
            }
            keyOnly = getIntent().getExtras().getBoolean("key", true);
            searchBox.setHint(getResources().getString(R.string.search_book));
        }
        // In book mode scrolling loads nothing more. Otherwise, when the items do not all fit on
        // screen and the end is within 4 rows, both tasks are cancelled and a LocalSearchTask gets
        // the current count and word; for example 30 items, first visible 20 and 7 visible give
        // lastInScreen 27, and 30 <= 31 triggers it.
        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                lastInScreen = layoutManager.findFirstVisibleItemPosition() + visibleItemCount;
                if (bookId.length() > 0 && !bookId.equalsIgnoreCase("-1"))
                    return;

                if (totalItemCount != visibleItemCount && totalItemCount <= (lastInScreen + 4)) {
                    if (localSearchTask != null)
                        localSearchTask.cancel(true);
                    if (searchTask != null)
                        searchTask.cancel(true);
                    localSearchTask = new LocalSearchTask();
                    localSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, totalItemCount + "", searchWord);
                }
            }
        });

        // A word with a specific book searches it synchronously on the main thread and flags
        // showingBookResults for back handling; when bookId is "" searchBooks returns an empty
        // list.
        if (searchWord.length() > 0 && !bookId.equalsIgnoreCase("-1")) {
            resultItems.clear();
            resultIds.clear();
            cachedItems.clear();
            cachedIds.clear();
            ArrayList<Object> res = searchBooks(bookId, searchWord, "0");
            resultAdapter = new SearchAdapter(this, res, searchWord);
            resultAdapter.showingBookResults = true;
            resultList.setAdapter(resultAdapter);
            showResultBar(true, getBookName(bookId));
        } else if (bookId.equalsIgnoreCase("-1")) {
            if (searchTask != null)
                searchTask.cancel(true);
            if (localSearchTask != null)
                localSearchTask.cancel(true);
            searchTask = new SearchTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchWord);
        }
        // Shows the incoming word in the box.
        if (searchWord.length() > 0) {
            searchBox.setSearchText(searchWord);
            searchBox.a(true);
        }
    }

    /**
     * Resets the shared static state, then finishes and restarts with the new intent so onCreate
     * reads its extras afresh.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        searchWord = "";
        bottomBar.setVisibility(View.GONE);
        resultItems.clear();
        resultIds.clear();
        finish();
        startActivity(intent);
    }

    @Override
    protected void onRestart() {
        // Clears the word and results before the screen is shown again.
        searchWord = "";
        bottomBar.setVisibility(View.GONE);
        resultItems.clear();
        resultIds.clear();
        super.onRestart();
    }
}
