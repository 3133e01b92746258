/*
 * Runs the book reader screen. onCreate asks the presenter for the book named by the "book_id"
 * extra. bookDataReceive parses it into bookInLib and requests the page labels, and
 * bookPagesReceive builds the page pager, wires the menus and can start in-book search. The
 * pager's label list, the current pager index and the page slider are kept in step; in
 * right-to-left books the slider value is mirrored. Page changes, marks, contents jumps and
 * reading settings go through EventBus: the open page fragments are sent BookPageSetting objects,
 * and settings are saved in BookDatabase. Order matters: bookDataReceive sets bookInLib and
 * mBookDatabase, which initViewPager and setMenu read, and setMenu also needs dbPagerAdapter.
 */
package com.elviro.Kawsar.view_presenter.showbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elviro.Kawsar.G;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.button.ButtonEx;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookDetail;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.view_model.SearchPageDetail;
import com.elviro.Kawsar.model.view_model.ServerBookData;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.Task;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.model.web_service.WebServiceResultBack;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.BasketItem;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.GsonBuilder;
import com.elviro.Kawsar.utils.PrefManager;
import com.elviro.Kawsar.utils.ShareUtil;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.more_books.frag.more.model.CloseMoreBook;
import com.elviro.Kawsar.view_presenter.search_books.SearchBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.adapter.DownHListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.adapter.EstelahListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.frag.SinglePageFragment;
import com.elviro.Kawsar.view_presenter.showbook.iFace.ShowBookGetBookIface;
import com.elviro.Kawsar.view_presenter.showbook.model.BookPageSetting;
import com.elviro.Kawsar.view_presenter.showbook.model.DownHList;
import com.elviro.Kawsar.view_presenter.showbook.model.EstelahItem;
import com.elviro.Kawsar.view_presenter.showbook.model.GoToPage;
import com.elviro.Kawsar.view_presenter.showbook.model.HideCurser;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.ShowBookModel;
import com.elviro.Kawsar.view_presenter.showbook.model.ShowPageMenu;
import com.elviro.Kawsar.view_presenter.showbook.presenter.ShowBookPresenter;
import com.elviro.Kawsar.view_presenter.showbook.view.FehrestBookView;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.Slider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Presenter callback target: bookDataReceive asks for the page numbers, so bookPagesReceive is
 * expected to follow it. Most fields stay null until those two callbacks have run.
 */
public class ShowBookActivity extends ParentActivity implements ShowBookGetBookIface {
    public RelativeLayout mRelativeLayout;
    public LinearLayout topMenu;
    /**
     * Display size in pixels, read once in onCreate and not updated afterwards; width sets the
     * export dialog to 80 percent of the screen.
     */
    public int width, height;
    @NotNull
    ShowBookPresenter showBookPresenter;

