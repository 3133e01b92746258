/*
 * Runs the book reader screen. onCreate loads the book record and page ids from BookDao, then
 * picks the text direction, locale and font. It fills a ViewPager through BookPagerAdapter and
 * wires the bars, search, bookmark strip and help prompts to listener classes that are given this
 * activity. Several fields are static so other code can reach the pager, page list and bars; isRtl
 * and pageList live beyond one instance and are reset in onCreate and resetLanguage. Search
 * position, bookmark list and drawer state sit in instance fields that the navigation methods
 * update together. Leaving sends a sync broadcast for the book, and onPause writes the saved
 * screen brightness back.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.BackHandler;
import HelperClass.BookDao;
import HelperClass.BookInfo;
import HelperClass.BookLoader;
import HelperClass.CustomTypefaceSpan;
import HelperClass.DateFormatter;
import HelperClass.ItemListener;
import HelperClass.PageEntry;
import HelperClass.PageItem;
import HelperClass.SlidePageTransformer;
import HelperClass.ZoomPageTransformer;

import adapter.PageAdapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;
import com.rey.material.widget.Slider;

import custom_textview.SelectableTextView;

import fragment.ContentFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zalleNo.view.MenuView;
import service.SyncService;

/**
 * Extends BaseActivity. Most reactions to taps live in listener and runnable classes constructed
 * with this, so the fields they read must be assigned in onCreate before any of those listeners
 * can fire.
 */
public  class Showbook2 extends BaseActivity {
    /**
     * Static, so code without an instance can use it, as the static showNoteAt does.
     * dispatchKeyEvent and clearHighlights also assume onCreate has already assigned it.
     */
    public static ViewPager pagePager;
    static RelativeLayout resultLayout;
    public static BookInfo bookInfo;
    public static ItemListener bookmarkListener;
    public static BackHandler backHandler;
    public static int currentPage;
    static FrameLayout bottomBar;
    static FrameLayout searchBottomBar;
    static FrameLayout backToPageLayout;
    static FrameLayout rootFrame;
    public static LinearLayout topBar;
    /**
     * onConfigurationChanged stores the shorter display side here and the longer one in
     * screenWidth; onCreate seeds both from the display width and height. createLabelBitmap and
     * showExportDialog size themselves from screenHeight.
     */
    static int screenHeight;
    static int screenWidth;
    /**
     * Page ids in pager order. It is reversed for left-to-right books and may gain a "sample"
     * entry, so an index into this list is a pager position.
     */
    public static List<String> pageList = new ArrayList<>();
    public static String pendingPage = "";
    /**
     * onCreate sets it to true; onBackPressed hands the back key to backHandler while it is false
     * instead of leaving the screen.
     */
    public static boolean isRootPage = true;
    /**
     * Cleared on every back press.
     */
    public static String lastSearch = "";
    /**
     * Static and starts true. onCreate only ever sets it to false, and resetLanguage sets it back
     * to true.
     */
    public static boolean isRtl = true;
    Typeface vazirFont;
    Typeface nasimFont;
    Typeface currentFont;
    Typeface adobFont;
    Typeface timesFont;
    Typeface napoleonFont;
    Typeface tinbirdFont;
    Typeface usualityFont;


    Bundle intentExtras;
    ImageView favButton;
    LinearLayout drawerLayout;
    PageAdapter pageAdapter;
    TextView searchCounter;
    TextView searchTextView;
    ImageView prevFindButton;
    ImageView nextFindButton;
    ImageView closeSearchButton;
    BookDao bookDao;
    public TextView snackView;
    RecyclerView bookmarkList;
    RecyclerView webServiceList;
    GridLayoutManager gridLayoutManager;
    EditText searchEdit;
    ProgressDialog progressDialog;
    MenuView menuView;
    Dialog activeDialog;
    int firstPageIndex;
    int bookId;
    int totalPages;
    BookPagerAdapter pagerAdapter;
    Slider seekSlider;
    TextView pageNumberView;
    ImageView menuButton;
    ImageView fontButton;
    ImageView fehrestButton;
    ImageView searchButton;
    Typeface defaultFont;
    Typeface mitraFont ;
    Typeface yekanFont  ;
    Typeface droidFont  ;
    /**
     * Created afresh on each showGoToPagePopup call.
     */
    PopupWindow goToPagePopup = null;
    AsyncTask loaderTask = null;
    /**
     * Set from the "bright" option in onCreate.
     */
    boolean brightnessLock = false;
    /**
     * Set from the "share" option in onCreate.
     */
    boolean shareEnabled = false;
    /**
     * From the "orrient" option: 1 locks portrait, 2 locks landscape, and any other value leaves
     * the requested orientation alone.
     */
    int orientation = 0;
    /**
     * Read from system settings in onCreate and written back in onPause; it stays 0 if the read
     * fails.
     */
    int savedBrightness = 0;
    /**
     * onPause treats 1 as automatic brightness and anything else as manual.
     */
    int savedBrightnessMode = 0;
    boolean isMenuOpen = false;
    public boolean keyMode = false;
    /**
     * Filled and sorted by loadBookmarks; scrollToPage walks it in that order.
     */
    ArrayList<PageItem> bookmarks = new ArrayList<>();
    /**
     * Also the value nextSearchResult falls back to when it finds nothing.
     */
    public String currentPageId = "0";
    ArrayList<SearchResult2> searchResults = new ArrayList<>();
    /**
     * -1 means no result has been selected yet. nextSearchResult and previousSearchResult then
     * first look for the current page among the results before stepping.
     */
    public int searchIndex = -1;
    public boolean hasSample = false;
    public boolean showHelp = true;
    public boolean pendingFlag=false;
    /**
     * onCreate overwrites this whenever it manages to choose a start page.
     */
    public int currentPageIndex=3;
    public boolean isLandscape =false;

