/*
 * Shows the notes returned by searchNotes for the current search text in a one-column
 * RecyclerView. It configures a SearchBox with Note callback objects constructed with this
 * activity, and slides a snack TextView in and out with a delayed NoteSnackHider. Back presses go
 * to handleBack: in search mode it re-runs searchNotes, otherwise it clears a non-empty search
 * text and reloads through getNotes, and otherwise it returns to FirstPageColected. searchMode and
 * the view references are static, so code that holds no reference to the activity can reach them.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.LocalDatabase;
import SearchView.SearchBox;
import SearchView.SearchHistoryItem;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import java.util.ArrayList;

/**
 * Lists the notes from the local database in a single column, with a search box, an options bar
 * and a sliding snack message. The static view fields point at the views of the most recently
 * created instance until that instance is destroyed.
 */
public class ShowAllNote extends BaseActivity {


    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    public Adapters.BaseItemAdapter adapter;
    /**
     * Static, so the value persists across instances; the search-mode branch of handleBack only
     * reloads the list and does not change the visibility of the search box or the options bar.
     */
    public static boolean searchMode = false;


    public static LinearLayout optionsLayout;

    public static ImageView deleteIcon;
    public static ImageView selectAllIcon;
    public static ImageView deselectAllIcon;
    public static ImageView exportIcon;

    public static SearchBox searchBox;


    /**
     * Assigned in onCreate before the note query that depends on it.
     */
    LocalDatabase localDb;

    public TextView snackText;

    /**
     * Used both as the query for searchNotes and as the filter passed to the adapter; it is empty
     * when the screen is created.
     */
    String searchText = "";

