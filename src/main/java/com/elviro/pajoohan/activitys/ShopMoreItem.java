/*
 * Shows a paged, sortable grid of books fetched from the server, with a search box filled from
 * saved search history. onCreate applies the theme and layout, sets sortValue from the language
 * id, then calls setupViews. setupViews builds the sort controls and RecyclerView, calls
 * setupSearchBox and issues the first loadItems request. loadItems combines the intent's extras or
 * opening link with the shared page, sortField, sortOrder and sortValue fields into a request URL,
 * marks loading and shows a progress view. The response, error, scroll and sort handlers all
 * receive this activity, and so reach those same fields and the items list the adapter displays.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.DatabaseHandler;
import SearchView.SearchBox;
import SearchView.SearchHistoryItem;
import adapters.BookAdapter;

import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class ShopMoreItem extends BaseActivity {
    public SearchBox searchBox;
    ArrayList<String> searchHistory = new ArrayList<>();
    RecyclerView shopList;
    LinearLayout headerProgress;
    LinearLayout sortTypeLayout;
    LinearLayout loadingBar;
    BookAdapter adapter;
    /**
     * The adapter is given this same list instance, so the entries in this list are the ones the
     * grid shows.
     */
    ArrayList<HelperClass.BookItem> items = new ArrayList<>();
    ArrayList<HelperClass.BookItem> displayItems = new ArrayList<>();
    GridLayoutManager layoutManager;
    //  we can load items by page numbers.
    public String page;
    // load items sort field.
    public String sortField;
    // load items sort order.
    public String sortOrder;
    // check if items is loading.
    public boolean loading = false;
    // sorting
    TextView nozoliButton;
    TextView sodiButton;
    /**
     * Last path segment of the request URL; onCreate replaces the default "1" with
     * LocaleUtils.getLanguageId before the first load.
     */
    public String sortValue = "1";
    /**
     * Cancelled in onBackPressed when set.
     */
    public DownloadTask currentTask;
    // user can sort shop or library book by nam, price, date.
    public int sortFieldIndex = 0;
    public int sortOrderIndex = 0;
    // field for scroll if we come to end of list we can detect that.
    int firstVisible, lastVisible, totalItems;
    SQLiteDatabase database;
    Bundle extras;
    RequestQueue requestQueue;
    /**
     * set up the sort controls, the list and the search box,
     * then load the first page of items.
     */
    public void setupViews() {
        nozoliButton = (TextView) findViewById(R.id.nozoli);
        nozoliButton.setTypeface(G.tabFont);
        sodiButton = (TextView) findViewById(R.id.sodi);
        sodiButton.setTypeface(G.tabFont);


        nozoliButton.setTextColor(G.getTextColor());
        sodiButton.setTextColor(G.getTextColor());

        nozoliButton.setOnClickListener(new NozoliClick(this));
        sodiButton.setOnClickListener(new SodiClick(this));

        findViewById(R.id.empty).setOnClickListener(new EmptyClick(this));
        G.styleUnselected(nozoliButton);
        G.styleUnselected(sodiButton);

        // The initial sort is by date, descending. sortFieldIndex 2 matches the third header,
        // which the loop below marks selected, and nozoliButton starts selected together with
        // sortOrderIndex 1.
        page = "1";
        sortField = "date";
        sortOrder = "desc";
        sortOrderIndex = 1;
        sortFieldIndex = 2;
        G.styleSelected(nozoliButton);
        ((TextView) findViewById(R.id.downloading_text)).setTypeface(G.mainFont);

        headerProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        sortTypeLayout = (LinearLayout) findViewById(R.id.sort_type);
        loadingBar = (LinearLayout) findViewById(R.id.loading_bar);

        String[] categoriesList = {getString(R.string.alef), getString(R.string.price), getString(R.string.relase_date)};
        final ArrayList<TextView> catList = new ArrayList<>();

        // Three headers are created in code. Each SortHeaderClick gets its index and the shared
        // catList, which holds all three headers by the time any click can happen.
        for (int i = 0; i < categoriesList.length; i++) {
            TextView catText = (TextView) G.inflater.inflate(R.layout.text_top, null);
            catText.setTypeface(G.tabFont);
            if (i < 2)
                G.styleUnselected(catText);
            else
                G.styleSelected(catText);
            catText.setText(categoriesList[i]);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Margins set on LayoutParams are raw pixels, not dp.
            params.rightMargin = 5;
            params.leftMargin = 5;
            catText.setLayoutParams(params);
            catText.setOnClickListener(new SortHeaderClick(this,i,catList));

            catText.setTextColor(G.getTextColor());
            catList.add(catText);
            sortTypeLayout.addView(catText);
        }





        shopList = (RecyclerView) findViewById(R.id.shop_list);

        shopList.addOnScrollListener(new ShopListScrollListener(this));

        // A grid_item value of 4 or more gives two columns; anything less gives one column.
        int resId = getResources().getInteger(R.integer.grid_item);
        layoutManager = null;
        if (resId >= 4) {
            layoutManager = new GridLayoutManager(ShopMoreItem.this, 2);
        } else {
            layoutManager = new GridLayoutManager(ShopMoreItem.this, 1);
        }

        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        shopList.setLayoutManager(layoutManager);
        adapter = new BookAdapter(ShopMoreItem.this, items);
        shopList.setAdapter(adapter);

        extras = getIntent().getExtras();
        searchBox = (SearchBox) findViewById(R.id.searchbox);
        setupSearchBox();
        if (requestQueue != null) requestQueue.b();
        // loadItems reads extras, so the assignment above must happen before this call.
        loadItems();

        ((LinearLayout)findViewById(R.id.cat_list)).setBackgroundColor(G.getBackgroundColor());
    }

    /*
     * configure the search box and fill it with the saved search history.
     */
    public void setupSearchBox() {

        // Every saved query from getSearchHistory becomes a history item with the same
        // search_history icon, in the order returned.
        DatabaseHandler db = new DatabaseHandler(this);

        ArrayList<String> strings = db.getSearchHistory();


        searchBox.setContext(this);
        searchBox.setBackgroundFrame(G.getBackgroundColor());

        ArrayList<SearchHistoryItem> newSearchHistoryItems = new ArrayList<>();


        for (int i = 0; i < strings.size(); i++) {
            newSearchHistoryItems.add(new SearchHistoryItem(strings.get(i), getResources().getDrawable(R.drawable.search_history)));
        }
        searchBox.setHint(getResources().getString(R.string.search_all_book));

        searchBox.setRightIconClose(false);
        searchBox.setVoiceSearch(false);
        // In RTL the back icon sits on the right and search on the left, with input gravity 5
        // (Gravity.RIGHT). The LTR branch mirrors this with gravity 3 (Gravity.LEFT) and uses its
        // own click handler classes.
        if ( LocaleUtils.isRtl(this)) {
            searchBox.setRighIconRes(R.drawable.back_48_r);
            searchBox.setLeftIconRes(R.drawable.search_green);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48_r);
            searchBox.setSearchHistoryItems(newSearchHistoryItems);
            searchBox.setInputGravity(5);
            searchBox.setLeftImageClick(new SearchLeftImageClick(this));
            searchBox.setRightImageClick(new SearchRightImageClick(this));
        } else {

            searchBox.setRighIconRes(R.drawable.search_green);
            searchBox.setLeftIconRes(R.drawable.back_48);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48);
            searchBox.setSearchHistoryItems(newSearchHistoryItems);
            searchBox.setInputGravity(3);
            searchBox.setRightImageClick(new SearchRightIconClick(this));
            searchBox.setLeftImageClick(new SearchLeftIconClick(this));
        }
        searchBox.setWordSelect(new SearchWordSelect(this));


    }

    /*
     * request the current page of items from the server.
     * the list type and id come from the extras or from the opening link.
     */
    public void loadItems() {

        // Both ids default to empty and are taken from the "type" and "id" extras when those are
        // present.
        String book_id = "", cat_id = "";


        if (extras != null && extras.getString("type") != null)
            book_id = extras.getString("type");
        if (extras != null && extras.getString("id") != null)
            cat_id = extras.getString("id");


        String universalPage = getIntent().getDataString();

        // A data link overrides the extras. A link containing "free" gives free/all; otherwise one
        // containing "latest" gives type/1. Any other link uses its text after the last slash as
        // the type with category all, so a link ending in /novel gives novel/all.
        if (universalPage != null) {
            if (universalPage.indexOf("free") >= 0) {
                book_id = "free";
                cat_id = "all";
            } else if (universalPage.indexOf("latest") >= 0) {
                book_id = "type";
                cat_id = "1";
            } else {
                int startCatPart = universalPage.lastIndexOf("/");
                String bookTypeName = universalPage.substring(startCatPart + 1);
                book_id = bookTypeName;
                cat_id = "all";

            }

        }
        // The URL path carries type, category, a fixed page size of 20, the current page, sort
        // field, sort order and sortValue, in that order.
        String link = "https://api.bookstore.example/public/api/doclist/" + book_id + "/" + cat_id + "/item/" + 20 + "/page/" + page + "/sort/" + sortField + "/" + sortOrder + "/" + sortValue;

        // loading is raised before the request is queued, and the response and error listeners
        // receive this activity.
        loading = true;
        ShopListRequest request = new ShopListRequest(this, 0, link, new ItemsResponseListener(this), new ItemsErrorListener(this));
        if (requestQueue != null) requestQueue.b();
        // A fresh queue is built for every load, with a HurlStack using G.getSslSocketFactory.
        requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.getSslSocketFactory()));
        requestQueue.add(request);
        // Page "1" shows the header progress view, and later pages show the bottom loading bar
        // instead; the empty view is hidden in either case.
        if (page.equalsIgnoreCase("1"))
            headerProgress.setVisibility(View.VISIBLE);
        else
            loadingBar.setVisibility(View.VISIBLE);
        findViewById(R.id.empty).setVisibility(View.GONE);


    }

    @Override
    public void onBackPressed() {
        requestQueue.b();
        // A DownloadTask in progress is cancelled before the activity finishes.
        if (currentTask != null) {
            currentTask.cancel(true);
        }
        finish();
    }

    /*
     * set up the activity with the current theme and layout direction, then load the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the screen opens. setTheme comes before
        // setContentView so the layout is inflated with the current theme.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setTheme(G.getThemeResId());
        if ( LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_shop_more);
        else
            setContentView(R.layout.activity_shop_more_ltr);

        G.setContext(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (Build.VERSION.SDK_INT >= 21) {
            this.getWindow().setStatusBarColor(G.getStatusBarColor());
        }

        G.styleToolbar(findViewById(R.id.frameLayout));
        // sortValue must be set before setupViews, because setupViews triggers loadItems, which
        // puts sortValue into the URL.
        sortValue = LocaleUtils.getLanguageId(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setupViews();
        // DelayedStartRunnable runs 50 ms later on this thread's Handler, after setupViews has
        // already started the first load.
        Handler handler = new Handler();
        handler.postDelayed(new DelayedStartRunnable(this), 50);

    }

}
