/*
 * Fetches a category or producer list over HTTP with Volley, choosing the endpoint from the "page"
 * intent extra, and keeps an ordered tree of CategoryNode objects that addCategory builds.
 * onCreate sets up the search box, picks currentUrl and searchUrl, builds a CategoryAdapter over
 * items with the RecyclerView hidden, starts the request through loadCategories and posts
 * CategoryDelayedLoad 50 ms later. The request is constructed with CategoryResponseListener and
 * CategoryErrorListener, each given this activity. Each loadCategories call stops the previous
 * RequestQueue and creates a new one; onBackPressed and onDestroy stop the current queue too.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.LocalDatabase;
import SearchView.SearchBox;
import SearchView.SearchHistoryItem;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

public class ShowCategoury extends BaseActivity {

    /**
     * List endpoints; onCreate appends "/" and the locale code to whichever one it selects.
     */
    public final static String magazineUrl = "https://api.library.example/public/api/show_producer/all/is_native/magazine/item/all/page/1/sort/alphabet/asc";
    public final static String bookUrl = "https://api.library.example/public/api/show_producer/all/is_native/book/item/all/page/1/sort/alphabet/asc";
    public final static String categoryUrl = "https://api.library.example/public/api/show_category/all/level/all/item/all/page/1/sort/alphabet/asc";

    /**
     * Search endpoints are copied into searchUrl as they are, with no locale suffix added.
     */
    public final static String categorySearchUrl = "https://api.library.example/public/api/search/category/doc/expression/search_text/item/all/page/0";
    public final static String magazineSearchUrl = "https://api.library.example/public/api/search/doclist/category/magazine/expression/search_text/item/all/page/0";


    /**
     * Passed to the CategoryAdapter in onCreate, so the adapter is built over this list.
     */
    ArrayList<Object> items = new ArrayList<>();
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    public Adapters.CategoryAdapter adapter;


    public LinearLayout progressLayout;
    public LinearLayout emptyLayout;
    TextView emptyText;

    public RelativeLayout rootLayout;

    /**
     * Created in onCreate but not started there; onBackPressed cancels it.
     */
    public CategoryLoadTask loadTask;

    public SearchBox searchBox;

    public ImageView bannerImage;
    public ImageView logoImage;


    ArrayList<String> categoryNames = new ArrayList<>();

    /**
     * Defaults to the magazine list URL without a locale suffix, which is what gets requested when
     * the "page" extra is missing or unrecognised.
     */
    public String currentUrl = magazineUrl;
    public String searchUrl = magazineUrl;


    RequestQueue requestQueue;

    /**
     * Becomes "nasherin", "magezin" or "cat", the last one for the "sazman" extra; stays empty
     * otherwise.
     */
    public String pageKind = "";
    /**
     * The initial "1" is replaced in onCreate by the locale code, which becomes the last path
     * segment of currentUrl.
     */
    public String pageValue = "1";

    /**
     * Root nodes kept in ascending order; each node keeps its own children in the same order.
     */
    ArrayList<HelperClass.CategoryNode> categoryTree = new ArrayList<>();

    // Finds a category by its ID, searching the children recursively
    private HelperClass.CategoryNode findCategory(int id, ArrayList<HelperClass.CategoryNode> categories) {
        // Pre-order depth-first search: each node is checked before its subtree and the first
        // match wins, so an equal id deep in an earlier branch hides a later one. Returns null on
        // an empty list or when nothing matches.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == id)
                return categories.get(i);

            HelperClass.CategoryNode res = findCategory(id, categories.get(i).children);
            if (res != null)
                return res;
        }
        return null;
    }

    // Position before the first category with a higher order, or the end of the list
    private int indexForOrder(int order, ArrayList<HelperClass.CategoryNode> categories) {
        // Starting at size means an empty list, or no larger order, appends at the end. Equal
        // orders do not stop the scan, so ties go after existing nodes. Example: with orders [1,
        // 3, 3, 5] and order 3, the result is 3.
        int index = categories.size();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).order > order) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Turns stored history strings into SearchHistoryItems with one shared icon, then sets icons,
     * gravity (5 and 3 equal Gravity.RIGHT and LEFT) and direction-specific handlers. onCreate may
     * replace the hint set here.
     */
    public void setupSearchBox() {

        ArrayList<String> searchHistoryList = new LocalDatabase(this).getSearchHistory();

        searchBox.setContext(this);
        searchBox.setBackgroundFrame(G.getSearchBackground());

        ArrayList<SearchHistoryItem> searchHistoryItems = new ArrayList<>();
        for (int i = 0; i < searchHistoryList.size(); i++)
            searchHistoryItems.add(new SearchHistoryItem(searchHistoryList.get(i), ShowCategoury.this.getResources().getDrawable(R.drawable.search_history)));

        searchBox.setHint(getResources().getString(R.string.search_in_lib));
        searchBox.setRightIconClose(false);
        searchBox.setIconToggle(false);
        if (LocaleUtils.isRtl(ShowCategoury.this)) {
            searchBox.setRighIconRes(R.drawable.back_48_r);
            searchBox.setLeftIconRes(R.drawable.search_green);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48_r);
            searchBox.setSearchHistoryItems(searchHistoryItems);
            searchBox.setSearchGravity(5);
            searchBox.setLeftImageClick(new CategoryLeftImageClick(ShowCategoury.this));
            searchBox.setRightImageClick(new CategoryRightImageClick(ShowCategoury.this));
        } else {
            searchBox.setRighIconRes(R.drawable.search_green);
            searchBox.setLeftIconRes(R.drawable.back_48);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48);
            searchBox.setSearchHistoryItems(searchHistoryItems);
            searchBox.setSearchGravity(3);
            searchBox.setRightImageClick(new CategoryRightImageClickLtr(ShowCategoury.this));
            searchBox.setLeftImageClick(new CategoryLeftImageClickLtr(ShowCategoury.this));
        }

        searchBox.setWordSelect(new CategoryWordSelect(ShowCategoury.this));
    }

    /**
     * Stopping the old queue means requests still waiting in it are no longer dispatched, so only
     * the newest URL's request is processed. The progress and empty views are null-checked so the
     * method also works before they are bound.
     */
    public void loadCategories(String url) {
        final CategoryRequest request = new CategoryRequest(ShowCategoury.this, 0, url, new CategoryResponseListener(ShowCategoury.this), new CategoryErrorListener(ShowCategoury.this));
        if (requestQueue != null)
            requestQueue.stop();

        // The null first argument is the UrlRewriter, so request URLs are used unchanged.
        HurlStack stack = new HurlStack(null, G.getHttpStack());
        // Volley.newRequestQueue starts the queue it returns, so the request added next is
        // dispatched at once.
        requestQueue = Volley.newRequestQueue(ShowCategoury.this, stack);

        requestQueue.add(request);

        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);

        if (emptyLayout != null)
            emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Nodes with parentId 0 go into categoryTree by order; any other node goes under the parent
     * that findCategory finds, with level set to parent.level + 1. It returns false without
     * inserting when the parent is not in the tree yet, so parents must be added before their
     * children. Example: under a parent of level 1, the node gets level 2.
     */
    public boolean addCategory(HelperClass.CategoryNode node) {
        boolean resp;
        if (node.parentId == 0) {
            int index = indexForOrder(node.order, categoryTree);
            categoryTree.add(index, node);
            resp = true;
        } else {
            HelperClass.CategoryNode parent = findCategory(node.parentId, categoryTree);
            if (parent != null) {
                node.level = parent.level + 1;
                int index = indexForOrder(node.order, parent.children);
                parent.children.add(index, node);
                resp = true;
            } else
                resp = false;
        }
        return resp;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Applied before setContentView so the inflated layout uses this theme.
        setTheme(G.getThemeResId());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_show_categoury);
        else
            setContentView(R.layout.activity_show_categoury_ltr);

        G.applyFont(findViewById(R.id.frameLayout));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(G.getStatusBarColor());

        // From here on, pageValue holds the locale code that is appended to the chosen list URL.
        pageValue = LocaleUtils.getLocaleCode(this);

        Bundle extras = getIntent().getExtras();

        searchBox = (SearchBox) findViewById(R.id.searchbox);
        // Sets a general hint; a matching page branch below replaces it.
        setupSearchBox();

        // The three checks are separate case-insensitive comparisons, so at most one matches a
        // given value. "nasherin" pairs the book list URL with categorySearchUrl, and "sazman"
        // pairs the category list URL with the same search URL.
        if (extras.get("page") != null) {
            if (extras.getString("page", "").equalsIgnoreCase("nasherin")) {
                currentUrl = bookUrl + "/" + pageValue;
                searchUrl = categorySearchUrl;
                pageKind = "nasherin";
                searchBox.setHint(getString(R.string.search_all_book));
            }
            if (extras.getString("page", "").equalsIgnoreCase("magezin")) {
                currentUrl = magazineUrl + "/" + pageValue;
                searchUrl = magazineSearchUrl;
                pageKind = "magezin";
                searchBox.setHint(getString(R.string.search_all_magezin));
            }
            if (extras.getString("page", "").equalsIgnoreCase("sazman")) {
                currentUrl = categoryUrl + "/" + pageValue;
                searchUrl = categorySearchUrl;
                pageKind = "cat";
                searchBox.setHint(getString(R.string.search_all_book));
            }
        }

        loadTask = new CategoryLoadTask(ShowCategoury.this);

        rootLayout = (RelativeLayout) findViewById(R.id.root_relativ);
        progressLayout = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
        emptyLayout = (LinearLayout) findViewById(R.id.empty);

        emptyText = (TextView) findViewById(R.id.empty_txt);

        recyclerView = (RecyclerView) findViewById(R.id.shop_list);
        layoutManager = new GridLayoutManager(ShowCategoury.this, 1);
        layoutManager.setOrientation(GridLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // A RecyclerView that is not fixed-size re-measures itself when the number of items
        // changes.
        recyclerView.setHasFixedSize(false);
        adapter = new Adapters.CategoryAdapter(ShowCategoury.this, items);
        recyclerView.setAdapter(adapter);
        // Hidden here; loadCategories, called below, shows the progress layout and hides the empty
        // layout.
        recyclerView.setVisibility(View.GONE);

        // Called after progressLayout and emptyLayout are assigned, so its visibility changes
        // reach real views.
        loadCategories(currentUrl);

        emptyLayout.setOnClickListener(new CategoryEmptyClick(ShowCategoury.this));

        recyclerView.requestFocus();
        final Handler mHandler = new Handler();
        // CategoryDelayedLoad runs 50 ms later on this thread's Looper, after onCreate has
        // returned.
        mHandler.postDelayed(new CategoryDelayedLoad(ShowCategoury.this), 50);


    }


    @Override
    public void onBackPressed() {
        // Cancels the task and stops the queue before finishing, so no queued request starts while
        // the screen closes.
        loadTask.cancel(true);
        requestQueue.stop();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before loadCategories has created a queue.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

}