    String fontName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the soft keyboard hidden when the screen opens, despite the search box in the
        // layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Must run before setContentView, or the inflated views would not pick up this theme.
        setTheme(G.getThemeResId());

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The RTL and LTR layouts must share every view ID used below, because the lookups after
        // this point do not depend on direction.
        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_show_all_note);
        else
            setContentView(R.layout.activity_show_all_note_ltr);

        // Status bar colouring needs API 21 (Lollipop); older devices keep the theme's default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(G.getStatusBarColor());


        G.applyFont(findViewById(R.id.frameLayout));

        localDb = new LocalDatabase(ShowAllNote.this);
        fontName = LocaleUtils.getLocaleCode(ShowAllNote.this);


        optionsLayout = (LinearLayout) findViewById(R.id.options);

        searchBox = (SearchBox) findViewById(R.id.searchbox);
        // setupSearchBox reads the static searchBox, so it must come after this lookup.
        setupSearchBox();

        deleteIcon = (ImageView) findViewById(R.id.delete);
        selectAllIcon = (ImageView) findViewById(R.id.select_all);
        deselectAllIcon = (ImageView) findViewById(R.id.deselect_all);
        exportIcon = (ImageView) findViewById(R.id.export);


        snackText = (TextView) findViewById(R.id.snack);
        snackText.setTypeface(G.defaultFont);
        // The text colour is set only here; showSnack sets the typeface again on each call but
        // never the colour.
        snackText.setTextColor(G.getTextColor(true));
        G.applyFont(snackText);
        G.setCurrentActivity(ShowAllNote.this);


        recyclerView = (RecyclerView) findViewById(R.id.shop_list);
        // A span count of 1 turns the grid manager into a single vertical list.
        layoutManager = new GridLayoutManager(ShowAllNote.this, 1);
        layoutManager.setOrientation(GridLayout.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes never resize the view itself, which lets it skip a
        // layout pass.
        recyclerView.setHasFixedSize(true);

        // The query runs on the main thread with searchText, which is still empty at this point.
        ArrayList<Note> shopList = localDb.searchNotes(searchText);
        Adapters.ItemListAdapter itemListAdapter = new Adapters.ItemListAdapter(ShowAllNote.this, recyclerView, shopList, searchText);
        recyclerView.setAdapter(itemListAdapter);

    }

    /**
     * Builds one SearchHistoryItem with the shared history icon for each stored search string,
     * then places icons and handlers by direction. Gravity 5 and 3 match
     * android.view.Gravity.RIGHT and LEFT.
     */
    public void setupSearchBox() {
        ArrayList<String> searchHistoryList = new LocalDatabase(this).getSearchHistory();

        searchBox.setContext(this);
        searchBox.setBackgroundFrame(G.getSearchBackground());

        ArrayList<SearchHistoryItem> searchHistoryItems = new ArrayList<>();
        for (int i = 0; i < searchHistoryList.size(); i++)
            searchHistoryItems.add(new SearchHistoryItem(searchHistoryList.get(i), ShowAllNote.this.getResources().getDrawable(R.drawable.search_history)));

        searchBox.setHint(getResources().getString(R.string.search_note));
        searchBox.setRightIconClose(false);
        searchBox.setIconToggle(false);
        // RTL puts back on the right and search on the left with the plain Note handlers; the LTR
        // branch swaps the icons and uses the Ltr handler classes.
        if (LocaleUtils.isRtl(ShowAllNote.this)) {
            searchBox.setRighIconRes(R.drawable.back_48_r);
            searchBox.setLeftIconRes(R.drawable.search_green);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48_r);
            searchBox.setSearchHistoryItems(searchHistoryItems);
            searchBox.setSearchGravity(5);
            searchBox.setLeftImageClick(new NoteLeftImageClick(ShowAllNote.this));
            searchBox.setRightImageClick(new NoteRightImageClick(ShowAllNote.this));
        } else {
            searchBox.setRighIconRes(R.drawable.search_green);
            searchBox.setLeftIconRes(R.drawable.back_48);
            searchBox.setCloseIconRes(R.drawable.close_gray);
            searchBox.setBackIconRes(R.drawable.back_48);
            searchBox.setSearchHistoryItems(searchHistoryItems);
            searchBox.setSearchGravity(3);
            searchBox.setRightImageClick(new NoteRightImageClickLtr(ShowAllNote.this));
            searchBox.setLeftImageClick(new NoteLeftImageClickLtr(ShowAllNote.this));
        }

        // Installed after both branches, so word selection behaves the same in either direction.
        searchBox.setWordSelect(new NoteWordSelect(ShowAllNote.this));
    }


    /**
     * Shows the text with a slide-up animation and posts a NoteSnackHider after 1000 ms; repeated
     * calls each post their own hider, and none is cancelled.
     */
    public void showSnack(String text) {

        Animation slideUpSnack = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_snak);
        snackText.setText(text);
        snackText.setTypeface(G.defaultFont);
        snackText.setVisibility(View.VISIBLE);
        snackText.startAnimation(slideUpSnack);

        final Handler mHandler = new Handler();
        mHandler.postDelayed(new NoteSnackHider(ShowAllNote.this), 1000);
    }

    /**
     * Starts the slide-down animation only; the end of the animation is left to
     * NoteSlideDownListener.
     */
    public void hideSnack() {

        Animation slideDownSnack = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_snak);
        slideDownSnack.setAnimationListener(new NoteSlideDownListener(ShowAllNote.this));
        snackText.startAnimation(slideDownSnack);
    }


    @Override
    public void onBackPressed() {
        // Back presses are routed through handleBack, so a press can reset the list instead of
        // closing the screen.
        handleBack();
    }

    @Override
    protected void onDestroy() {
        // Only clear fields that still belong to this instance; a newer one may have replaced them.
        if (optionsLayout == findViewById(R.id.options)) optionsLayout = null;
        if (searchBox == findViewById(R.id.searchbox)) searchBox = null;
        if (deleteIcon == findViewById(R.id.delete)) deleteIcon = null;
        if (selectAllIcon == findViewById(R.id.select_all)) selectAllIcon = null;
        if (deselectAllIcon == findViewById(R.id.deselect_all)) deselectAllIcon = null;
        if (exportIcon == findViewById(R.id.export)) exportIcon = null;
        super.onDestroy();
    }

    /**
     * Search mode is left by re-running searchNotes with the unchanged searchText, so the filter
     * stays applied. The next press with non-empty text clears it, and the press after that
     * leaves. Example: with searchMode true and text "x", it takes three presses to exit.
     */
    public void handleBack(){
        LocalDatabase localDb = new LocalDatabase(this);
        if (searchMode) {

            ArrayList<Note> shopList = localDb.searchNotes(searchText);
            Adapters.ItemListAdapter itemListAdapter = new Adapters.ItemListAdapter(ShowAllNote.this, recyclerView, shopList, searchText);
            recyclerView.setAdapter(itemListAdapter);
            searchMode = false;
        } else if (searchText.length() > 0) {
            // The box is cleared first so it matches the empty searchText used for the reload.
            searchBox.setSearchText("");
            searchText = "";
            // searchText was emptied on the previous line, so getNotes receives an empty string.
            ArrayList<Note> shopList = localDb.getNotes(searchText);
            Adapters.ItemListAdapter itemListAdapter = new Adapters.ItemListAdapter(ShowAllNote.this, recyclerView, shopList, searchText);
            recyclerView.setAdapter(itemListAdapter);
        } else {
            // CLEAR_TOP closes the activities above an existing FirstPageColected, and finish
            // drops this screen in either case.
            Intent intent = new Intent(this, FirstPageColected.class);
            intent.putExtra("select_tab", G.selectedTabIndex);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            finish();
        }
    }
}