    ViewPager bookPages;
    FloatingActionButton buy;
    FrameLayout bottomView, searchBottom;
    ImageViewEx fehrest, search, fav, back, fontSettingButton, search_exit;
    Slider pageNumberProgress;
    EditTextEx searchEditText;
    /**
     * The raw "book_id" extra. It is passed to the presenter, the bug report and the shopping
     * basket, which is not the same use as bookInLib.getID() or getRealID().
     */
    String bookID;
    ServerBookData serverBookData;
    DownHListAdapter mDownHListAdapter;
    RecyclerView mDownHList, mWebServiceResult;
    BookInLib bookInLib;
    TextViewEx pageAzPage, searchText, searchCount;
    LinearLayout mLinearLayout;
    FehrestBookView mFehrestBookView;
    BookDatabase mBookDatabase;
    ImageView mClose, mNext, mPrev;
    /**
     * Set by the second tap on the search button and cleared by search_exit or the back button, so
     * the first back tap during a search clears it instead of leaving.
     */
    boolean searchActive = false;
    /**
     * Search hits, each a page label and a running hit number. NextPage and PrevPage scan the list
     * in its stored order, and the number of the last entry is shown as the total.
     */
    ArrayList<SearchPageDetail> preSearchPages = new ArrayList<>();
    /**
     * Stays null until initViewPager runs. After that it holds either a string of digits or "-".
     */
    String maxPage;
    /**
     * Pager index picked while the slider is dragged. It is applied only when the finger lifts.
     */
    int visibleItem = 0;
    /**
     * Stays null until initViewPager. onBackPressed and the GoToPage handler check for null, but
     * other users assume the pages are loaded.
     */
    DBPagerAdapter dbPagerAdapter;
    ImageViewEx showMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showbook);
        // Cleared when the reader opens and set true again in onBackPressed when the reader is
        // closed the normal way.
        G.reload = false;
        width = getWindowManager().getDefaultDisplay().getWidth();
        height = getWindowManager().getDefaultDisplay().getHeight();
        // The launching intent must carry extras. A missing bundle throws here, before any view is
        // found.
        bookID = getIntent().getExtras().getString("book_id");
        bookPages = findViewById(R.id.center);
        showBookPresenter = new ShowBookPresenter(this, new ShowBookModel(this));
        // The book request starts right away. Its answer comes back through bookDataReceive, which
        // fills bookInLib and mBookDatabase.
        showBookPresenter.getBookInfo(bookID);
        mWebServiceResult = findViewById(R.id.web_service_result);
        topMenu = findViewById(R.id.top_menu);

        // The top menu starts hidden. showHideMenu(false) checks for GONE to choose between
        // sliding the menus in and sliding them out.
        topMenu.setVisibility(View.GONE);

        mLinearLayout = findViewById(R.id.root);
        mRelativeLayout = findViewById(R.id.r_layout);
        searchEditText = findViewById(R.id.search_et);

        bottomView = findViewById(R.id.bottom);
        searchBottom = findViewById(R.id.search_bottom);

        searchCount = findViewById(R.id.search_number);
        searchText = findViewById(R.id.search_text);
        mNext = findViewById(R.id.next_find);
        mPrev = findViewById(R.id.per_find);
        mClose = findViewById(R.id.close_search);
        buy = findViewById(R.id.buy);


        pageAzPage = findViewById(R.id.page_as_page);
        pageNumberProgress = findViewById(R.id.seek1);
        mDownHList = findViewById(R.id.rlist);


        // The highlight/note/mark strip uses a one-row grid laid out horizontally, so its items
        // run sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mDownHList.setLayoutManager(gridLayoutManager);
        mDownHList.setHasFixedSize(true);
        // Snapping makes the result list settle on a single card after a fling.
        SnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(mWebServiceResult);


        // The label shows "page / max". Tapping it hides the menus and opens a page-number dialog.
        pageAzPage.setOnClickListener(v -> {

            showHideMenu(true);
            // The dialog's upper bound is maxPage when that is all digits, otherwise the number of
            // pager items. The chosen number is turned into a string and matched exactly against
            // the labels by goToPage. maxPage is assigned in initViewPager, so this needs the
            // pages to have loaded.
            DialogClass.showGoToPageDialog(ShowBookActivity.this, maxPage.matches("[0-9]+") ? Integer.valueOf(maxPage) : dbPagerAdapter.getCount(), selectedPage -> goToPage(selectedPage + ""));
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Another intent for a running reader closes this instance and starts a fresh one with the
        // new extras, so nothing from the old book stays around.
        super.onNewIntent(intent);
        finish();
        startActivity(intent);
    }

    public String getBookID() {
        // Returns the unparsed launch id, not the library or real id held in bookInLib.
        return bookID;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void bookDataReceive(ServerBookData serverBookData) {
        // A book with no stored row can't be opened.
        if (serverBookData == null) {
            finish();
            return;
        }
        this.serverBookData = serverBookData;
        // The stored JSON becomes the BookInLib used everywhere below. getRealID keys pages,
        // last-read and settings lookups, while getID keys marks, highlights and favourites.
        bookInLib = new Gson().fromJson(serverBookData.getData(), BookInLib.class);
        // Both the real id and the reading direction are sent, and the label list arrives in
        // bookPagesReceive.
        showBookPresenter.getBookPageNumbers(bookInLib.getRealID(), bookInLib.isRtl());
        // A right-to-left book sets reverseLayout, so its result cards start at the right edge.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, bookInLib.isRtl());
        mWebServiceResult.setLayoutManager(layoutManager);
        mWebServiceResult.setHasFixedSize(true);
        mWebServiceResult.setVisibility(View.GONE);
        // Everything after this point, including initViewPager, setMenu and the settings dialog,
        // reads mBookDatabase. It is first set here.
        mBookDatabase = BookDatabase.getInstance(this);

        // The buy button appears only for books not yet bought. showHideMenu and closeFerhrest
        // restore it under the same rule.
        if (bookInLib.isBought()) {
            buy.setVisibility(View.GONE);
        } else {
            buy.setVisibility(View.VISIBLE);
        }
        buy.setOnClickListener(v -> buyThisBook());
    }

    /**
     * A non-empty "search" extra opens the screen directly in search-result mode. The search
     * request is sent only for a non-empty text.
     */
    @Override
    public void bookPagesReceive(ArrayList<String> pages) {
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("search", "").length() > 0) {
            // Search mode swaps the bottom bar for the search bar, showing the query with previous
            // and next arrows.
            mRelativeLayout.setVisibility(View.VISIBLE);
            bottomView.setVisibility(View.GONE);
            searchBottom.setVisibility(View.VISIBLE);
            searchEditText.setText(getIntent().getExtras().getString("search", ""));
            searchText.setText(searchEditText.getText().toString());
            // The arrow pictures are swapped for right-to-left books, so each arrow points the way
            // the pages turn.
            if (!bookInLib.isRtl()) {
                mNext.setImageResource(R.drawable.ic_arrow_next);
                mPrev.setImageResource(R.drawable.ic_arrow_prev);
            } else {
                mNext.setImageResource(R.drawable.ic_arrow_prev);
                mPrev.setImageResource(R.drawable.ic_arrow_next);
            }
            // Closing the search bar restores the bottom bar, clears both text fields and posts an
            // empty String, the same event search_exit posts.
            mClose.setOnClickListener(v -> {
                searchBottom.setVisibility(View.GONE);
                mRelativeLayout.setVisibility(View.GONE);
                bottomView.setVisibility(View.VISIBLE);
                searchEditText.setText("");
                searchText.setText("");
                EventBus.getDefault().post("");
            });
            // In a right-to-left book next_find shows the "previous" arrow and goes to the hit before.
            boolean rtlBook = bookInLib.isRtl();
            mNext.setOnClickListener(v -> goToPage(rtlBook ? PrevPage() : NextPage()));
            mPrev.setOnClickListener(v -> goToPage(rtlBook ? NextPage() : PrevPage()));
        }

        // The pager is built before setMenu because setMenu reads dbPagerAdapter.pageNumbers at
        // the current item.
        initViewPager(pages);
        setMenu();
        // The search request goes out only after the pager exists. setPreSearchPages and the
        // counter methods match hits against dbPagerAdapter's labels.
        if (searchEditText.getText().length() > 0)
            showBookPresenter.getPageSearch(bookInLib.getRealID(), searchEditText.getText().toString());
    }

    public void setPreSearchPages(ArrayList<SearchPageDetail> res) {
        // Replaces the hit list as a whole, then refreshes the counter for the page now shown.
        preSearchPages = res;
        setSearchCountText();
    }

    /**
     * Shows "total / this hit" for the current page by comparing labels as numbers. Example: hits
     * (12,1), (15,2), (40,3) with page "15" shown give "3 / 2". If no hit matches, the counter is
     * left as it was. A label that is not a number, such as "sample", throws
     * NumberFormatException, which is swallowed with the same result.
     */
    private void setSearchCountText() {
        try {
            String page = dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem());
            for (SearchPageDetail entry : preSearchPages) {
                String key = entry.getPage().trim();
                Integer value = entry.getNumber();
                if (Integer.valueOf(key).equals(Integer.valueOf(page))) {
                    searchCount.setText(UiUtils.convertNumbers(this, preSearchPages.get(preSearchPages.size() - 1).getNumber() + " / " + value));
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void goToPage(String pageNumber) {

        // Labels are matched as exact strings, so "07" would not match "7". The "0" that NextPage
        // or PrevPage return when no hit is found matches only a page labelled "0"; otherwise the
        // toast is shown.
        int index = dbPagerAdapter.pageNumbers.indexOf(pageNumber);

        if (index >= 0) {
            bookPages.setCurrentItem(index);
        } else {
            showToast(getString(R.string.page_not_available));
        }

    }

    /**
     * Returns the first hit, in list order, whose page is numerically after the current one, and
     * updates the counter to that hit. Example: hits 12, 15, 40 with page "15" shown return "40"
     * and the counter reads "3 / 3". With no later hit it returns "0".
     */
    public String NextPage() {
        String page = dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem());
        for (SearchPageDetail entry : preSearchPages) {
            String key = entry.getPage();
            Integer value = entry.getNumber();
            if (Integer.valueOf(key) > Integer.valueOf(page)) {
                searchCount.setText(UiUtils.convertNumbers(this, preSearchPages.get(preSearchPages.size() - 1).getNumber() + " / " + value));

                return key;
            }
        }
        return "0";
    }

    /**
     * Walks the hits from the end and returns the first one whose page is before the current one.
     * Example: hits 12, 15, 40 with page "15" shown return "12" and the counter reads "3 / 1".
     * With no earlier hit it returns "0".
     */
    public String PrevPage() {
        String res = "0";
        String page = dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem());
        for (int i = preSearchPages.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(preSearchPages.get(i).getPage()) < Integer.valueOf(page)) {
                searchCount.setText(UiUtils.convertNumbers(this, preSearchPages.get(preSearchPages.size() - 1).getNumber() + " / " + preSearchPages.get(i).getNumber()));
                return preSearchPages.get(i).getPage();
            }
        }
        return res;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViewPager(ArrayList<String> pages) {
        // Each pager item is one label from the list, and a label may be the word "sample" instead
        // of a number.
        dbPagerAdapter = new DBPagerAdapter(getSupportFragmentManager(), pages);
        bookPages.setAdapter(dbPagerAdapter);
        // A null value, the text "null" or an empty string all count as no saved page. In that
        // case a right-to-left book starts at the list's last element and any other book starts at
        // the first.
        String LastPageRead = mBookDatabase.GetLastRead(bookInLib.getRealID());
        if (LastPageRead == null || LastPageRead.equalsIgnoreCase("null") || LastPageRead.length() == 0) {
            if (pages.size() > 0)
                if (bookInLib.isRtl()) {
                    LastPageRead = pages.get(pages.size() - 1);
                } else {
                    LastPageRead = pages.get(0);
                }
        }

        // A "page" extra takes priority over the saved page. When the extra is missing, the
        // getString default keeps the value found above.
        if (getIntent().getExtras() != null)
            LastPageRead = getIntent().getExtras().getString("page", LastPageRead);


        // A label that is not in the list falls back to index 0.
        int index = pages.indexOf(LastPageRead);
        if (index < 0) index = 0;
        bookPages.setCurrentItem(index);

        // Only a value made entirely of digits becomes maxPage. Anything else, including null,
        // shows "-" as the total.
        String number = EnBookDatabase.getInstance(this).getMaxPage(bookInLib.getRealID());
        if (number != null && number.matches("[0-9]+"))
            maxPage = number;
        else maxPage = "-";

        setPageAzPage(index, maxPage);

        // Slider values run from 0 to count - 1, one per pager item.
        pageNumberProgress.setValueRange(0, dbPagerAdapter.getCount() - 1, false);
        // In LTR mode the slider value is the pager index. In RTL mode the value is size - i - 1
        // and maps back the same way. Change both sides together or the label and the jump target
        // drift apart.
        pageNumberProgress.setValue(bookInLib.isRtl() ? dbPagerAdapter.getCount() - index - 1 : index, false);
        // While the slider moves, only the label and visibleItem change. In right-to-left mode
        // value v maps to index size - v - 1; for example, size 10 and v 3 give index 6. A
        // "sample" label there is replaced by the label at index size - v. Any exception, such as
        // an index out of range, is swallowed and the label stays as it was.
        pageNumberProgress.setOnPositionChangeListener((view, fromUser, oldPos, newPos, oldValue, newValue) -> {
            try {

                if (bookInLib.isRtl()) {

                    String pageText = dbPagerAdapter.pageNumbers.get(dbPagerAdapter.pageNumbers.size() - newValue - 1);
                    if (pageText.equalsIgnoreCase("sample")) {
                        pageText = dbPagerAdapter.pageNumbers.get(dbPagerAdapter.pageNumbers.size() - newValue);
                    }
                    String mainText = pageText + " / " + maxPage;
                    mainText = UiUtils.NumberToFa(mainText);

                    pageAzPage.setText(mainText);
                    visibleItem = dbPagerAdapter.pageNumbers.size() - newValue - 1;
                } else {


                    String mainText = dbPagerAdapter.pageNumbers.get(newValue) + " / " + maxPage;
                    mainText = UiUtils.NumberToEn(mainText);
                    pageAzPage.setText(mainText);
                    visibleItem = newValue;
                }
            } catch (Exception ignored) {
            }
        });


        // Touch listeners run before the slider handles the same event, so the 100 ms delay lets
        // the position callback set visibleItem before the pager jumps. Returning false leaves the
        // touch to the slider.
        pageNumberProgress.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Handler h = new Handler();
                h.postDelayed(() -> bookPages.setCurrentItem(visibleItem), 100);
            }
            return false;
        });
        bookPages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                System.gc();
                System.runFinalization();
                // Each newly selected page refreshes the search counter, the mark icon, the label,
                // whether the label is shown, and the slider position.
                setSearchCountText();
                // Page marks are looked up by library id and page label, the same key the mark
                // button writes.
                boolean isFav = mBookDatabase.IsFev(bookInLib.getID(), dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()));
                if (isFav) {
                    fav.setImageResource(R.drawable.ic_page_mark);
                } else {
                    fav.setImageResource(R.drawable.ic_page_unmark);
                }
                setPageAzPage(i, maxPage);

                // A "sample" page hides the "page / max" label, though the label text still names
                // the page after it.
                if ((dbPagerAdapter.pageNumbers.get(i)).equalsIgnoreCase("sample")) {
                    pageAzPage.setVisibility(View.INVISIBLE);
                } else {
                    pageAzPage.setVisibility(View.VISIBLE);
                }

                // Same mirroring as the slider callback: index i becomes size - i - 1 in
                // right-to-left books.
                if (bookInLib.isRtl()) {
                    pageNumberProgress.setValue(dbPagerAdapter.pageNumbers.size() - i - 1, false);
                } else {
                    pageNumberProgress.setValue(i, false);
                }
            }


            @Override
            public void onPageScrollStateChanged(int i) {

                // HideCurser is posted on every scroll state change, including the start of a drag
                // and its settling.
                EventBus.getDefault().post(new HideCurser());
            }
        });


    }

    private void setPageAzPage(int i, String maxPage) {
        // Builds "label / max" for pager index i. A "sample" label is replaced by the label at i +
        // 1; for example, labels ["sample","1","2"] at i 0 with max 120 give "1 / 120". Digits go
        // through convertNumbers for right-to-left books and NumberToEn for others.
        String pageText = dbPagerAdapter.pageNumbers.get(i);
        if (pageText.equalsIgnoreCase("sample")) {
            pageText = dbPagerAdapter.pageNumbers.get(i + 1);
        }

        String mainText = pageText + " / " + maxPage;

        if (bookInLib.isRtl())
            mainText = UiUtils.convertNumbers(this, mainText);
        else mainText = UiUtils.NumberToEn(mainText);

        pageAzPage.setText(mainText);
    }

    /**
     * True from OpenFehrest until closeFerhrest. While it is true, the delayed callbacks in
     * showHideMenu keep the buy button hidden.
     */
    boolean fehrestIsOpen = false;

    @Override
    public void onBackPressed() {
        // Each press undoes one layer, in this order: contents panel, search field, result list.
        // Only when none is open does the reader save its place and close.
        if (fehrestIsOpen) {
            closeFerhrest();
        } else if (searchEditText.getVisibility() == View.VISIBLE) {
            // Reuses the search_exit click so the search field, the keyboard and the other top
            // buttons are reset the same way.
            search_exit.performClick();
        } else if (mWebServiceResult.getVisibility() == View.VISIBLE) {
            hideResultList();
        } else {
            G.reload = true;
            if (dbPagerAdapter != null)
                mBookDatabase.UpdateLastPage(dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()), bookInLib.getRealID(), bookInLib.getID());
            super.onBackPressed();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownHList event) {
        // Any DownHList event reloads the whole strip from the database; the event's own contents
        // are ignored.
        loadNearExtera();
    }

    /**
     * Cleared when a ShowPageMenu tap starts an animation and set back to true when a slide-out or
     * slide-in animation ends. Taps that arrive in between are dropped.
     */
    boolean canStartAnimation = true;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowPageMenu event) {


        // Prevents overlapping slide animations when taps arrive quickly.
        if (!canStartAnimation) {
            return;
        }

        canStartAnimation = false;


        // false means toggle: the menus slide in if they are hidden and slide out if they are
        // shown. After that, the strip of marks and notes is reloaded.
        showHideMenu(false);


        loadNearExtera();


    }

    /**
     * true always slides the menus out. false toggles them based on topMenu being GONE. While the
     * menus are shown the buy button is hidden. After a slide-out it comes back 300 ms later, but
     * only for a book not yet bought and only while the contents panel is closed.
     */
    public void showHideMenu(boolean canHide) {
        if (!canHide) {
            if (topMenu.getVisibility() == View.GONE) {
                Animation T2B = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_top);
                T2B.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        canStartAnimation = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The menu must be visible before its animation starts, or the slide-in would not
                // be drawn.
                topMenu.setVisibility(View.VISIBLE);
                topMenu.startAnimation(T2B);


                Animation B2T = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_bottom);

                mRelativeLayout.setVisibility(View.VISIBLE);
                mRelativeLayout.startAnimation(B2T);
                buy.setVisibility(View.GONE);
            } else {

                Animation T2B = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_top);
                T2B.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // Views are hidden only once the slide-out ends, so the animation stays
                        // visible while it runs.
                        topMenu.setVisibility(View.GONE);
                        mRelativeLayout.setVisibility(View.GONE);
                        canStartAnimation = true;

                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            runOnUiThread(() -> {
                                if (!bookInLib.isBought()) {
                                    if (!fehrestIsOpen)
                                        buy.setVisibility(View.VISIBLE);
                                }
                            });
                        }, 300);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                topMenu.startAnimation(T2B);


                Animation B2T = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_bottom);
                mRelativeLayout.startAnimation(B2T);


            }
        } else {
            // Forced hide: the same slide-out as the toggle branch, run even when the menus are
            // already hidden.
            Animation B2T = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_top);
            B2T.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    topMenu.setVisibility(View.GONE);
                    mRelativeLayout.setVisibility(View.GONE);
                    canStartAnimation = true;

                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        runOnUiThread(() -> {
                            if (!bookInLib.isBought()) {
                                if (!fehrestIsOpen)
                                    buy.setVisibility(View.VISIBLE);
                            }
                        });
                    }, 300);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            topMenu.startAnimation(B2T);


            Animation B2b = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_bottom);
            mRelativeLayout.startAnimation(B2b);


        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GoToPage event) {
        // Events that arrive before the pages load are ignored.
        if (dbPagerAdapter == null) {
            return;
        }
        if (fehrestIsOpen) {
            closeFerhrest();
        }
        showHideMenu(true);


        // Every index whose label equals the target is visited, so with duplicate labels the last
        // match is the page left showing. getPages returns "-1" past the end.
        for (int i = 0; i < dbPagerAdapter.getCount(); i++) {
            if (dbPagerAdapter.getPages(i).equals(event.getPageNumber())) {
                bookPages.setCurrentItem(i);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean event) {
        // The mark button posts true after marking a page and false after unmarking it. The icon
        // is updated and the strip is reloaded.
        if (event) {
            fav.setImageResource(R.drawable.ic_page_mark);
        } else {
            fav.setImageResource(R.drawable.ic_page_unmark);

        }
        loadNearExtera();

    }

    public void loadNearExtera() {

        // Three user preferences decide whether highlights, notes and marked pages go into the
        // strip.
        boolean hoghlite = PrefManager.getInstance(this).getShowHighlightInStudyPage();
        boolean note = PrefManager.getInstance(this).getShowNoteInStudyPage();
        boolean pages_fav = PrefManager.getInstance(this).getShowMarked();

        ArrayList<DownHList> downHLists = mBookDatabase.GetSampleExtera("" + bookInLib.getID(), hoghlite, note, pages_fav);

        // Entries are sorted by page number as integers; for example, "9" comes before "10". A
        // page number that is not an integer throws during the sort.
        Collections.sort(downHLists, (o1, o2) -> Integer.valueOf(o1.pageNumber) - Integer.valueOf(o2.pageNumber));

        // A new adapter is built on every call, and an empty result hides the strip completely.
        mDownHListAdapter = new DownHListAdapter(this, downHLists, bookInLib.isRtl());
        mDownHList.setAdapter(mDownHListAdapter);
        if (mDownHListAdapter.getItemCount() < 1) {
            mDownHList.setVisibility(View.GONE);
        } else {
            mDownHList.setVisibility(View.VISIBLE);
        }
    }

    public void showTranslateResult(ArrayList<EstelahItem> estelahItems) {
        // The adapter is always replaced. The list is shown, and the menus hidden, only when there
        // is at least one term; an empty result leaves the visibility as it was.
        EstelahListAdapter estelahListAdapter = new EstelahListAdapter(this, estelahItems);
        mWebServiceResult.setAdapter(estelahListAdapter);

        if (estelahItems.size() > 0) {
            mWebServiceResult.setVisibility(View.VISIBLE);
            showHideMenu(true);
        }

    }

    public boolean resultListShown() {

        // True while translation or service results are showing. onBackPressed hides this list
        // before it closes the reader.
        return mWebServiceResult.getVisibility() == View.VISIBLE;
    }


    /**
     * Must run after initViewPager, because it reads the current page label to set the mark icon.
     */
    public void setMenu() {


        showMenu = findViewById(R.id.show_menu);
        showMenu.setOnClickListener(v -> {


            hideKeyboard();

            // Each menu tap gets its own single-thread executor, so the favourite-state query and
            // the later favourite changes run off the main thread, one after another. Dismissing
            // the popup calls shutdown, which still lets already submitted tasks finish.
            ExecutorService service = Executors.newSingleThreadExecutor();

            ListPopupWindow popup = new ListPopupWindow(this);
            popup.setAnchorView(showMenu);
            popup.setDropDownGravity(Gravity.RIGHT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setWidth(450);
            popup.setOnDismissListener(service::shutdown);
            // A bare signal: the background task posts a value once the adapter and click handler
            // are set, and the observer then shows the popup on the main thread. The posted value
            // is never read.
            LiveData liveData = new MutableLiveData<>();

            service.submit(() -> {

                // A zero count means the book is not in favourites. It decides both the fourth
                // row's text and which branch position 3 takes.
                int isFav = Database.getInstance(ShowBookActivity.this).DaoAccess().isBookInFav(bookInLib.getID());

                popup.setAdapter(new ArrayAdapter<>(this, R.layout.menu_item, new String[]{

                        getString(R.string.book_menu_about),
                        getString(R.string.book_menu_search),
                        getString(R.string.book_menu_share),
                        isFav == 0 ? getString(R.string.book_menu_add_fav) : getString(R.string.book_menu_remove_fav),
                        getString(R.string.book_menu_export_data),
                        getString(R.string.book_menu_bug_report)
                }));

                popup.setOnItemClickListener((parent, view, position, id) -> {
                    // Positions follow the order of the array above: 0 about, 1 search, 2 share, 3
                    // favourite, 4 export, 5 bug report.
                    switch (position) {
                        case 5: {
                            // The report carries the raw launch id and the label of the page being
                            // read.
                            DialogClass.showBugReportDialog(ShowBookActivity.this, bookID, dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()));
                            break;
                        }
                        case 0: {
                            getBookDetail(bookInLib.getID(), null);
                            break;
                        }
                        case 2: {

                            ShareUtil.ShareBookImage(this, false, bookInLib);
                            break;
                        }
                        case 4: {
                            // The four strings line up by index with the cases in
                            // showExportDialog: all highlights, EndNote, RIS and plain text.
                            String[] items = new String[]{getResources().getString(R.string.export_all), getResources().getString(R.string.export_refrence), getResources().getString(R.string.export_refrence), getResources().getString(R.string.export_refrence)};
                            showExportDialog(items, bookInLib.getID());
                            break;
                        }
                        case 1: {

                            // Full-text search opens its own screen using the library id.
                            // CLEAR_TOP brings an existing search screen to the front instead of
                            // adding another.
                            Intent i = new Intent(this, SearchBookActivity.class);
                            i.putExtra("bookID", bookInLib.getID());
                            i.putExtra("miz", false);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);

                            break;
                        }
                        case 3: {

                            // Adding builds a local row with status 1, then asks the server. The
                            // server id is read from the first object of the returned JSON array,
                            // and synced records whether the call reported success. The row is
                            // stored only when a ResultModel comes back; on a JSONException it is
                            // still stored, without a server id.
                            if (isFav == 0) {

                                FavBook favBook = new FavBook();
                                favBook.setID(bookInLib.getID());
                                favBook.setBookDetail(new Gson().toJson(bookInLib));
                                favBook.setStatus(1);
                                service.submit(() -> {
                                    Object o = WebService.getInstance(this).addBookToFav(bookInLib.getID());
                                    if (o instanceof ResultModel) {
                                        try {
                                            favBook.setServerId(((JSONArray) ((ResultModel) o).getData()).getJSONObject(0).getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        favBook.setSynced(((ResultModel) o).isStatus() ? 1 : 0);
                                        Database.getInstance(this).DaoAccess().insertFavBook(favBook);
                                    }

                                });

                            } else {

                                // Removal needs the server id saved when the favourite was added.
                                service.submit(() -> {

                                    FavBook fBook = Database.getInstance(this).DaoAccess().getFavBook(bookInLib.getID());
                                    Object webResult = WebService.getInstance(this).deleteBookToFav(fBook.getServerId());

                                    // A true result deletes the local row. Any other result
                                    // keeps the row with status 0 and synced 0.
                                    if (Boolean.TRUE.equals(webResult)) {
                                        Database.getInstance(this).DaoAccess().deleteFavBook(bookInLib.getID());
                                    } else {
                                        FavBook book = Database.getInstance(this).DaoAccess().getFavBook(bookInLib.getID());
                                        book.setStatus(0);
                                        book.setSynced(0);
                                        Database.getInstance(this).DaoAccess().updateFavBook(book);
                                    }
                                });
                            }

                        }

                    }
                    // Dismissing after submit ensures the task is queued before shutdown.
                    popup.dismiss();
                });

                ((MutableLiveData) liveData).postValue("");
            });

            // A new observer is attached on each tap, bound to this activity's lifecycle, so the
            // popup opens only while the screen is active.
            liveData.observe(this, o -> {
                popup.show();
            });

        });


        fav = findViewById(R.id.fav);
        // Marks apply to single pages, keyed by library id and page label. They are separate from
        // the book favourite in the menu.
        boolean isFav = mBookDatabase.IsFev(bookInLib.getID(), dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()));
        if (isFav) {
            fav.setImageResource(R.drawable.ic_page_mark);
        } else {
            fav.setImageResource(R.drawable.ic_page_unmark);
        }
        fav.setOnClickListener(v -> {
            if (mBookDatabase.IsFev(bookInLib.getID(), dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()))) {
                // The same call removes or adds the mark depending on its action text. The Boolean
                // posted afterwards makes onMessageEvent(Boolean) refresh the strip.
                mBookDatabase.InsertPageFev(bookInLib.getID(), dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()), "delete", 0);
                fav.setImageResource(R.drawable.ic_page_unmark);
                EventBus.getDefault().post(false);

            } else {
                mBookDatabase.InsertPageFev(bookInLib.getID(), dbPagerAdapter.pageNumbers.get(bookPages.getCurrentItem()), "add", 0);
                fav.setImageResource(R.drawable.ic_page_mark);
                EventBus.getDefault().post(true);
            }
        });


        fontSettingButton = findViewById(R.id.aa);
        // The settings dialog is wired once here and rebuilt on every tap.
        aaClick();

        fehrest = findViewById(R.id.fehrest);
        // Opening the contents hides the menus and posts an empty String, the same as clearing a
        // search.
        fehrest.setOnClickListener(v -> {
            showHideMenu(true);
            EventBus.getDefault().post("");
            OpenFehrest();
        });
        search = findViewById(R.id.search);
        search_exit = findViewById(R.id.search_exit);
        search.setOnClickListener(v -> {
            // The field is INVISIBLE, not GONE, when closed, because search_exit sets INVISIBLE.
            // The first tap turns the top bar into a search field with the keyboard up. A later
            // tap marks search active and posts the query.
            if (searchEditText.getVisibility() == View.INVISIBLE) {
                fav.setVisibility(View.GONE);
                fontSettingButton.setVisibility(View.GONE);
                back.setVisibility(View.GONE);
                showMenu.setVisibility(View.GONE);
                searchEditText.setVisibility(View.VISIBLE);
                search_exit.setVisibility(View.VISIBLE);
                searchEditText.requestFocus();
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(searchEditText, 0);
            } else {
                searchActive = true;
                EventBus.getDefault().post(searchEditText.getText().toString());
            }
        });
        search_exit.setOnClickListener(v -> {
            // Hides the keyboard by the search field's token and again by the focused view, which
            // covers focus having moved elsewhere.
            hideKeyboard();
            searchActive = false;
            fav.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            fontSettingButton.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
            showMenu.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.INVISIBLE);
            search_exit.setVisibility(View.INVISIBLE);
            // The empty String posted next is the same event used to clear a search everywhere
            // else in this class.
            searchEditText.setText("");
            EventBus.getDefault().post("");
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        // Any keyboard action posts the query and hides the keyboard. Unlike the search button, it
        // leaves searchActive unchanged.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> {
            EventBus.getDefault().post(searchEditText.getText().toString());
            hideKeyboard();
            return true;
        });


        back = findViewById(R.id.back);
        back.setOnClickListener(v -> {
            // During an active search, back clears the search and leaves the field open. Otherwise
            // it goes through the layered onBackPressed.
            if (searchActive) {
                searchActive = false;
                hideKeyboard();
                EventBus.getDefault().post("");
            } else {
                onBackPressed();
            }
        });
    }

    public void aaClick() {
        // Each tap builds a new settings dialog: font, text size, line spacing, brightness and
        // page colour. Every control saves its value to BookDatabase and posts the shared
        // BookPageSetting.
        fontSettingButton.setOnClickListener(v -> {

            showHideMenu(true);

            hideKeyboard();
            Dialog pw = DialogClass.getDialog(this);
            pw.setCanceledOnTouchOutside(true);
            pw.setCancelable(true);
            // Right-to-left and left-to-right books use mirrored layouts and separate font lists.
            if (bookInLib.isRtl()) {
                pw.setContentView(R.layout.show_text_font_setting);
            } else {
                pw.setContentView(R.layout.show_text_font_setting_ltr);
            }
            WindowManager.LayoutParams lp = pw.getWindow().getAttributes();
            // No dimming, so the page behind stays fully visible while the settings are changed.
            lp.dimAmount = 0.0f;
            pw.getWindow().setAttributes(lp);
            pw.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            // One settings object per dialog. Every control changes its own field and posts the
            // whole object, so each post carries every value changed since the dialog opened.
            BookPageSetting bookPageSetting = new BookPageSetting();
            Spinner font_name = pw.findViewById(R.id.font_name);
            List<String> fontNames = new ArrayList<>();
            if (bookInLib.isRtl()) {
                String[] faFont = getResources().getStringArray(R.array.fa_font);
                fontNames.addAll(Arrays.asList(faFont));

            } else {
                String[] enFont = getResources().getStringArray(R.array.en_font);
                fontNames.addAll(Arrays.asList(enFont));
            }
            ArrayAdapter<String> fontAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, fontNames);
            fontAdapter.setDropDownViewResource(R.layout.spinner_item);
            font_name.setAdapter(fontAdapter);

            // Index of the saved font in the list, matched ignoring case. If nothing matches, the
            // first font is selected.
            int aa = 0;
            String selectedFont = mBookDatabase.GetSetting("font_name");
            for (int fontIndex = 0; fontIndex < fontNames.size(); fontIndex++) {
                if (selectedFont.equalsIgnoreCase(fontNames.get(fontIndex))) {
                    aa = fontIndex;
                    break;
                }
            }

            font_name.setSelection(aa);
            font_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The chosen name is saved, then its position in the right-to-left or
                    // left-to-right font array picks a file under "font/". Each switch has a
                    // default file for positions past its listed cases.
                    mBookDatabase.UpdateFont(fontNames.get(position));
                    StringBuilder path = new StringBuilder("font/");
                    String[] faFont = getResources().getStringArray(R.array.fa_font);
                    for (int i = 0; i < faFont.length; i++) {
                        if (faFont[i].equalsIgnoreCase(fontNames.get(position))) {
                            switch (i) {
                                case 0:
                                    path.append("IRANSansMobile.ttf");
                                    break;
                                case 1:
                                    path.append("mitra.ttf");
                                    break;
                                case 2:
                                    path.append("nasim.ttf");
                                    break;
                                case 3:
                                    path.append("yekan.ttf");
                                    break;
                                case 4:
                                    path.append("zar.ttf");
                                    break;
                                default:
                                    path.append("IRANSansMobile.ttf");
                                    break;
                            }
                        }
                    }
                    String[] enFont = getResources().getStringArray(R.array.en_font);
                    for (int i = 0; i < enFont.length; i++) {
                        if (enFont[i].equalsIgnoreCase(fontNames.get(position))) {
                            switch (i) {
                                case 0:
                                    path.append("Bookerly-Regular.ttf");
                                    break;
                                case 1:
                                    path.append("Calibri.ttf");
                                    break;
                                case 2:
                                    path.append("times.ttf");
                                    break;
                                case 3:
                                    path.append("pala.ttf");
                                    break;
                                case 4:
                                    path.append("helveticaneueltprocn.ttf");
                                    break;
                                case 5:
                                    path.append("helveticaneueltproroman.ttf");
                                    break;
                                default:
                                    path.append("Bookerly-Regular.ttf");
                                    break;
                            }
                        }
                    }

                    // The typeface is loaded from the app assets at the built path, then posted to
                    // the pages.
                    bookPageSetting.textTypeface = Typeface.createFromAsset(getAssets(), path.toString());
                    EventBus.getDefault().post(bookPageSetting);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            TextViewEx show_size = pw.findViewById(R.id.show_size);
            // Text size is shown as 100% plus 10% per saved step; for example, a stored font_size
            // of 2 shows "120%".
            String textSize = (100 + Integer.valueOf(mBookDatabase.GetSetting("font_size")) * 10) + "%";
            show_size.setText(bookInLib.isRtl() ? UiUtils.NumberToFa(textSize) : UiUtils.NumberToEn(textSize));
            ImageViewEx inc_size = pw.findViewById(R.id.inc_size);
            ImageViewEx dec_size = pw.findViewById(R.id.dec_size);
            inc_size.setOnClickListener(x -> {
                // Both sides go through NumberToEn, so the 200% limit is found in either digit
                // style. Integer.valueOf accepts Persian digits too, because Character.digit reads
                // any Unicode decimal digit.
                if (!UiUtils.NumberToEn(show_size.getText().toString()).equals(UiUtils.NumberToEn("200%"))) {
                    // Example: "120%" reads as 120 and becomes "130%". The posted size is (130 -
                    // 100) / 10 + 18 = 21, and the stored step is 3.
                    String text = (Integer.valueOf(show_size.getText().toString().substring(0, 3)) + 10) + "%";
                    float size = ((Integer.valueOf(text.substring(0, 3)) - 100) / 10) + 18;
                    bookPageSetting.textSize = size;
                    EventBus.getDefault().post(bookPageSetting);
                    show_size.setText(bookInLib.isRtl() ? UiUtils.NumberToFa(text) : UiUtils.NumberToEn(text));
                    mBookDatabase.UpdateSetting("font_size", String.valueOf((Integer.valueOf(show_size.getText().toString().substring(0, 3)) - 100) / 10));
                }
            });
            dec_size.setOnClickListener(x -> {
                // 100% is the floor. Example: "130%" becomes "120%", the posted size is 20 and the
                // stored step is 2.
                if (!UiUtils.NumberToEn(show_size.getText().toString()).equals(UiUtils.NumberToEn("100%"))) {
                    // The first three characters are read as the number, so the text must be at
                    // least four characters long, like "110%".
                    if (show_size.getText().toString().length() >= 4) {
                        String text = (Integer.valueOf(show_size.getText().toString().substring(0, 3)) - 10) + "%";
                        float size = ((Integer.valueOf(text.substring(0, 3)) - 100) / 10) + 18;
                        bookPageSetting.textSize = size;
                        EventBus.getDefault().post(bookPageSetting);
                        show_size.setText(bookInLib.isRtl() ? UiUtils.NumberToFa(text) : UiUtils.NumberToEn(text));
                        mBookDatabase.UpdateSetting("font_size", String.valueOf((Integer.valueOf(show_size.getText().toString().substring(0, 3)) - 100) / 10));
                    }
                }
            });

            TextViewEx show_space = pw.findViewById(R.id.show_space);
            // Spacing uses the same 100% plus 10% per step display as text size, read from
            // font_space.
            String textSpace = (100 + Integer.valueOf(mBookDatabase.GetSetting("font_space")) * 10) + "%";
            show_space.setText(bookInLib.isRtl() ? UiUtils.NumberToFa(textSpace) : UiUtils.NumberToEn(textSpace));
            ImageViewEx inc_space = pw.findViewById(R.id.inc_space);
            ImageViewEx dec_space = pw.findViewById(R.id.dec_space);
            inc_space.setOnClickListener(x -> {
                if (!UiUtils.NumberToEn(show_space.getText().toString()).equals(UiUtils.NumberToEn("200%"))) {
                    String text = (Integer.valueOf(show_space.getText().toString().substring(0, 3)) + 10) + "%";
                    // lineSpace is the step count plus 18, as on page open. For example, 120%
                    // gives 20; the stored font_space below is the step count itself.
                    bookPageSetting.lineSpace = ((Integer.valueOf(text.substring(0, 3)) - 100) / 10) + 18;
                    EventBus.getDefault().post(bookPageSetting);
                    show_space.setText(bookInLib.isRtl() ? UiUtils.NumberToFa(text) : UiUtils.NumberToEn(text));
                    mBookDatabase.UpdateSetting("font_space", String.valueOf((Integer.valueOf(show_space.getText().toString().substring(0, 3)) - 100) / 10));
                }
            });
            dec_space.setOnClickListener(x -> {
                // 100% is the lowest spacing. Example: "120%" becomes "110%", lineSpace becomes 19
                // and the stored step is 1.
                if (!UiUtils.NumberToEn(show_space.getText().toString()).equals(UiUtils.NumberToEn("100%"))) {
                    if (show_space.getText().toString().length() >= 4) {
                        String text = (Integer.valueOf(show_space.getText().toString().substring(0, 3)) - 10) + "%";
                        bookPageSetting.lineSpace = ((Integer.valueOf(text.substring(0, 3)) - 100) / 10) + 18;
                        EventBus.getDefault().post(bookPageSetting);
                        show_space.setText(bookInLib.isRtl() ? UiUtils.NumberToFa(text) : UiUtils.NumberToEn(text));
                        mBookDatabase.UpdateSetting("font_space", String.valueOf((Integer.valueOf(show_space.getText().toString().substring(0, 3)) - 100) / 10));
                    }
                }
            });

            SeekBar brightness = pw.findViewById(R.id.brightness);
            // 0 to 255 is the range of the system SCREEN_BRIGHTNESS value, so the progress is
            // written straight through.
            brightness.setMax(255);

            // If the system value cannot be read, the change listener is never attached and the
            // slider does nothing.
            try {
                //Get the current system brightness
                float curBrightnessValue = android.provider.Settings.System.getInt(
                        getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
                brightness.setProgress((int) curBrightnessValue);

                brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int progress = 0;

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                        progress = progresValue;
                        // Writing system settings throws SecurityException without permission. It
                        // is swallowed, so the slider moves but the screen stays the same.
                        try {
                            android.provider.Settings.System.putInt(getContentResolver(),
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
                        } catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Android 6.0 (API 23) and later ask for the write-settings permission by
                        // opening the system screen. Once it is granted, manual mode is set so the
                        // chosen value takes effect.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.System.canWrite(ShowBookActivity.this)) {
                                Intent perminssionIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                startActivity(perminssionIntent);
                            } else {
                                Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            }
                        } else {
                            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        try {
                            android.provider.Settings.System.putInt(getContentResolver(),
                                    android.provider.Settings.System.SCREEN_BRIGHTNESS, progress);
                        } catch (Exception ignored) {
                        }
                        // The chosen value is saved only when the finger lifts, not on every
                        // change.
                        mBookDatabase.UpdateSetting("brightness", String.valueOf(progress));
                    }
                });
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }


            CheckBox auto_bright_check = pw.findViewById(R.id.auto_check);
            auto_bright_check.setOnClickListener(xx -> {
                // A stored brightness of "-1" means automatic and disables the slider. Unchecking
                // saves the slider's current value.
                if (auto_bright_check.isChecked()) {
                    mBookDatabase.UpdateSetting("brightness", "-1");
                    brightness.setEnabled(false);
                } else {
                    mBookDatabase.UpdateSetting("brightness", "" + brightness.getProgress());
                    brightness.setEnabled(true);
                }
            });
            if (mBookDatabase.GetSetting("brightness").equalsIgnoreCase("-1")) {
                brightness.setEnabled(false);
                auto_bright_check.setChecked(true);
            } else {
                brightness.setEnabled(true);
                auto_bright_check.setChecked(false);
            }


            Spinner backgroundColor = pw.findViewById(R.id.background_color);
            CustomAdapter dataAdapter = new CustomAdapter(this, getResources().getStringArray(R.array.background_color));
            backgroundColor.setAdapter(dataAdapter);
            backgroundColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Positions must line up with the background_color array and with the colours
                    // in CustomAdapter: white, gray, black, sepia. Each case saves a name and sets
                    // a page colour and a text colour.
                    switch (position) {
                        case 0:
                            mBookDatabase.UpdateSetting("back", "white");
                            bookPageSetting.pageBackground = "#ffffff";
                            bookPageSetting.textColor = "#000000";
                            break;
                        case 1:
                            mBookDatabase.UpdateSetting("back", "gray");
                            bookPageSetting.pageBackground = "#505050";
                            bookPageSetting.textColor = "#c6c6c6";
                            break;
                        case 2:
                            mBookDatabase.UpdateSetting("back", "black");
                            bookPageSetting.pageBackground = "#000000";
                            bookPageSetting.textColor = "#b0b0b0";
                            break;
                        case 3:
                            mBookDatabase.UpdateSetting("back", "sepia");
                            bookPageSetting.pageBackground = "#E6DFC5";
                            bookPageSetting.textColor = "#2e2418";
                            break;
                        default:
                            break;
                    }
                    EventBus.getDefault().post(bookPageSetting);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The saved name picks the first selection. An unknown name leaves the spinner at
            // position 0.
            switch (mBookDatabase.GetSetting("back")) {
                case "white":
                    backgroundColor.setSelection(0);
                    break;
                case "gray":
                    backgroundColor.setSelection(1);
                    break;
                case "black":
                    backgroundColor.setSelection(2);
                    break;
                case "sepia":
                    backgroundColor.setSelection(3);
                    break;
            }


            ButtonEx reset = pw.findViewById(R.id.reset);
            reset.setOnClickListener(ccc -> {
                // Once the stored settings are reset, they are read back and turned into page
                // values the same way a page does when it opens. For example, a step of 0 gives a
                // size of 18.
                mBookDatabase.ResetSetting();
                bookPageSetting.textSize = (Integer.valueOf(mBookDatabase.GetSetting("font_size")) + 18);
                bookPageSetting.lineSpace = (Integer.valueOf(mBookDatabase.GetSetting("font_space")) + 18);
                bookPageSetting.pageBackground = SinglePageFragment.getPageBackground(mBookDatabase.GetSetting("back"));
                bookPageSetting.textColor = SinglePageFragment.getTextColor(mBookDatabase.GetSetting("back"));
                bookPageSetting.textTypeface = SinglePageFragment.getTypeFace(this, mBookDatabase.GetSetting("font_name"));
                EventBus.getDefault().post(bookPageSetting);
                pw.dismiss();
            });


            pw.show();

        });
    }

    /**
     * Spinner rows for the page colours. colors and colorsback are indexed by position in the same
     * order as the background switch, so the name array must have at most four entries.
     */
    public class CustomAdapter extends BaseAdapter implements SpinnerAdapter {
        Context context;
        String[] company;
        String[] colors = new String[]{"#000000", "#c6c6c6", "#b0b0b0", "#2e2418"};
        String[] colorsback = new String[]{"#ffffff", "#505050", "#000000", "#E6DFC5"};

        public CustomAdapter(Context context, String[] company) {
            this.company = company;
            this.context = context;
        }

        @Override
        public int getCount() {
            return company.length;
        }

        @Override
        public Object getItem(int position) {
            return company[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // The closed spinner shows only the name, taken from the spinner_item layout.
            View view = View.inflate(context, R.layout.spinner_item, null);
            TextViewEx textView = view.findViewById(R.id.tv);
            textView.setText(company[position]);
            return textView;
        }


        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {

            // Each drop-down row also shows a swatch in that option's text and page colours.
            View view = View.inflate(context, R.layout.spinner_item_background, null);
            TextViewEx textView = view.findViewById(R.id.tv);
            textView.setText(company[position]);
            TextView background = view.findViewById(R.id.background);
            background.setTextColor(Color.parseColor(colors[position]));
            background.setBackgroundColor(Color.parseColor(colorsback[position]));
            return view;
        }
    }

    /**
     * Acts as a toggle: calling it while the contents panel is open closes it. The contents view
     * is built once with the application context and reused. Each time it is attached again and
     * slides in from the left. gotoFehrest runs only after the slide ends.
     */
    public void OpenFehrest() {
        hideKeyboard();
        // The buy button stays hidden the whole time the contents panel is open, and the delayed
        // menu callbacks also keep it hidden.
        buy.setVisibility(View.GONE);
        if (fehrestIsOpen) {
            closeFerhrest();
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
            mLinearLayout.removeAllViews();


            if (mFehrestBookView == null) {
                mFehrestBookView = new FehrestBookView(getApplicationContext());
                mFehrestBookView.setActivity(this, bookInLib.getRealID(), bookInLib.getName(), bookInLib.getID());
            }

            mLinearLayout.addView(mFehrestBookView);
            TranslateAnimation animate = new TranslateAnimation(-mLinearLayout.getWidth(), 0, 0, 0);
            animate.setDuration(animationTime);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFehrestBookView.gotoFehrest();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mLinearLayout.startAnimation(animate);
            fehrestIsOpen = true;
        }
    }

    /**
     * Slide time in milliseconds, shared by opening and closing the contents panel.
     */
    int animationTime = 750;

    /**
     * The flag is cleared at once, so back and the buy button act as if the panel were closed. The
     * panel's views are removed only when the slide-out ends.
     */
    public void closeFerhrest() {
        if (!bookInLib.isBought())
            buy.setVisibility(View.VISIBLE);

        TranslateAnimation animate = new TranslateAnimation(0, -mLinearLayout.getWidth(), 0, 0);
        animate.setDuration(animationTime);
        animate.setFillAfter(true);
        mLinearLayout.startAnimation(animate);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLinearLayout.setVisibility(View.GONE);
                mLinearLayout.removeAllViews();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        fehrestIsOpen = false;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the search field's window token, so it works whichever view has focus, as long as
        // the field is attached.
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public BookInLib getBookInLib() {
        return bookInLib;
    }

    /**
     * Runs on a background thread. It loads the server basket, rebuilds the local basket from it,
     * adds this book's launch id and sends the full list back. On success it opens the store's
     * cart page in a browser and closes the reader. The Boolean it returns is not used by
     * onResponse. Errors are shown as a snackbar.
     */
    @SuppressLint("StaticFieldLeak")
    private void buyThisBook() {

        new Task(this, true, new WebServiceResultBack() {
            @Override
            public void onResponse(Object obj) {

            }

            @Override
            public void onError(Exception error) {
                showSnackBar(error.getMessage());
            }
        }) {
            @Override
            public Object backgroundWork() {
                Object obj = WebService.getInstance(ShowBookActivity.this).getBasket();
                // A failed basket request or a false status stops here, before the local basket is
                // touched.
                if (!(obj instanceof ResultModel) || !((ResultModel) obj).isStatus()) {
                    return false;
                }
                // The TypeToken keeps the generic element type, so Gson builds BasketItem objects
                // and not plain maps.
                Type listType = new TypeToken<List<BasketItem>>() {
                }.getType();
                ArrayList<BasketItem> result = GsonBuilder.getInstance().fromJson(((ResultModel) obj).getData().toString(), listType);
                // The local basket is cleared and refilled from the server copy, so ids only added
                // locally are dropped before the new id is added.
                G.getInstance().clearBasket();

                for (BasketItem item : result) {
                    G.getInstance().addToBasket(item.getId());
                }

                ArrayList<String> basketItem = G.getInstance().getBasketItem();
                basketItem.add(bookID);
                obj = WebService.getInstance(ShowBookActivity.this).addBasket(basketItem);
                if (obj instanceof ResultModel) {
                    if (((ResultModel) obj).isStatus()) {
                        // Starting an activity and finishing must happen on the main thread.
                        runOnUiThread(() -> {
                            // The cart address carries the saved login token and device=1.
                            String url = "https://bookstore.example/cart?token=" + PrefManager.getInstance(ShowBookActivity.this).getToken() + "&device=1";
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                            finish();
                        });
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }.execute(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void setResultView(RecyclerView.Adapter mAdapter) {
        // Shows any adapter in the result list and hides the menus first so they do not cover it.
        showHideMenu(true);
        mWebServiceResult.setAdapter(mAdapter);
        mWebServiceResult.setVisibility(View.VISIBLE);
    }

    public void hideResultList() {
        // An empty adapter drops the old items, so a later show does not flash stale results.
        mWebServiceResult.setAdapter(new EstelahListAdapter(this, new ArrayList<>()));
        mWebServiceResult.setVisibility(View.GONE);
    }

    /**
     * Makes one SinglePageFragment for each page label. pageNumbers is the list handed in, and its
     * order is the pager order.
     */
    private class DBPagerAdapter extends FragmentPagerAdapter
    {

        private ArrayList<String> pageNumbers;

        public DBPagerAdapter(FragmentManager fm, ArrayList<String> pageNumbers) {
            super(fm);
            this.pageNumbers = pageNumbers;
        }

        @Override
        public Fragment getItem(int pos) {
            // Each fragment receives its page label, both ids, the title, the direction and the
            // current search text. Pages built later take whatever query is in the field at that
            // moment.
            Fragment Page = new SinglePageFragment();

            Bundle b = new Bundle();
            b.putString("page", pageNumbers.get(pos));
            b.putString("book_id", bookInLib.getRealID());
            b.putString("r_book_id", bookInLib.getID());
            b.putString("book_name", bookInLib.getName());
            b.putString("searchword", searchEditText.getText().toString());
            b.putBoolean("rtl", bookInLib.isRtl());

            // Add the fragment data to the fragment.
            Page.setArguments(b);
            return Page;
        }

        String getPages(int pos) {
            // Positions past the end give "-1", which no real label equals, so the GoToPage loop
            // can never match them.
            if (pos < pageNumbers.size()) {
                return pageNumbers.get(pos);
            } else {
                return "-1";
            }
        }

        @Override
        public int getCount() {
            return pageNumbers.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    public void showExportDialog(final String[] sub, String bookID) {
        final Dialog d = new Dialog(this);
        Window w = d.getWindow();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        d.setContentView(R.layout.empty_dialog);
        // The dialog list is 80 percent of the screen width captured in onCreate.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * .8), ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout mLinearLayout = d.findViewById(R.id.empty_dialog_linner);
        mLinearLayout.setLayoutParams(params);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < sub.length; i++) {
            View v = inflater.inflate(R.layout.textview, null);
            TextViewEx mText = (TextViewEx) v;
            mText.setText(sub[i]);
            mText.setTextSize(14);
            mText.setTextColor(Color.parseColor("#000000"));
            // The first row shows how many highlights the book has and is greyed out and disabled
            // when there are none. The other rows add their format name.
            if (i == 0) {
                int itemCount = mBookDatabase.GetBookHighliteCount(bookInLib.getID(), "");
                mText.setText(mText.getText().toString() + " (" + UiUtils.convertNumbers(this, itemCount + " ") + getResources().getString(R.string.mored) + ")");
                if (itemCount < 1) {
                    mText.setTextColor(Color.parseColor("#888888"));
                    mText.setEnabled(false);
                } else {
                    mText.setTextColor(Color.parseColor("#000000"));
                    mText.setEnabled(true);
                }
            } else if (i == 1) {
                mText.setText(mText.getText().toString() + " (EndNote)");
            } else if (i == 2) {
                mText.setText(mText.getText().toString() + " (RIS)");
            } else if (i == 3) {
                mText.setText(mText.getText().toString() + " (" + getResources().getString(R.string.export_refrence_text) + ")");
            }
            // Copied into an effectively final local so the click lambda can use the row index.
            int j = i;
            mText.setOnClickListener(v1 -> {
                // Without storage permission a tap only requests it and closes the dialog. The
                // export needs another tap once permission is granted.
                if (!UiUtils.checkPermission(this)) {
                    UiUtils.getPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    try {


                        // Book details come from the same stored JSON as bookInLib. Any export
                        // error is swallowed and the dialog still closes.
                        BookDetail detail = GsonBuilder.getInstance().fromJson(serverBookData.getData(), BookDetail.class);

                        switch (j) {
                            case 0:
                                exportAll(bookID);
                                break;
                            case 1:
                                UiUtils.Export(detail, ShowBookActivity.this, "enw");
                                break;
                            case 2:
                                UiUtils.Export(detail, ShowBookActivity.this, "ris");
                                break;
                            case 3:
                                UiUtils.Export(detail, ShowBookActivity.this, "txt");
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                }
                d.dismiss();
            });
            mLinearLayout.addView(mText);
            // A 2-pixel grey divider goes between rows, but not after the last one.
            if (i + 1 < sub.length) {

                TextView line = new TextView(this);
                LinearLayout.LayoutParams lineP = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                line.setLayoutParams(lineP);
                line.setPadding(0, 5, 0, 0);
                line.setBackgroundColor(Color.parseColor("#dedede"));
                mLinearLayout.addView(line);
            }
        }
        d.show();
    }

    /**
     * Shares the book's highlights and notes as text, page by page.
     */
    public void exportAll(String bookID) {
        // Example of the text: the title, then for each item a separator line, "<page> 12: text"
        // and, when a note exists, "<note> note". Digits are converted before sharing.
        StringBuilder text = new StringBuilder(bookInLib.getName());
        for (HighlightItem item : mBookDatabase.GetBookHighlite(bookID, "")) {
            text.append("\n_\n").append(getString(R.string.page)).append(" ").append(item.PageNumber).append(": ").append(item.Text);
            if (item.Note.length() > 0)
                text.append("\n").append(getString(R.string.note_on)).append(" ").append(item.Note);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, UiUtils.convertNumbers(this, text.toString()));
        startActivity(Intent.createChooser(intent, getString(R.string.share_text)));
    }


    @Override
    protected void onResume() {
        // active is true only between onResume and onPause.
        active = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The contents panel's static views are let go with the screen that made them.
        if (mFehrestBookView != null && FehrestBookView.delete == mFehrestBookView.findViewById(R.id.delete)) {
            FehrestBookView.delete = null;
            FehrestBookView.selectAll = null;
            FehrestBookView.deSelectAll = null;
        }
        super.onDestroy();
    }

    boolean active = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseMoreBook event) {
        // Only a resumed reader closes on CloseMoreBook. A paused instance stays open.
        if (active)
            finish();
    }
}
