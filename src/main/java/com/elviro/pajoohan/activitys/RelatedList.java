/*
 * Shows books from a remote related-books endpoint in a sortable, endlessly scrolling list, with a
 * search box above it. onCreate picks an RTL or LTR layout and applies the theme, then initViews
 * wires the two tabs, three sort buttons, the empty view and the list's scroll listener, and each
 * of them ends in loadBooks. loadBooks builds a GET URL from the stored username and token plus
 * the current sortBy and sortOrder fields and hands a successful response string to a RelatedTask.
 * The loading flag links these paths: loadBooks sets it, the error listener clears it, and the
 * scroll listener starts a fetch only while it is false.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.BookItem;
import HelperClass.LocalDatabase;
import SearchView.SearchBox;
import SearchView.SearchHistoryItem;
import currentPage.BookAdapter;

import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class RelatedList extends BaseActivity {
    RecyclerView bookList;
    BookAdapter adapter;
    LinearLayout headerProgress;
    LinearLayout loadingBar;
    LinearLayout sortTypeLayout;
    TextView tabLeft, tabRight;

    ArrayList<String> names = new ArrayList<>();
    /**
     * Backing list passed to BookAdapter in initViews; the adapter is given this same list object.
     */
    ArrayList<BookItem> books = new ArrayList<>();
    ArrayList<BookItem> moreBooks = new ArrayList<>();
    public int defaultTab = 0;
    public int selectedTab = 0;
    /**
     * Set at the start of each loadBooks call and cleared on a failed request; while true,
     * scrolling does not start another fetch.
     */
    public boolean loading = false;

    GridLayoutManager layoutManager;
    int visibleItemCount;
    int totalItemCount;
    int lastVisibleItem;

    /**
     * viewType is "1" or "2" and only decides which progress indicator loadBooks shows; sortBy and
     * sortOrder are placed into the request URL path.
     */
    public String viewType;
    public String sortBy;
    public String sortOrder;

    /**
     * Holds the latest RelatedTask so onBackPressed can cancel it.
     */
    public RelatedTask asyncTask;

    String language = "";

    /**
     * Replaced on every loadBooks call; any earlier queue is first passed to b().
     */
    RequestQueue requestQueue;
    public SearchBox searchBox;

    Bundle Bundle;

    SQLiteDatabase database;

    /**
     * Must run after setContentView, since every view is looked up by id; it ends by issuing the
     * first loadBooks call.
     */
    public void initViews() {

        tabLeft = (TextView) findViewById(R.id.nozoli);
        tabLeft.setTypeface(G.titleTypeface);

        tabRight = (TextView) findViewById(R.id.sodi);
        tabRight.setTypeface(G.titleTypeface);

        tabLeft.setTextColor(G.getTextColor());
        tabRight.setTextColor(G.getTextColor());

        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setStatusBarColor(G.getStatusBarColor());

        G.setTabStyle(tabLeft);
        G.setLastTabStyle(tabRight);

        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tab choice only changes the progress indicator; the request URL does not
                // carry viewType.
                viewType = "1";
                loadBooks();
            }
        });

        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewType = "2";
                loadBooks();
            }
        });

        // Tapping the empty view retries the fetch.
        findViewById(R.id.empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBooks();
            }
        });


        // Starting state: tab 1, sorted by date descending, which matches the third sort button.
        viewType = "1";

        sortBy = "date";
        sortOrder = "desc";

        selectedTab = 1;
        defaultTab = 2;

        TextView downloadingText = (TextView) findViewById(R.id.downloading_text);
        downloadingText.setTypeface(G.textTypeface);


        headerProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);

        sortTypeLayout = (LinearLayout) findViewById(R.id.sort_type);

        loadingBar = (LinearLayout) findViewById(R.id.loading_bar);


        String[] sortText = {getString(R.string.alef), getString(R.string.price), getString(R.string.relase_date)};

        final ArrayList<TextView> viewSorts = new ArrayList<>();

        // Builds one button per label; the first two get the regular tab style and the last gets
        // the last-tab style.
        for (int i = 0; i < sortText.length; i++) {
            TextView sort = (TextView) G.inflater.inflate(R.layout.text_top, null);

            sort.setTypeface(G.titleTypeface);
            if (i < 2)
                G.setTabStyle(sort);
            else
                G.setLastTabStyle(sort);


            sort.setText(sortText[i]);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp.
            params.rightMargin = 5;
            params.leftMargin = 5;

            sort.setLayoutParams(params);

            // Captured as final so each listener knows its own button position.
            final int index = i;
            // A tap paints only this button in the primary color, resets the rest to the text
            // color, updates the sort fields and reloads.
            sort.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
// 0  alef
// 1  price
// 2  time
                    for (int j = 0; j < viewSorts.size(); j++)
                        if (j == index) {
                            viewSorts.get(j).setBackgroundColor(G.getPrimaryColor());

                        } else {
                            viewSorts.get(j).setBackgroundColor(G.getTextColor());
                        }


                    // Index 0 sorts alphabetically, 1 by price and 2 by date; only price is
                    // ascending, so index 1 gives sort/price/asc in the URL and index 2 gives
                    // sort/date/desc.
                    if (index == 0)
                        sortBy = "alphabet";
                    else
                        sortBy = index == 1 ? "price" : "date";

                    sortOrder = index == 1 ? "asc" : "desc";
                    loadBooks();
                }
            });

            sort.setTextColor(G.getTextColor());
            viewSorts.add(sort);
            sortTypeLayout.addView(sort);
        }

        bookList = (RecyclerView) findViewById(R.id.shop_list);
        bookList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Fetches when no request is flagged and the last visible row is within 4 of the
                // end; for example, 20 items with last visible position 16 gives 20 <= 20 and
                // calls loadBooks.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();


                if (!loading && totalItemCount <= (lastVisibleItem + 4)) {
                    loadBooks();

                }

            }
        });
        int columnCount = 1;
        // Two columns when the grid_item integer resource is at least 4, otherwise one; the
        // initial 1 is always overwritten.
        columnCount = getResources().getInteger(R.integer.grid_item) >= 4 ? 2 : 1;
        layoutManager = new GridLayoutManager(this, columnCount);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookList.setLayoutManager(layoutManager);

        adapter = new BookAdapter(this, this.books);
        bookList.setAdapter(adapter);

        Bundle = this.getIntent().getExtras();

        searchBox = (SearchBox) findViewById(R.id.searchbox);

        setupSearch();

        if (requestQueue != null)
            requestQueue.b();

        // Initial load; it also creates requestQueue, which onBackPressed later uses.
        loadBooks();

        LinearLayout filter_text_related = (LinearLayout) findViewById(R.id.cat_list);
        filter_text_related.setBackgroundColor(G.getPrimaryColor());
    }


    /**
     * Fills the search box with saved history entries and mirrors the icons for text direction: in
     * RTL the back icon sits on the right, otherwise on the left, and only that side's click goes
     * back while the search-side click does nothing.
     */
    public void setupSearch() {
        LocalDatabase db = new LocalDatabase(this);
        ArrayList<String> history = db.getSearchHistory();
        searchBox.setContext(this);

        searchBox.setBackgroundFrame(G.getPrimaryColor());

        ArrayList<SearchHistoryItem> resultList = new ArrayList<>();
        for (int i = 0; i < history.size(); i++) {
            SearchHistoryItem item = new SearchHistoryItem(history.get(i), getResources().getDrawable(R.drawable.search_history));
            resultList.add(item);
        }

        searchBox.setHint(getResources().getString(R.string.search_all_book));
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
                // Choosing a word only puts it in the box and calls a(false); no request is made
                // here.
                RelatedList.this.searchBox.setSearchText(word);
                RelatedList.this.searchBox.a(false);
            }
        });
    }

    public void loadBooks() {

        // The username is URL-encoded, while the token and sort parts are appended as they are.
        String url = "https://api.bookstore.example/public/api/related_books/username/" + Uri.encode(G.username) + "/token/" + G.token + "/sort/" + sortBy + "/" + sortOrder;

        // Set before the request is queued so scroll events during the request do not queue
        // another one.
        loading = true;


        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // On success, both indicators and the empty view are hidden and parsing is
                        // handed to a fresh RelatedTask.
                        headerProgress.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.GONE);


                        findViewById(R.id.empty).setVisibility(View.GONE);

                        asyncTask = new RelatedTask();
                        asyncTask.execute(response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the message is shown and loading is cleared, so a later scroll can
                // try again.
                Toast.makeText(RelatedList.this, volleyError.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                loading = false;

                headerProgress.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
            }
        });
        if (requestQueue != null)
            requestQueue.b();

        // Each call builds a new queue whose HurlStack uses G's socket factory.
        requestQueue = Volley.newRequestQueue(this,
                new HurlStack(null, G.getSocketFactory()));
        requestQueue.add(request);


        // viewType "1" shows the header progress, any other value shows the bottom loading bar.
        if (viewType.equalsIgnoreCase("1")) {
            headerProgress.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.empty).setVisibility(View.GONE);


    }

    @Override
    public void onBackPressed() {
        // requestQueue was set by the loadBooks call in initViews, so it exists once onCreate has
        // run.
        requestQueue.b();
        if (asyncTask != null)
            asyncTask.cancel(true);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(G.getThemeResId());

        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_shop_more);
        else
            setContentView(R.layout.activity_shop_more_ltr);

        // Add Toolbar
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        G.setupRootView(findViewById(R.id.frameLayout));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        language = LocaleUtils.getLanguage(this);
        // Runs after setContentView and setupRootView because it looks up views and immediately
        // starts loading.
        initViews();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 50);
    }

}