    // Volume keys turn the pages
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    // Moves forward only when a next position exists; on item 9 of a 10-page
                    // adapter nothing happens.
                    if (pagePager.getCurrentItem() + 1 < pagePager.getAdapter().getCount())
                        pagePager.setCurrentItem(pagePager.getCurrentItem() + 1);
                }
                // Returns true for both the down and the up event of each volume key, so neither
                // reaches the default volume handling; only ACTION_DOWN moves a page.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    // Moves back only when the current item is above 0.
                    if (pagePager.getCurrentItem() - 1 >= 0)
                        pagePager.setCurrentItem(pagePager.getCurrentItem() - 1);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }

    }

    /**
     * Milliseconds, shared by the drawer slide animations and the delay before PageFoundRunnable
     * runs in jumpToPage.
     */
    int animDuration = 750;


    /**
     * Stacks tL above bR in a new ARGB_8888 bitmap that is as wide as the wider input and as tall
     * as both together. tL is centred horizontally and bR is drawn at the left edge. Example: tL
     * 100x40 and bR 140x60 give a 140x100 bitmap with tL at x=20, y=0 and bR at x=0, y=40.
     */
    public static Bitmap combineBitmaps(Bitmap tL, Bitmap bR) {
        int width;
        if(tL.getWidth()>bR.getWidth())
            width=tL.getWidth();
        else
            width=bR.getWidth();
        Bitmap result = Bitmap.createBitmap(width, tL.getHeight()+bR.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The division is done on ints before the value becomes a float, so a width difference of
        // 41 gives an offset of 20, not 20.5.
        float tL_LEFT = (width>tL.getWidth())?(width-tL.getWidth())/2:0;
        canvas.drawBitmap(tL, tL_LEFT, 0, null);
        canvas.drawBitmap(bR, 0, tL.getHeight(), null);
        return result;
    }

    /**
     * Spans the whole title, from 0 to its length, with a CustomTypefaceSpan built from G.appFont.
     * INCLUSIVE_INCLUSIVE lets the span cover text later inserted at either end.
     */
    private void styleMenuItem(MenuItem menuItem)
    {
        SpannableString spanString = new SpannableString(menuItem.getTitle());
        spanString.setSpan( new CustomTypefaceSpan("",G.appFont), 0 ,spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spanString);
    }

    /**
     * Draws str centred in a strip 0.6 times screenHeight wide and 32 pixels high, in grey
     * 18-pixel text with its baseline at y=16. With screenHeight 1080 the strip is 648 wide and
     * the text is centred at x=324. The font asset is loaded again on every call.
     */
    public static Bitmap createLabelBitmap(String str)
    {
        Bitmap testBitmap = Bitmap.createBitmap((int) (screenHeight*0.6), 32, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(testBitmap);
        Paint paint = new Paint();
        Typeface clock = Typeface.createFromAsset(G.context.getAssets(), "fonts/font.ttf");

        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setTypeface(clock);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#666666"));
        paint.setTextSize(18);
        paint.setTextAlign(Paint.Align.CENTER);
        myCanvas.drawText(str, (int) (screenHeight*0.6)/2, 16, paint);


        return testBitmap;
    }

    /**
     * The id goes through Integer.valueOf and back to a string, so "007" matches a stored "7",
     * while a non-numeric id throws NumberFormatException. An id missing from pageList and one at
     * position 0 both send the pager to position 0. The back-to-page bar is then shown, with its
     * click bound to noteId.
     */
    public static void showNoteAt(String pageId,String noteId) {
        pagePager.setCurrentItem((pageList.indexOf(""+Integer.valueOf(pageId)) > 0) ? pageList.indexOf(""+Integer.valueOf(pageId)) : 0);
        resultLayout.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        backToPageLayout.setVisibility(View.VISIBLE);
        backToPageLayout.setOnClickListener(new NoteClickListener(noteId));
    }

    /**
     * BookLoader.search fills resultPages and res as parallel lists. Each page with hits becomes
     * one SearchResult2 holding its page id and a running number.
     */
    public ArrayList<SearchResult2> buildSearchResults(String bookId, String query) {
        ArrayList<SearchResult2> ret = new ArrayList<>();
        ArrayList<String> resultPages = new ArrayList<>();
        ArrayList<Integer> res = new ArrayList<>();
        // init runs before every search with the shared context.
        BookLoader.init(G.context);
        BookLoader.search(bookId, query, resultPages, res);
        for (int i = 0; i < resultPages.size(); i++) {
            SearchResult2 item = new SearchResult2(this);
            item.pageId = resultPages.get(i);

            // Each result's number continues from the previous page's hit count
            if (i > 0) {
                // Example: with res = [3, 2, 5] the numbers are 1, then 1+3=4, then 4+2=6. The
                // last entry of res is never read, so the final number is where the last page's
                // hits begin.
                int delta = res.get(i - 1);
                item.number = ret.get(i - 1).number + delta;
            } else {
                item.number = 1;
            }
            ret.add(item);
        }
        return ret;
    }

    /**
     * Walks a fixed order: page number, menu, font, contents, search, favourite. It shows the
     * prompt for only the first view whose help flag, keyed by its view id, is not yet recorded,
     * passing its step number 0 to 5. Once all six flags are recorded it does nothing.
     */
    public void showNextHelp() {
        if (!bookDao.isHelpShown("" + pageNumberView.getId()))
            showTapTarget(pageNumberView, getResources().getString(R.string.help_title_go_to_page), getResources().getString(R.string.help_content_go_to_page), 0);
        else if (!bookDao.isHelpShown("" + menuButton.getId()))
            showTapTarget(menuButton, getResources().getString(R.string.help_title_menu), getResources().getString(R.string.help_content_menu), 1);
        else if (!bookDao.isHelpShown("" + fontButton.getId()))
            showTapTarget(fontButton, getResources().getString(R.string.help_title_font), getResources().getString(R.string.help_content_font), 2);
        else if (!bookDao.isHelpShown("" + fehrestButton.getId()))
            showTapTarget(fehrestButton, getResources().getString(R.string.help_title_fehrest), getResources().getString(R.string.help_content_fehrest), 3);
        else if (!bookDao.isHelpShown("" + searchButton.getId()))
            showTapTarget(searchButton, getResources().getString(R.string.help_title_search), getResources().getString(R.string.help_content_search), 4);
        else if (!bookDao.isHelpShown("" + favButton.getId()))
            showTapTarget(favButton, getResources().getString(R.string.help_title_fav), getResources().getString(R.string.help_content_fav), 5);


    }

    /**
     * Page views are found by the tag "textView" plus a pager index. Only the current page and one
     * neighbour on each side are cleared, and any of them that is not attached yields null, which
     * clearHighlight skips.
     */
    public void clearHighlights(int pageIndex) {

        SelectableTextView tv = (SelectableTextView) pagePager.findViewWithTag("textView"+pageIndex);
        SelectableTextView tv1 = (SelectableTextView) pagePager.findViewWithTag("textView"+(pageIndex-1));
        SelectableTextView tv2 = (SelectableTextView) pagePager.findViewWithTag("textView"+(pageIndex+1));

        clearHighlight(tv);
        clearHighlight(tv1);
        clearHighlight(tv2);
    }

    /**
     * Shows the list as soon as an adapter arrives. clearWebServiceResults undoes this, and
     * isWebServiceVisible reports which of the two states is current.
     */
    public void setWebServiceAdapter(RecyclerView.Adapter adapter) {
        webServiceList.setAdapter(adapter);
        webServiceList.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the prompt for v through the chained builder and shows it, then disables v.
     * TapTargetListener receives the step number and v: 0 to 5 come from showNextHelp, and -1
     * comes from onCreate's centre prompt.
     */
    public void showTapTarget(View v, String title, String description, final int resId) {
        i.a.a.a.p t = new i.a.a.a.p(this, R.style.MaterialTapTargetPromptTheme_FabTarget).a(v).a(title).b(description).a(G.appFont).b(G.appFont).r(3).s(3).n(G.getPromptBackgroundColor()).o(G.getPromptFocalColor()).d(G.getTextColor(true)).g(G.getTextColor(true)).f(true).e(true).a(new TapTargetListener(this,resId,v));

        t.c();
        v.setEnabled(false);
    }


    /**
     * Removes only BackgroundColorSpans whose colour is exactly Color.YELLOW. Spans in any other
     * colour and all other span types stay, and a null view is ignored.
     */
    public void clearHighlight(SelectableTextView tv) {
        if (tv != null) {
            // The cast assumes the view's text is Spannable; plain text would throw
            // ClassCastException here.
            Spannable r = ((Spannable) tv.getText());
            BackgroundColorSpan[] spans = r.getSpans(0, r.length(), BackgroundColorSpan.class);
            for (BackgroundColorSpan span : spans) {
                if (span.getBackgroundColor() == Color.YELLOW) {
                    r.removeSpan(span);
                }
            }
        }
    }

    /**
     * Sets the text before making the view visible and starting the slide-up, so the animation
     * never runs on stale text. Hiding it again goes through dismissSnack.
     */
    public void showSnackbar(String text) {
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_up_snak);
        snackView.setText(text);
        snackView.setVisibility(View.VISIBLE);
        snackView.startAnimation(anim);
        G.applyBarStyle(snackView);
    }


    /**
     * Finds the first pair of consecutive bookmarks whose pages bracket pageid and scrolls the
     * strip so that spot lands near its middle. index is half the visible span: with last visible
     * 6 and first fully visible 2 it is 2. For a match at i=3 a forward scroll goes to position 6,
     * and a backward scroll goes to 1. The bracket test only matches when bookmarks are in
     * ascending page order, and pageid below the first or above the last bookmark scrolls nowhere.
     */
    public void scrollToPage(String pageid, boolean scrollForward) {
        int index = (gridLayoutManager.findLastVisibleItemPosition() - gridLayoutManager.findFirstCompletelyVisibleItemPosition()) / 2;
        for (int i = 1; i < bookmarks.size(); i++) {
            if (Integer.valueOf(bookmarks.get(i - 1).page) <= Integer.valueOf(pageid) &&
                    Integer.valueOf(bookmarks.get(i).page) >= Integer.valueOf(pageid)) {
                if (i + index >= 0 && scrollForward)
                    gridLayoutManager.scrollToPosition((i + index) + 1);
                else if (i - index >= 0 && scrollForward == false)
                    gridLayoutManager.scrollToPosition((i - index));
                else
                    gridLayoutManager.scrollToPosition(0);
                // Setting i to the size ends the loop after the first match.
                i = bookmarks.size();
            }

        }

    }

    /**
     * Builds a titleless dialog with a transparent background, 0.8 times screenHeight wide,
     * holding one text row per option with separators between them. Rows beyond index 3 get no
     * suffix. Each row's ExportOptionListener receives its index, the page id and the dialog, so
     * the order of optionsList decides which action each row triggers.
     */
    public void showExportDialog(String[] optionsList, final String pageid) {
        Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if (LocaleUtils.isRtl(this))
            dialog.setContentView(R.layout.empty_dialog);
        else
            dialog.setContentView(R.layout.empty_dialog_ltr);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (screenHeight * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT
        );
        LinearLayout optionsLinear = (LinearLayout) dialog.findViewById(R.id.empty_dialog_linner);

        optionsLinear.setLayoutParams(params);
        for (int i = 0; i < optionsList.length; i++) {
            TextView option = (TextView) G.inflater.inflate(R.layout.textview, null);
            option.setText(optionsList[i]);
            option.setTypeface(G.optionFont);
            option.setTextSize(14);
            option.setTextColor(Color.parseColor("#000000"));
            if (i == 0) {

                // Row 0 shows the page's note count and is greyed and disabled when the count is
                // 0, so its listener never fires for a page without notes.
                int comentCount = bookDao.countNotes(pageid, "");
                option.setText(option.getText().toString() + " (" + ((isRtl) ? G.toRtlNumbers("" + comentCount + " ") : G.toLtrNumbers("" + comentCount + " ")) + getResources().getString(R.string.mored) + ")");
                if(comentCount<1)
                {
                    option.setTextColor(Color.parseColor("#888888"));
                    option.setEnabled(false);
                }
                else
                {
                    option.setTextColor(Color.parseColor("#000000"));
                    option.setEnabled(true);
                }
            } else if (i == 1) {
                option.setText(option.getText().toString() + " " + "(EndNote)");
            } else if (i == 2) {
                option.setText(option.getText().toString() + " " + "(RIS)");
            } else if (i == 3) {
                option.setText(option.getText().toString() + " " + "(" + getResources().getString(R.string.export_refrence_text) + ")");
            }


            option.setOnClickListener(new ExportOptionListener(this,i,pageid,dialog));
            optionsLinear.addView(option);
            // A 2-pixel grey separator follows every row except the last, so three options give
            // two separators.
            if (i + 1 < optionsList.length) {
                TextView line = new TextView(this);
                AppBarLayout.LayoutParams params1 = new AppBarLayout.LayoutParams(
                        AppBarLayout.LayoutParams.MATCH_PARENT, 2
                );
                line.setLayoutParams(params1);
                line.setPadding(0, 5, 0, 0);
                line.setBackgroundColor(Color.parseColor("#dedede"));
                optionsLinear.addView(line);

            }
        }

        dialog.show();

    }

    /**
     * The three preferences, each defaulting to true, choose whether highlights, notes and page
     * favourites are included. The list is then sorted with PageComparator, handed to a new
     * PageAdapter with a shared BookmarkItemListener, and hidden when empty.
     */
    public void loadBookmarks() {



        boolean ml = G.preferences.getBoolean("highlite", true);
        boolean mn = G.preferences.getBoolean("note", true);
        boolean mf = G.preferences.getBoolean("pages_fav", true);

        bookmarks = bookDao.getBookmarks(bookId + "", ml, mn, mf);


        Collections.sort(bookmarks, new PageComparator(this));


        bookmarkListener = new BookmarkItemListener(this);
        pageAdapter = new PageAdapter(this, bookmarks, bookmarkListener);
        bookmarkList.setAdapter(pageAdapter);
        if (pageAdapter.getItemCount() < 1)
            bookmarkList.setVisibility(View.GONE);
        else
            bookmarkList.setVisibility(View.VISIBLE);
    }

    /**
     * On the first call, with searchIndex at -1, it locates the current page among the results and
     * steps one past it. Later calls step from searchIndex. At the last result it stays put and
     * returns that page again. If the current page has no result, searchIndex stays -1, the
     * counter is left unchanged and "0" is returned.
     */
    public String nextSearchResult() {
        String result = "0";
        if (searchIndex == -1) {
            for (int i = 0; i < searchResults.size(); i++) {
                if (searchResults.get(i).pageId.equalsIgnoreCase(currentPageId)) {
                    searchIndex = i;
                    if (searchIndex < searchResults.size() - 1) {
                        result = searchResults.get(searchIndex + 1).pageId;
                        searchIndex++;
                    } else
                        result = searchResults.get(searchIndex).pageId;
                    i = searchResults.size();
                }
            }
        } else {
            if (searchIndex < searchResults.size() - 1) {
                result = searchResults.get(searchIndex + 1).pageId;
                searchIndex++;
            } else
                result = searchResults.get(searchIndex).pageId;
        }

        // Shows the current result's number, R.string.from, then the last result's number. Only
        // the direction decides whether G.toRtlNumbers or G.toLtrNumbers receives the text.
        if (searchIndex < searchResults.size() && searchIndex > -1)
            searchCounter.setText((isRtl) ? G.toRtlNumbers(searchResults.get(searchIndex).number + " " + G.context.getString(R.string.from) + " " + searchResults.get(searchResults.size() - 1).number) : G.toLtrNumbers(searchResults.get(searchIndex).number + " " + G.context.getString(R.string.from) + " " + searchResults.get(searchResults.size() - 1).number));
        // A page id of "-1" is reported as "0", the same as no result.
        return (!result.equalsIgnoreCase("-1")) ? result : "0";


    }

    /**
     * Builds plain share text for one page's entries. The header comes from the first entry's book
     * record. Notes come next, then highlights without notes, then page favourites if the page has
     * any. Each section heading is written only before that section's first entry, counted by ii.
     * With no entries the text stays empty but is still sent to the chooser.
     */
    public void shareNotes(String pageid) {
        String shareText = "";
        ArrayList<PageEntry> highlites = bookDao.getEntries(pageid, "");
        boolean isFirst = true;
        int ii = 0;
        for (PageEntry pageEntry : highlites) {
            if (isFirst) {
                BookInfo bookCard = bookDao.getBook(pageEntry.bookId);
                DateFormat dfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // The date must match "yyyy-MM-dd HH:mm:ss"; on a parse failure the header is
                    // rebuilt without the year line.
                    Date input = dfInput.parse(bookCard.date);

                    shareText = bookCard.title + "\n" + getResources().getString(R.string.author) + ": " + bookCard.author + "\n" + getResources().getString(R.string.year) + ": " + ((isRtl) ? G.toRtlNumbers("" + DateFormatter.getYear(input)) : G.toLtrNumbers("" + DateFormatter.getYear(input))) + "\n" + getResources().getString(R.string.nasher) + ": " + bookCard.publisher + "\n" + getResources().getString(R.string.producer) + ": " + bookCard.producer + "\n";
                } catch (ParseException e) {
                    e.printStackTrace();
                    shareText = bookCard.title + "\n" + getResources().getString(R.string.author) + ": " + bookCard.author + "\n" + getResources().getString(R.string.nasher) + ": " + bookCard.publisher + "\n" + getResources().getString(R.string.producer) + ": " + bookCard.producer + "\n";
                }
                isFirst = false;
            }

            // Any entry with note text falls here, whatever its start and end.
            if (pageEntry.note.length() > 0) {
                ii++;
                if (ii == 1)
                    shareText += "_____________________________ \n " + "\u2014[" + getResources().getString(R.string.note_fehrest) + "]\u2014" + "\n";

                shareText += "* " + getResources().getString(R.string.page) + ": " + ((isRtl) ? G.toRtlNumbers(pageEntry.page + "")
                        : G.toLtrNumbers(pageEntry.page + "")) + " *" + "\n" + getResources().getString(R.string.text) + ": " + pageEntry.text + "\n" + getResources().getString(R.string.note1) + ": " + pageEntry.note + "\n\n";


            }
        }
        ii = 0;
        for (PageEntry pageEntry : highlites) {
            // Highlights are entries with a non-empty range and no note, so a noted highlight
            // appears only under notes.
            if (pageEntry.start != pageEntry.end && pageEntry.note.length() == 0) {
                ii++;
                if (ii == 1)
                    shareText += "_____________________________ \n " + "\u2014[" + getResources().getString(R.string.highlite_fehrest) + "]\u2014" + "\n";

                shareText += "* " + getResources().getString(R.string.page) + ": " + ((isRtl) ? G.toRtlNumbers(pageEntry.page + "")
                        : G.toLtrNumbers(pageEntry.page + "")) + " *" + "\n" + getResources().getString(R.string.highlite1) + ": " + pageEntry.text + "\n\n";
            }
        }
        if (bookDao.hasPageFavorites(pageid)) {
            ii = 0;
            for (PageEntry pageEntry : highlites) {
                // Equal start and end marks a page favourite. An entry that also carries a note is
                // therefore listed both here and under notes.
                if (pageEntry.start == pageEntry.end) {
                    ii++;
                    if (ii == 1)
                        shareText += "_____________________________ \n " + "\u2014[" + getResources().getString(R.string.page_fehrest) + "]\u2014" + "\n";

                    // Text over 100 characters is cut to its first 100 plus " ...", so a
                    // 150-character text shares 100 of them.
                    shareText += "* " + getResources().getString(R.string.page_fav) + ((isRtl) ? G.toRtlNumbers(pageEntry.page + "")
                            : G.toLtrNumbers(pageEntry.page + "")) + " *" + "\n" + getResources().getString(R.string.text) + ": " + ((pageEntry.text.length() > 100) ? pageEntry.text.substring(0, 100) + " ..." : pageEntry.text) + "\n\n";
                }
            }

        }
        // The collected text goes through G.formatShareText and then into a plain-text ACTION_SEND
        // shown in a chooser with an empty subject.
        shareText = G.formatShareText(shareText);
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_text)));
    }

    /**
     * Mirrors nextSearchResult but steps backward and clamps at the first result, returning it
     * again and keeping searchIndex at 0. When the current page has no result it returns "0" with
     * searchIndex still -1. Unlike nextSearchResult, it returns a "-1" page id unchanged.
     */
    public String previousSearchResult() {
        String result = "0";
        if (searchIndex == -1) {
            for (int i = 0; i < searchResults.size(); i++) {
                if (searchResults.get(i).pageId.equalsIgnoreCase(currentPageId)) {
                    searchIndex = i;
                    if (searchIndex >= 1) {
                        result = searchResults.get(searchIndex - 1).pageId;
                        searchIndex--;
                    } else {
                        result = searchResults.get(0).pageId;
                        searchIndex = 0;
                    }
                    i = searchResults.size();
                }
            }
        } else {
            if (searchIndex >= 1) {
                result = searchResults.get(searchIndex - 1).pageId;
                searchIndex--;
            } else {
                result = searchResults.get(0).pageId;
                searchIndex = 0;
            }
        }
        if (searchIndex < searchResults.size() && searchIndex > -1)
            searchCounter.setText((isRtl) ? G.toRtlNumbers(searchResults.get(searchIndex).number + " " + G.context.getString(R.string.from) + " " + searchResults.get(searchResults.size() - 1).number) : G.toLtrNumbers(searchResults.get(searchIndex).number + " " + G.context.getString(R.string.from) + " " + searchResults.get(searchResults.size() - 1).number));
        return result;

    }

    /**
     * Jumps first and then closes the drawer if open, so the page change starts before the
     * slide-out animation.
     */
    public void navigateTo(String pid) {


        jumpToPage(pid);
        if (isMenuOpen) {
            closeMenu();
        }
    }

    /**
     * Leaves searchIndex at its previous value when the current page has no result. The counter
     * then keeps showing the old position, or nothing new if searchIndex is -1.
     */
    public void updateSearchCounter() {
        for (int i = 0; i < searchResults.size(); i++) {
            if (searchResults.get(i).pageId.equalsIgnoreCase(currentPageId)) {
                searchIndex = i;
                i = searchResults.size();
            }

        }
        if (searchIndex < searchResults.size() && searchIndex > -1)
            searchCounter.setText((isRtl) ? G.toRtlNumbers(searchResults.get(searchIndex).number + " " + G.context.getString(R.string.from) + " " + searchResults.get(searchResults.size() - 1).number) : G.toLtrNumbers(searchResults.get(searchIndex).number + " " + G.context.getString(R.string.from) + " " + searchResults.get(searchResults.size() - 1).number));

    }


    /**
     * For a page the book has, it shows a non-cancelable dark dialog and, after animDuration (750
     * ms), runs PageFoundRunnable with the id and that dialog. Otherwise it shows the not-found
     * snackbar and runs PageNotFoundRunnable one second later.
     */
    public void jumpToPage(final String pid) {
        if (bookDao.hasPage("" + bookId, pid)) {
            final Dialog dialog = new Dialog(this);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (LocaleUtils.isRtl(this))
                dialog.setContentView(R.layout.dark_dialog);
            else
                dialog.setContentView(R.layout.dark_dialog_ltr);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.show();

         new Handler().postDelayed(new PageFoundRunnable(this, pid, dialog), animDuration);
        } else {
            showSnackbar(getResources().getString(R.string.page_not_found));
            new Handler().postDelayed(new PageNotFoundRunnable(this), 1000);
        }
    }

    /**
     * Restores isRtl to true, then applies the saved "LANG" locale if it differs from the current
     * one. With no saved language it writes "fa" and applies that instead.
     */
    public void resetLanguage() {
        isRtl = true;
        android.content.res.Configuration config = getBaseContext().getResources().getConfiguration();
        SharedPreferences sh
                = PreferenceManager.getDefaultSharedPreferences(Showbook2.this);
        String lang = sh.getString("LANG", "");

        if (!"".equals(lang)) {
            if (!config.locale.getLanguage().equals(lang)) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            }
        } else {
            SharedPreferences.Editor editor = sh.edit();
            // clear() removes every key in the default preferences file, not only "LANG", before
            // "fa" is stored.
            editor.clear();
            editor.putString("LANG", "fa");
            editor.commit();
            editor.apply();
            Locale locale = new Locale("fa");
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * SnackAnimationListener receives the slide-down's end, so hiding the view is left to it
     * rather than done here.
     */
    public void dismissSnack() {
        Animation anim = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.slide_down_snak);
        anim.setAnimationListener(new SnackAnimationListener(this));

        snackView.startAnimation(anim);

    }

    /**
     * Inflates the go-to-page layout into a focusable popup that closes on outside touch. It is
     * placed relative to bottomBar, offset by the menu button's width plus 20 and by the status
     * bar and bar heights. Labels use G.appFont, or the Times face for left-to-right books, and
     * both the Go button and the keyboard's action are wired to the same number field.
     */
    public void showGoToPagePopup() {
        LayoutInflater layoutInflater =
                (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = layoutInflater.inflate(R.layout.go_to_page, null, false);
        goToPagePopup = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
        goToPagePopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        goToPagePopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        goToPagePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        goToPagePopup.setFocusable(true);
        goToPagePopup.setOutsideTouchable(true);
        Rect r = new Rect();
        View v = getWindow().getDecorView();
        v.getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        goToPagePopup.showAtLocation(bottomBar, Gravity.CENTER, menuButton.getWidth() + 20, statusBarHeight + bottomBar.getHeight());
        goToPagePopup.update(0, 0, goToPagePopup.getWidth(), goToPagePopup.getHeight());
        TextView t1 = (TextView) popupView.findViewById(R.id.text);
        TextView t2 = (TextView) popupView.findViewById(R.id.text2);
        EditText da = (EditText) popupView.findViewById(R.id.page_number);
        Button goButton = (Button) popupView.findViewById(R.id.go);
        t1.setTypeface(G.appFont);
        t2.setTypeface(G.appFont);
        da.setTypeface(G.appFont);
        goButton.setTypeface(G.appFont);
        if(!isRtl)
        {
            t1.setTypeface(timesFont);
            t2.setTypeface(timesFont);
            da.setTypeface(timesFont);
            goButton.setTypeface(timesFont);
        }
        // Every occurrence of the literal "page" in the second label's text is replaced with
        // totalPages, e.g. 240, before direction-dependent number handling.
        t2.setText((isRtl) ? G.toRtlNumbers(t2.getText().toString().replace("page", totalPages + "")) : G.toLtrNumbers(t2.getText().toString().replace("page", totalPages + "")));
        final Handler handler2 = new Handler();
        // Focus is requested 300 ms later through FocusDelayRunnable rather than immediately after
        // showing.
        handler2.postDelayed(new FocusDelayRunnable(this, da), 300);
        G.applyPanelStyle(popupView.findViewById(R.id.root));
        G.styleButton(goButton);

        goButton.setOnClickListener(new GoButtonListener(this,da));
        da.setOnEditorActionListener(new GoEditorActionListener(this,da));

    }

    public void setupFontButton() {

        fontButton.setOnClickListener(new FontButtonListener(this));
    }

    /**
     * Opening makes the drawer visible and clears it, adds the single MenuView, and slides it in
     * from its own negative width. The MenuView is created and bound to the book only once and is
     * reused afterwards; removeAllViews keeps it from being added twice.
     */
    public void toggleMenu() {
        if (isMenuOpen) {
            closeMenu();
        } else {
            drawerLayout.setVisibility(View.VISIBLE);
            drawerLayout.removeAllViews();
            if (menuView == null) {
                menuView = new MenuView(getApplicationContext());
                menuView.bind(this, bookId + "");
            }
            drawerLayout.addView(menuView);
            TranslateAnimation t = new TranslateAnimation(-drawerLayout.getWidth(), 0, 0, 0);
            t.setDuration(animDuration);
            t.setFillAfter(true);
            drawerLayout.startAnimation(t);
            isMenuOpen = true;
        }
    }

    public void closeMenu() {

        // Slides the drawer out to its negative width. MenuHideListener receives the animation's
        // end, and isMenuOpen flips immediately, so a quick second tap reopens the drawer.
        TranslateAnimation t = new TranslateAnimation(0, -drawerLayout.getWidth(), 0, 0);
        t.setDuration(animDuration);
        t.setFillAfter(true);
        drawerLayout.startAnimation(t);
        t.setAnimationListener(new MenuHideListener(this));

        isMenuOpen = false;
    }

    public void clearWebServiceResults() {
        // Swaps in an empty PageAdapter rather than clearing the old one, then hides the list.
        webServiceList.setAdapter(new PageAdapter(this, new ArrayList<PageItem>()));
        webServiceList.setVisibility(View.GONE);
    }

    public boolean isWebServiceVisible() {
        return webServiceList.getVisibility() == View.VISIBLE;
    }

    /**
     * Checks in order: an open drawer is closed; a non-root page defers to backHandler; otherwise
     * the screen is left. The "from" extra just finishes, no "page" extra opens FirstPageColected
     * with CLEAR_TOP, and any other case just finishes. Each leaving branch broadcasts a "send"
     * sync for the book id and calls resetLanguage before finish.
     */
    @Override
    public void onBackPressed() {
        System.gc();
        Runtime.getRuntime().runFinalization();
        lastSearch = "";

        if (isMenuOpen)
            closeMenu();
        else if (!isRootPage) {
            backHandler.onBack();
        } else if (intentExtras.getString("from") != null) {
            if (menuView != null) {
                menuView.setCurentState(1);
            }
            Intent syncIntent = new Intent(this, SyncService.class);
            syncIntent.putExtra("book_id", intentExtras.getString("book_id"));
            syncIntent.putExtra("action", "send");
            sendBroadcast(syncIntent);
            resetLanguage();
            // Set only on the "from" path, just before finishing.
            G.returnedFromReader = true;
            finish();
        } else if (intentExtras.getString("page") == null) {
            if (menuView != null) {
                menuView.setCurentState(1);
            }
            Intent syncIntent = new Intent(this, SyncService.class);
            syncIntent.putExtra("book_id", intentExtras.getString("book_id"));
            syncIntent.putExtra("action", "send");
            sendBroadcast(syncIntent);
            Intent bookInfo = new Intent(Showbook2.this, FirstPageColected.class);
            bookInfo.putExtra("select_tab", G.selectedTab);
            // CLEAR_TOP with the saved G.selectedTab returns to that screen instead of stacking a
            // new copy above this one.
            bookInfo.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(bookInfo);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            resetLanguage();
            finish();
        } else {
            if (menuView != null) {
                menuView.setCurentState(1);
            }
            Intent syncIntent = new Intent(this, SyncService.class);
            syncIntent.putExtra("book_id", intentExtras.getString("book_id"));
            syncIntent.putExtra("action", "send");
            sendBroadcast(syncIntent);
            resetLanguage();
            finish();
        }
    }

    /**
     * Any open dialog is dismissed on rotation. screenHeight then takes the shorter side (size.y
     * in landscape, size.x in portrait) and screenWidth the longer. Example: a 1920x1080 landscape
     * display gives screenHeight 1080 and screenWidth 1920. isLandscape is set only in the
     * landscape branch.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Checks the orientation of the screen
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(activeDialog!=null)
            activeDialog.dismiss();
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int phoneWidth = size.y;
            screenHeight = phoneWidth;
            screenWidth = size.x;
            isLandscape=true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(activeDialog!=null)
                activeDialog.dismiss();

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int phoneWidth = size.x;
            screenHeight = phoneWidth;
            screenWidth = size.y;
        }
           pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Theme, window flags and layout choice must come before setContentView; the locale switch and
     * recreate also happen before the pager is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(G.getThemeResId());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_showbook2);
        else
            setContentView(R.layout.activity_showbook2_ltr);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(G.getStatusBarColor());
        }
        isRootPage = true;
        G.setupActivity(Showbook2.this);
        G.setupContext(this);
        G.context = this;

        try {
            // Brightness and its mode are captured so onPause can write them back; a failed read
            // is ignored and leaves both at 0.
            savedBrightness = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
            savedBrightnessMode = Settings.System.getInt(getContentResolver(),
                    "screen_brightness_mode");
        } catch (Exception e) {
        }
        intentExtras = getIntent().getExtras();
        // "book_id" must be present and numeric; a missing extra or a non-numeric value throws
        // here.
        bookId = Integer.valueOf(intentExtras.getString("book_id"));
        keyMode = intentExtras.getBoolean("key", false);
        bookDao = new BookDao(Showbook2.this);
        bookInfo = bookDao.getBook(bookId + "");
        hasSample = bookDao.hasSample("" + bookId);
        // Any direction other than "rtl", ignoring case, makes the book left-to-right.
        if (!bookInfo.direction.equalsIgnoreCase("rtl"))
            isRtl = false;
        Locale locale = getResources().getConfiguration().locale;

        // A left-to-right book under a non-English locale switches the default and resource locale
        // to English and calls recreate.
        if (!isRtl && !locale.getLanguage().equalsIgnoreCase("en")) {
            android.content.res.Configuration config = getBaseContext().getResources().getConfiguration();
            Locale locale1 = new Locale("En");
            Locale.setDefault(locale1);
            config.locale = locale1;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            recreate();
        }
        G.setupActivity(Showbook2.this);
        BookLoader.init(Showbook2.this);
        // A book whose content BookLoader does not find opens FirstPageColected and finishes this
        // screen.
        if (!BookLoader.exists(bookId + "")) {
            Intent bookInfo = new Intent(Showbook2.this, FirstPageColected.class);
            startActivity(bookInfo);
            finish();

        }
        long time = System.currentTimeMillis();
        // Opening clears the book's new flag and stamps the open time in milliseconds.
        bookDao.setNewFlag(bookId + "", false);
        bookDao.setLastOpenTime(time + "", bookId + "");

        // Right-to-left books take their face from the "font_name" setting; left-to-right books
        // use the "en_font" index 0 to 3. A value matching no case leaves currentFont unset.
        if (isRtl) {
            String cb = bookDao.getSetting("font_name");
            switch (cb) {
                case "def":
                    currentFont = Typeface.DEFAULT;
                    break;
                case "mitra":
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
                    break;
                case "yekan":
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
                    break;
                case "droid":
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
                    break;
                case "zar":
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");
                    break;
                case "nasim":
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/nasim.ttf");
                    break;
                case "adob":
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/adob.ttf");
                    break;

            }
        } else {
            int en_font = G.preferences.getInt("en_font", 0);
            switch (en_font) {
                case (0): {
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/times.ttf");
                    break;

                }
                case (1): {
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/napoleodoni.ttf");
                    break;

                }
                case (2): {
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/tinbird.ttf");
                    break;

                }
                case (3): {
                    currentFont = Typeface.createFromAsset(getAssets(), "fonts/usuality.ttf");
                    break;

                }

            }
        }

        if (bookDao.getOption("bright").equals("1")) {
            brightnessLock = true;
        }
        if (bookDao.getOption("share").equals("1")) {
            shareEnabled = true;
        }
        // Integer.valueOf needs a numeric option string; a non-numeric value throws.
        orientation = Integer.valueOf(bookDao.getOption("orrient"));
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(G.getStatusBarColor());
        }

        // In portrait the display width is the shorter side, matching how onConfigurationChanged
        // fills these fields.
        screenHeight = getWindowManager().getDefaultDisplay().getWidth();
        screenWidth = getWindowManager().getDefaultDisplay().getHeight();


        defaultFont = Typeface.DEFAULT;
        timesFont = Typeface.createFromAsset(getAssets(), "fonts/times.ttf");
        napoleonFont = Typeface.createFromAsset(getAssets(), "fonts/napoleodoni.ttf");
        tinbirdFont = Typeface.createFromAsset(getAssets(), "fonts/tinbird.ttf");
        usualityFont = Typeface.createFromAsset(getAssets(), "fonts/usuality.ttf");
        mitraFont = Typeface.createFromAsset(getAssets(), "fonts/font.ttf");
        yekanFont  = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
        droidFont  = Typeface.createFromAsset(getAssets(), "fonts/droid.ttf");
        vazirFont= Typeface.createFromAsset(getAssets(), "fonts/vazir.ttf");
        nasimFont= Typeface.createFromAsset(getAssets(), "fonts/nasim.ttf");
        adobFont= Typeface.createFromAsset(getAssets(), "fonts/adob.ttf");


        pageNumberView = (TextView) findViewById(R.id.page_as_page);
        pageNumberView.setTypeface(G.appFont);
        pageNumberView.setTextColor(G.getTextColor(true));
        if (!isRtl)
            pageNumberView.setTypeface(timesFont);

        snackView = (TextView) findViewById(R.id.snack);
        snackView.setTypeface(G.appFont);
        snackView.setTextColor(G.getTextColor(true));
        if (!isRtl)
            snackView.setTypeface(timesFont);


        favButton = (ImageView) findViewById(R.id.fav);
        pagePager = (ViewPager) findViewById(R.id.center);
        resultLayout = (RelativeLayout) findViewById(R.id.r_layout);
        drawerLayout = (LinearLayout) findViewById(R.id.root);
        drawerLayout.setVisibility(View.GONE);

        topBar = (LinearLayout) findViewById(R.id.top);
        topBar.setVisibility(View.GONE);

        resultLayout.setVisibility(View.GONE);
        rootFrame = (FrameLayout) findViewById(R.id.all);
        bottomBar = (FrameLayout) findViewById(R.id.bottom);
        bottomBar.setVisibility(View.GONE);
        searchBottomBar = (FrameLayout) findViewById(R.id.search_bottom);
        backToPageLayout = (FrameLayout) findViewById(R.id.layout_back_to_page);
        backToPageLayout.setVisibility(View.GONE);
        webServiceList = (RecyclerView) findViewById(R.id.web_service_result);

        bookmarkList = (RecyclerView) findViewById(R.id.rlist);

        // A one-span GridLayoutManager set horizontal makes the bookmark strip a single scrolling
        // row; scrollToPage drives it through gridLayoutManager.
        gridLayoutManager = new GridLayoutManager(Showbook2.this, 1);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bookmarkList.setLayoutManager(gridLayoutManager);

        bookmarkList.setHasFixedSize(true);
        // The third argument reverses the web-service list's layout, so its first item sits at the
        // end the strip starts from.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true);
        webServiceList.setLayoutManager(linearLayoutManager);
        webServiceList.setHasFixedSize(true);
        webServiceList.setVisibility(View.GONE);

        // Bookmarks load before the bars are styled, so the strip's visibility is already settled.
        loadBookmarks();
        G.applyPanelStyle(bookmarkList);
        G.applyBarStyle(topBar);
        G.applyBarStyle(backToPageLayout);
        G.applyBarStyle(bottomBar);
        G.applyBarStyle(searchBottomBar);
        G.applyBarStyle(Showbook2.this.findViewById(R.id.search_bottom1));


        ((TextView) Showbook2.this.findViewById(R.id.text_back_to_page)).setTypeface(G.appFont);
        if (!isRtl)
            ((TextView) Showbook2.this.findViewById(R.id.text_back_to_page)).setTypeface(timesFont);

        searchCounter = (TextView) Showbook2.this.findViewById(R.id.search_number);

        searchTextView = (TextView) Showbook2.this.findViewById(R.id.search_text);

        closeSearchButton = (ImageView) Showbook2.this.findViewById(R.id.close_search);

        prevFindButton = (ImageView) Showbook2.this.findViewById(R.id.per_find);

        nextFindButton = (ImageView) Showbook2.this.findViewById(R.id.next_find);
        seekSlider = (Slider) Showbook2.this.findViewById(R.id.seek1);

        if (G.getThemeName().equalsIgnoreCase("5"))
            seekSlider.setSecondaryColor(Color.parseColor("#999999"));
        searchTextView.setTypeface(G.appFont);
        searchCounter.setTypeface(G.appFont);
        if(!isRtl)
        {
            searchTextView.setTypeface(timesFont);
            searchCounter.setTypeface(timesFont);
        }

        // Page ids are reversed for left-to-right books so pager position 0 holds the other end of
        // the stored list.
        pageList = bookDao.getPageIds("" + bookId);
        if(!isRtl)
         Collections.reverse(pageList);
        // With no saved last page, the start page is the last stored id. It is the last element
        // for right-to-left, and the first after reversal for left-to-right, so both pick the same
        // stored id.
        String pageIdInDb = bookDao.getLastPageId("" + bookId);
        if (pageIdInDb == null || pageIdInDb.equalsIgnoreCase("null") || pageIdInDb.length() == 0)
            if (pageList.size() > 0)
          if(isRtl)
            pageIdInDb = pageList.get(pageList.size() - 1);
          else
              pageIdInDb = pageList.get(0);
        // Pages are built only when the stored total is all digits; otherwise a toast is shown and
        // the pager, slider and buttons stay unwired.
        String tb = bookDao.getTotalPages("" + bookId);
        if (tb != null && tb.length() >= 1) {
            if (tb.matches("[0-9]+")) {
                totalPages = Integer.valueOf(tb);

                // The sample page sits at the front for right-to-left and at the end for
                // left-to-right. With a sample the slider range comes from totalPages; without one
                // it comes from the number of page ids.
                if (bookDao.hasSample("" + bookId)) {
                    if(isRtl)
                        pageList.add(0,"sample");

                        else
                    pageList.add( "sample");
                    seekSlider.setValueRange(0, totalPages, false);
                }
                else
                    seekSlider.setValueRange(0, pageList.size() > 0 ? pageList.size() : 0, false);
                pagerAdapter = new BookPagerAdapter(this, getSupportFragmentManager());
                pagePager.setAdapter(pagerAdapter);



                pagePager.setOnPageChangeListener(new PageChangeListener2(this));
                // Position of page id "1"; it is -1 when the book has no such id.
                firstPageIndex = pageList.indexOf("1");
                // With no "page" extra, start at the saved page, or at position 0 when that id is
                // missing.
                if (intentExtras.getString("page") == null) {
                    try {
                        int startPageIndex = pageList.indexOf(pageIdInDb);
                        if (startPageIndex < 0) startPageIndex = 0;
                        currentPageId = pageList.get(startPageIndex);
                        pagePager.setCurrentItem(startPageIndex);
                        currentPageIndex=startPageIndex;
                    } catch (Exception e1) {

                        if (bookDao.hasSample("" + bookId) && pageIdInDb.length() > 0 && pageIdInDb != null) {

                            pagePager.setCurrentItem(pagerAdapter.getCount() - 1);
                            currentPageId = pageList.get(pagerAdapter.getCount() - 1);
                            currentPageIndex=pagerAdapter.getCount()-1;
                        }else if (totalPages - 1 >= 0 && totalPages - 1 < pageList.size()) {
                            pagePager.setCurrentItem(totalPages - 1);
                            currentPageId = pageList.get((totalPages - 1 < pageList.size()) ? totalPages - 1 : pageList.size() - 1);
                            currentPageIndex=totalPages - 1;
                        }
                    }

                } else if (Integer.valueOf(pageList.indexOf(intentExtras.getString("page"))) >= 0) {
                    pagePager.setCurrentItem(Integer.valueOf(pageList.indexOf(intentExtras.getString("page"))));
                    currentPageId = pageList.get(pageList.indexOf(intentExtras.getString("page")));
                    currentPageIndex=Integer.valueOf(pageList.indexOf(intentExtras.getString("page")));
                }


                // Arriving with a "Search" extra shows the search bar at once, builds the results
                // and sets the counter for the current page. The next and previous arrow images
                // are swapped to follow the reading direction.
                if (intentExtras.getString("Search") != null) {
                    resultLayout.setVisibility(View.VISIBLE);
                    searchBottomBar.setVisibility(View.VISIBLE);
                    searchResults = buildSearchResults(bookId + "", intentExtras.getString("Search"));
                    lastSearch = intentExtras.getString("Search");
                    searchTextView.setText(lastSearch);
                    updateSearchCounter();
                    if (!isRtl) {
                        nextFindButton.setImageResource(R.drawable.arrow_next);
                        prevFindButton.setImageResource(R.drawable.arrow_prev);
                    } else {
                        nextFindButton.setImageResource(R.drawable.arrow_prev);
                        prevFindButton.setImageResource(R.drawable.arrow_next);
                    }
                    closeSearchButton.setOnClickListener(new SearchCloseListener(this));
                    nextFindButton.setOnClickListener(new NextFindListener(this));
                    prevFindButton.setOnClickListener(new PrevFindListener(this));

                    if (G.getThemeName().equalsIgnoreCase("5")) {
                        closeSearchButton.setImageResource(R.drawable.close_gray);
                        if (!isRtl) {
                            nextFindButton.setImageResource(R.drawable.arrow_next_gray);
                            prevFindButton.setImageResource(R.drawable.arrow_prev_gray);
                        } else {
                            prevFindButton.setImageResource(R.drawable.arrow_next_gray);
                            nextFindButton.setImageResource(R.drawable.arrow_prev_gray);
                        }

                        searchTextView.setTextColor(G.getSearchTextColor());
                        searchCounter.setTextColor(G.getSearchTextColor());

                    }
                }
                seekSlider.setOnPositionChangeListener(new PositionChangeListener(this));
                seekSlider.setOnTouchListener(new SeekTouchListener(this));
                pageNumberView.setOnClickListener(new PageNumberClickListener(this));

                menuButton = (ImageView) findViewById(R.id.show_menu);

                menuButton.setOnClickListener(new MenuButtonListener(this));

                // Stored in the static ContentFragment.menuListener so page fragments share one
                // listener bound to this activity.
                MenuItemListener menuItemListener = new MenuItemListener(this);
                ContentFragment.menuListener = menuItemListener;
                fontButton = (ImageView) findViewById(R.id.aa);
                setupFontButton();
                fehrestButton = (ImageView) findViewById(R.id.fehrest);
                fehrestButton.setOnClickListener(new FehrestClickListener(this));
                searchButton = (ImageView) findViewById(R.id.search);
                ImageView backFromSearch = (ImageView) findViewById(R.id.search_exit);
                searchEdit = (EditText) findViewById(R.id.search_et);
                searchEdit.setTypeface(G.appFont);
                if(!isRtl)
                    searchEdit.setTypeface(timesFont);
                searchButton.setOnClickListener(new SearchOpenListener(this,backFromSearch));
                backFromSearch.setOnClickListener(new SearchExitListener(this,backFromSearch));
                searchEdit.setOnEditorActionListener(new SearchEditorListener(this));

                 ImageView mBack = (ImageView) findViewById(R.id.back);
                  mBack.setOnClickListener(new BackClickListener2(this));
                // Right-to-left books use ZoomPageTransformer with normal drawing order;
                // left-to-right books use SlidePageTransformer with reversed drawing order.
                if(isRtl)
                pagePager.setPageTransformer(false, new ZoomPageTransformer());
                else
                    pagePager.setPageTransformer(true, new SlidePageTransformer());
                // Keeps two pages on each side alive, which is why clearHighlights can still find
                // neighbouring text views.
                pagePager.setOffscreenPageLimit(2);
                backHandler = new PageBackHandler(this);
                // The centre help target is shown with step -1 only until its help flag is
                // recorded, and HideHintListener runs 500 ms later; after that the view is removed
                // from layout.
                if (!bookDao.isHelpShown("" + findViewById(R.id.center_click).getId())) {
                    showTapTarget(findViewById(R.id.center_click), getResources().getString(R.string.help_title_zoom_back), getResources().getString(R.string.help_content_zoom_back), -1);
                    new Handler().postDelayed(new HideHintListener(this), 500);
                } else {
                    findViewById(R.id.center_click).setVisibility(View.GONE);
                }
                if (G.getThemeName().equalsIgnoreCase("5")) {
                    fontButton.setImageResource(R.drawable.aa_gray);
                    searchButton.setImageResource(R.drawable.search_p);
                    fehrestButton.setImageResource(R.drawable.list_gray);
                    menuButton.setImageResource(R.drawable.menu_gray1);

                    backFromSearch.setImageResource(R.drawable.close_gray);
                    searchEdit.setTextColor(G.getTextColor(true));
                    searchEdit.setHintTextColor(G.getTextColor(true));
                    mBack.setImageResource(R.drawable.back_gray);
                }


            } else
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.remove_book_and_get), Toast.LENGTH_SHORT).show();

        }


    }


    /**
     * Writes back the brightness captured in onCreate: mode 1 restores automatic, anything else
     * restores manual and sets the level again. A write failure, such as a missing settings
     * permission, is ignored. A "send" sync broadcast for the book follows, so every pause
     * triggers one.
     */
    @Override
    protected void onPause() {

        try {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            if (savedBrightnessMode == 1)
                Settings.System.putInt(getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            else {
                Settings.System.putInt(getContentResolver(), "screen_brightness_mode", Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            }

        } catch (Exception e) {
        }
        Intent syncIntent = new Intent(this, SyncService.class);
        syncIntent.putExtra("book_id", intentExtras.getString("book_id"));
        syncIntent.putExtra("action", "send");
        sendBroadcast(syncIntent);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
