/*
 * Shows a grid of books loaded from a remote list endpoint. The launching intent picks the
 * endpoint: either a data URI or extras naming a producer, category, group or book type with an
 * id. onCreate picks an RTL or LTR layout and styles the window, then calls initViews. initViews
 * builds the sort bar first, wires the list, refresh and search views, and starts fetchBooks.
 * fetchBooks builds the URL from the current sortField and sortOrder, replaces the request queue
 * and shows the progress layout. Response, error, scroll, refresh and click handling live in
 * separate listener classes that each receive this activity.
 */
package com.elviro.pajoohan.activitys;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class Producers_List extends BaseActivity {

    /**
     * Emptied at the start of every fetchBooks call.
     */
    ArrayList<String> bookIds = new ArrayList<>();
    Bundle extras;
    RecyclerView recyclerView;
    TextView titleView;
    /**
     * items is the list handed to the BookAdapter in initViews, while allItems is the full set
     * that filterItems scans.
     */
    ArrayList<HelperClass.BookItem> items = new ArrayList<HelperClass.BookItem>();
    ArrayList<HelperClass.BookItem> allItems = new ArrayList<HelperClass.BookItem>();
    SQLiteDatabase database;

    adapters.BookAdapter adapter;
    GridLayoutManager layoutManager;
    RequestQueue requestQueue;

    SwipeRefreshLayout swipeRefresh;

    ImageView backButton, searchButton, searchExitButton;
    LinearLayout progressLayout;
    EditText searchEdit;
    /**
     * Static and reassigned at the end of each initViews call, so it holds the callback of the
     * most recently initialised instance.
     */
    public static HelperClass.ProducersScrollCallback scrollCallback;

    LinearLayout sortLayout;

    /**
     * Returns, in their original order, the entries of allItems whose title contains the query as
     * a case-sensitive substring. An empty query matches every item. For example, with titles
     * "Java Basics" and "Advanced java", the query "Java" returns only the first.
     */
    public ArrayList<HelperClass.BookItem> filterItems(String title) {
        ArrayList<HelperClass.BookItem> result = new ArrayList<HelperClass.BookItem>();
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).title.indexOf(title) >= 0) {
                result.add(allItems.get(i));
            }
        }
        return result;
    }

    public void initViews() {
        // Must run before fetchBooks below, because it sets the sortField and sortOrder defaults
        // that fetchBooks puts into the URL.
        initSortBar();
        // The database is opened only for this query and closed straight after it.
        database = openOrCreateDatabase("pajohan.db", MODE_PRIVATE, null);

        Cursor cursor = database.rawQuery("SELECT books.id from books,books_activity where books.id=books_activity.book_id and books_activity.fav<>'2'",
                null);
        // The rows are only stepped through; nothing is read from them.
        if (cursor.moveToFirst()) {
            do {
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        extras = getIntent().getExtras();

        // Replaces the progress layout assigned in initSortBar, so fetchBooks shows
        // R.id.progress_loading.
        progressLayout = (LinearLayout) findViewById(R.id.progress_loading);
        TextView loadingTextView = (TextView) findViewById(R.id.downloading_text);
        loadingTextView.setTypeface(G.defaultTypeface);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe);

        recyclerView = (RecyclerView) findViewById(R.id.list);
        int columnCount = 1;
        // Two columns when the grid_item integer resource is 4 or more, otherwise one; a resource
        // value of 3 gives a single column.
        if (getResources().getInteger(R.integer.grid_item) >= 4) {
            columnCount = 2;
        }
        layoutManager = new GridLayoutManager(this, columnCount);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new adapters.BookAdapter(this, items);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new ProducersScrollListener(this));

        swipeRefresh.setOnRefreshListener(new ProducersRefreshListener(this));

        // A missing extras bundle is replaced by an empty one, so the getString calls below and in
        // fetchBooks never run on null.
        extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        fetchBooks();

        setTitle("");
        titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(G.defaultTypeface);
        titleView.setTextColor(G.getTextColor());
        // The title text is set only when a "title" extra is present.
        if (extras.getString("title") != null) {
            titleView.setText(extras.getString("title").toString());
        }

        searchButton = (ImageView) findViewById(R.id.search_bt);
        searchExitButton = (ImageView) findViewById(R.id.search_exit);
        searchEdit = (EditText) findViewById(R.id.search_et);
        searchEdit.setTypeface(G.defaultTypeface);

        if (G.getThemeId().equalsIgnoreCase("5")) {
            searchButton.setImageResource(R.drawable.search_p);
        }

        searchButton.setOnClickListener(new ProducersSearchClickListener(this));

        searchExitButton.setOnClickListener(new ProducersSearchExitListener(this));

        searchEdit.setOnEditorActionListener(new ProducersEditorActionListener(this));
        searchEdit.addTextChangedListener(new ProducersSearchTextWatcher(this));


        backButton = (ImageView) findViewById(R.id.back);
        if (G.getThemeId().equalsIgnoreCase("5")) {
            backButton.setImageResource(R.drawable.back_gray);
        }
        backButton.setOnClickListener(new ProducersBackClickListener(this));

        scrollCallback = new ProducersScrollCallbackImpl(this);
    }

    TextView noResultView, sodiView;
    public String sortType, sortField, sortOrder;
    public int filterMode = 0, sortIndex = 0;

    /**
     * Styles the two tab labels, with noResultView active and sodiView inactive, and sets the
     * default sort to field "date", order "desc". It then inflates one sort chip for each of three
     * labels into sortLayout.
     */
    public void initSortBar() {
        noResultView = (TextView) findViewById(R.id.nozoli);
        noResultView.setTypeface(G.tabTypeface);
        sodiView = (TextView) findViewById(R.id.sodi);
        sodiView.setTypeface(G.tabTypeface);
        G.setActiveStyle(noResultView);
        G.setInactiveStyle(sodiView);
        noResultView.setTextColor(G.getTextColor());
        sodiView.setTextColor(G.getTextColor());

        noResultView.setOnClickListener(new ProducersNoResultClickListener(this));
        sodiView.setOnClickListener(new ProducersSodiClickListener(this));

        findViewById(R.id.empty).setOnClickListener(new ProducersEmptyClickListener(this));

        sortType = "1";
        sortField = "date";
        sortOrder = "desc";

        sortIndex = 1;
        filterMode = 2;
        extras = getIntent().getExtras();
        TextView loadingTextView = (TextView) findViewById(R.id.downloading_text);
        loadingTextView.setTypeface(G.textTypeface);
        progressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        sortLayout = (LinearLayout) findViewById(R.id.sort_type);


        // Only the third chip (release date) starts active, which matches the default date/desc
        // sort set above.
        String[] items = {getString(R.string.alef), getString(R.string.price), getString(R.string.relase_date)};
        ArrayList<TextView> textViews = new ArrayList<TextView>();
        for (int i = 0; i < items.length; i++) {
            TextView sort = (TextView) G.inflater.inflate(R.layout.text_top, null);
            sort.setTypeface(G.tabTypeface);
            if (i < 2) {
                G.setInactiveStyle(sort);
            } else {
                G.setActiveStyle(sort);
            }
            sort.setText(items[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 5;
            params.leftMargin = 5;
            sort.setLayoutParams(params);
            // Each listener gets its chip index and the shared textViews list. The list fills as
            // the loop runs, so all three chips are in it before any click can happen.
            sort.setOnClickListener(new ProducersSortClickListener(this, i, textViews));
            sort.setTextColor(G.getTextColor());
            textViews.add(sort);
            sortLayout.addView(sort);
        }

        LinearLayout catList = (LinearLayout) findViewById(R.id.cat_list);
        catList.setBackgroundColor(G.getBackgroundColor());
    }

    /**
     * Builds the first-page URL. A data URI takes precedence over extras. Without "noti_group" the
     * path segment is "category" for type "cat" and "producer" for any other or missing type; with
     * "noti_group" it is "group". A "bookType" extra overrides these with its own value as the
     * segment. With neither a URI nor extras, link stays empty. The page is always 1.
     */
    public void fetchBooks() {
        bookIds.clear();
        String link = "";

        String imported = getIntent().getDataString();
        if (imported != null) {
            // The code is the text after the last '/'; ".../producer/42" gives "42" and, with the
            // defaults, ".../doclist/producer/42/item/all/page/1/sort/date/desc".
            String code = imported.substring(imported.lastIndexOf("/") + 1);
            link = "https://api.bookshop.example/public/api/doclist/producer/" + code + "/item/all/page/1/sort/" + sortField + "/" + sortOrder;
        } else {
            if (extras != null && extras.getString("noti_group") == null) {
                if (extras.getString("type") != null) {
                    String by = "producer";
                    if (extras.getString("type").equalsIgnoreCase("cat")) {
                        by = "category";
                        link = "https://api.bookshop.example/public/api/doclist/" + by + "/" + extras.getString("id") + "/item/all/page/1/sort/" + sortField + "/" + sortOrder;
                    } else {
                        link = "https://api.bookshop.example/public/api/doclist/" + by + "/" + extras.getString("id") + "/item/all/page/1/sort/" + sortField + "/" + sortOrder;
                    }
                } else {
                    link = "https://api.bookshop.example/public/api/doclist/producer/" + extras.getString("id") + "/item/all/page/1/sort/" + sortField + "/" + sortOrder;
                }
            } else if (extras != null) {
                link = "https://api.bookshop.example/public/api/doclist/group/" + extras.getString("id") + "/item/all/page/1/sort/" + sortField + "/" + sortOrder;
            }
            // Checked last, so a bookType extra wins over the type and noti_group choices made
            // above.
            if (extras != null && extras.getString("bookType") != null) {
                String bookType = extras.getString("bookType");
                link = "https://api.bookshop.example/public/api/doclist/" + bookType + "/" + extras.getString("id") + "/item/all/page/1/sort/" + sortField + "/" + sortOrder;
            }
        }

        ProducersBooksRequest stringRequest = new ProducersBooksRequest(this, Request.Method.GET, link,
                new ProducersBooksResponseListener(this), new ProducersBooksErrorListener(this));

        // Any earlier queue goes through b() before a new queue replaces it. Each fetch builds a
        // fresh queue on a HurlStack given G.getSslSocketFactory().
        if (requestQueue != null) {
            requestQueue.b();
        }
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(stringRequest);
        // The progress layout is shown and the empty view hidden until the listeners handle the
        // response.
        progressLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.empty).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme runs before setContentView, so the inflated layout uses the selected theme.
        setTheme(G.getThemeResId());

        boolean rtl = LocaleUtils.isRtl(this);

        if (rtl == true) {
            setContentView(R.layout.activity_producers__list);
        }
        else {
            setContentView(R.layout.activity_producers__list_ltr);
        }

        G.setupContext((Context) this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(G.getPrimaryColor());
        }

        G.applyHeaderStyle(findViewById(R.id.toolbar));
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        G.setupContext((Context) this);
        G.setupActivity(this);

        // initViews runs last because it looks up views in the content view set above.
        initViews();
    }

}
