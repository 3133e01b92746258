/*
 * Shows one book page and everything the reader can do on it. onCreate reads the page arguments
 * and onViewCreated applies the stored reading settings, then asks ShowPagePresenter for the page
 * text, which comes back through pageDataReceive. Touch listeners then turn long presses and
 * selection-handle moves into a popup menu for highlight colors, notes, copy, share, search and
 * translate. Highlights and notes are written to BookDatabase, and the page is reloaded after each
 * change so its spans update. Between onStart and onStop the fragment also takes EventBus events
 * for favourites, search words, settings, highlight taps and footnotes, and it sends Volley
 * lookups whose results go to the hosting ShowBookActivity.
 */
package com.elviro.Kawsar.view_presenter.showbook.frag;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.imageview.ImageViewEx;
import com.elviro.Kawsar.custom_view.textview.EditTextEx;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.ShareImage;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.search_books.SearchBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.adapter.EstelahListAdapter;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.ObservableScrollView;
import com.elviro.Kawsar.view_presenter.showbook.customtextview.SelectableTextView;
import com.elviro.Kawsar.view_presenter.showbook.iFace.ShowBookGetPageIface;
import com.elviro.Kawsar.view_presenter.showbook.model.BookPageSetting;
import com.elviro.Kawsar.view_presenter.showbook.model.DownHList;
import com.elviro.Kawsar.view_presenter.showbook.model.EstelahItem;
import com.elviro.Kawsar.view_presenter.showbook.model.FootNote;
import com.elviro.Kawsar.view_presenter.showbook.model.HideCurser;
import com.elviro.Kawsar.view_presenter.showbook.model.HighlightItem;
import com.elviro.Kawsar.view_presenter.showbook.model.ShowPageMenu;
import com.elviro.Kawsar.view_presenter.showbook.model.ShowPageModel;
import com.elviro.Kawsar.view_presenter.showbook.presenter.ShowPagePresenter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets page text, translation results and cursor-hide requests from the presenter through the
 * ShowBookGetPageIface callbacks. Each instance serves a single page of a single book.
 */
public class SinglePageFragment extends Fragment implements ShowBookGetPageIface {
    /**
     * Volley queue of the latest term, dictionary or translation lookup. Each new lookup stops the
     * previous queue and creates a fresh one here.
     */
    RequestQueue requestQueue;
    /**
     * Page number kept as a string. It is compared to event page numbers with equalsIgnoreCase and
     * parsed with Integer.valueOf when a highlight is built, so it must hold digits.
     */
    private String pageNumber;
    /**
     * bookID goes to the page text request and the paragraph lookup. rBookID keys favourites,
     * highlights and the in-book search, and both are passed to the presenter.
     */
    private String bookID;
    private String rBookID;
    private String bookName;
    /**
     * Word marked in the page text. String events replace it, and every page reload passes it
     * again so the marks survive highlight and note changes.
     */
    private String searchWord;
    /**
     * Screen size in pixels, read in onViewCreated. Height sets the popup offset (height / 15),
     * and width sizes the footnote dialog.
     */
    private int height, width;
    /**
     * True chooses the right-to-left layouts, Persian digits through UiUtils.NumberToFa and right
     * gravity. False chooses the left-to-right layouts and English digits.
     */
    private boolean rtl;
    /**
     * Created in onViewCreated. Every page load and reload goes through it.
     */
    @NotNull
    private ShowPagePresenter showPagePresenter;
    /**
     * Current look of the page. Its pageBackground string is compared to #505050 and #000000 to
     * pick the darker selection color #888888 instead of #c4c4c4.
     */
    private BookPageSetting bookPageSetting;
    /**
     * Popup for the current selection, built again on each ShowPopUp call. Its buttons and the
     * dismiss listener act on this field.
     */
    private PopupWindow selectionMenu;
    private SelectableTextView pageText;
    private ObservableScrollView pageTextScrollView;
    private View rootOfPage;
    private BookDatabase mBookDatabase;
    /**
     * Last touch point inside pageText. The touch listener writes it before the long-click and
     * click handlers read it to find the text offset.
     */
    private int mTouchX, mTouchY;
    /**
     * The four highlight colors. The button lists and changeColorState use them in the order
     * yellow, red, green, blue as indexes 0 to 3.
     */
    private String yellowColor = "#ffdc8e";
    private String redColor = "#fcb495";
    private String greenColor = "#c0e09b";
    private String blueColor = "#8ae1eb";
    /**
     * Scroll offset of pageTextScrollView, read when the popup opens and subtracted from the touch
     * Y so the menu is placed in screen terms.
     */
    private int scrollY = 0;
    /**
     * Selection-handle coordinates. ShowPopUp sets the now* fields to the smaller and the Last*
     * fields to the larger of the start and end handle values.
     */
    private int LastX = 0;
    private int LastY = 0;
    private int nowX = 0;
    private int nowY = 0;
    /**
     * False while a popup for a tapped highlight is open, so the same tap does not also post
     * ShowPageMenu. The popup's dismiss listener sets it back to true.
     */
    boolean showMenu = true;
    private TextViewEx pageNumberTextView;
    private TextViewEx bookNameTextView;
    /**
     * Set to true when a selection popup starts opening and to false when that popup is dismissed.
     */
    private boolean showingPopUp = false;

    /**
     * Reads the page arguments. With no bundle it returns and leaves every string field null. With
     * a bundle, page, book_id, r_book_id, book_name and searchword must all be present, because
     * Objects.requireNonNull throws on any missing key. Each value is trimmed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) return;
        pageNumber = Objects.requireNonNull(getArguments().getString("page")).trim();
        bookID = Objects.requireNonNull(getArguments().getString("book_id")).trim();
        rBookID = Objects.requireNonNull(getArguments().getString("r_book_id")).trim();
        bookName = Objects.requireNonNull(getArguments().getString("book_name")).trim();
        searchWord = Objects.requireNonNull(getArguments().getString("searchword")).trim();
        rtl = getArguments().getBoolean("rtl");
    }

    /**
     * Picks the right-to-left or left-to-right page layout. Both must hold the root, textView,
     * scroller, book_page_number and book_title ids that onViewCreated looks up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rtl)
            return inflater.inflate(R.layout.fragment_single_book_page, container, false);
        else
            return inflater.inflate(R.layout.fragment_single_book_page_ltr, container, false);

    }

    /**
     * Binds the views, applies the stored settings, wires the favourite toggle and starts loading
     * the page text, which arrives later in pageDataReceive.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        width = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        rootOfPage = view.findViewById(R.id.root);
        pageText = view.findViewById(R.id.textView);
        pageTextScrollView = view.findViewById(R.id.scroller);
        pageNumberTextView = view.findViewById(R.id.book_page_number);
        bookNameTextView = view.findViewById(R.id.book_title);

        mBookDatabase = BookDatabase.getInstance(getActivity());
        bookPageSetting = new BookPageSetting();
        // Stored sizes are offsets from 18. A font_size setting of 2 gives text size 20, and a
        // font_space of 4 gives 22 pixels of extra line spacing. Integer.valueOf throws if a
        // setting is not numeric.
        bookPageSetting.textSize = Integer.valueOf(mBookDatabase.GetSetting("font_size")) + 18;
        bookPageSetting.lineSpace = Integer.valueOf(mBookDatabase.GetSetting("font_space")) + 18;
        // The same back setting picks both the background and the text color, so the two change
        // together.
        bookPageSetting.pageBackground = getPageBackground(mBookDatabase.GetSetting("back"));
        bookPageSetting.textColor = getTextColor(mBookDatabase.GetSetting("back"));
        bookPageSetting.textTypeface = getTypeFace(getActivity(), mBookDatabase.GetSetting("font_name"));
        changeBookView(bookPageSetting);
        // Digits in the page number and the title are converted to Persian or English forms to
        // match the page direction.
        pageNumberTextView.setText(rtl ? UiUtils.NumberToFa(pageNumber) : UiUtils.NumberToEn(pageNumber));
        bookNameTextView.setText(rtl ? UiUtils.NumberToFa(bookName) : UiUtils.NumberToEn(bookName));
        // The page-number background marks a favourite page with the tabs_top drawable.
        boolean isFav = mBookDatabase.IsFev(rBookID, pageNumber);
        if (isFav)
            pageNumberTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_top));
        // The stored state, not the current drawable, decides between delete and add. The posted
        // Boolean reaches onMessageEvent(Boolean) of every started page, and that handler reads
        // the flag again and redraws.
        pageNumberTextView.setOnClickListener(v -> {
            boolean isFav1 = mBookDatabase.IsFev(rBookID, pageNumber);
            if (isFav1) {
                mBookDatabase.InsertPageFev(rBookID, pageNumber, "delete", 0);
                pageNumberTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
                EventBus.getDefault().post(false);
            } else {
                mBookDatabase.InsertPageFev(rBookID, pageNumber, "add", 0);
                pageNumberTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_top));
                EventBus.getDefault().post(true);
            }

        });
        // getting book page data
        showPagePresenter = new ShowPagePresenter(this, new ShowPageModel(Objects.requireNonNull(getActivity())));
        // Passes both ids, the page, the search word to mark and the direction. The presenter
        // answers through pageDataReceive.
        showPagePresenter.getPageText(rBookID, bookID, pageNumber, searchWord, rtl);

    }

    /**
     * Maps the back setting to a background hex color. Any value not listed gets #ffffff, the same
     * as white.
     */
    public static String getPageBackground(String back) {
        switch (back) {
            case "sepia":
                return "#E6DFC5";
            case "gray":
                return "#505050";
            case "black":
                return "#000000";
            case "white":
                return "#ffffff";
            default:
                return "#ffffff";
        }
    }

    /**
     * Maps the back setting to a text hex color for the chosen background. Any value not listed
     * gets #ffffff.
     */
    public static String getTextColor(String back) {
        switch (back) {
            case "sepia":
                return "#2e2418";
            case "gray":
                return "#c6c6c6";
            case "black":
                return "#b0b0b0";
            case "white":
                return "#000000";
            default:
                return "#ffffff";
        }
    }

    /**
     * Builds an asset path under font/ from the position of name in the fa_font string array, then
     * in the en_font array, matched without regard to case. For example, a name equal to the
     * second fa_font entry gives index 1 and the path font/mitra.ttf. A position past the listed
     * cases falls back to that array's first font.
     */
    public static Typeface getTypeFace(Context context, String name) {
        StringBuilder path = new StringBuilder("font/");
        String[] FaFont = context.getResources().getStringArray(R.array.fa_font);
        for (int i = 0; i < FaFont.length; i++) {
            if (FaFont[i].equalsIgnoreCase(name))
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
        String[] EnFont = context.getResources().getStringArray(R.array.en_font);
        for (int i = 0; i < EnFont.length; i++) {
            if (EnFont[i].equalsIgnoreCase(name))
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
        // nothing appended after "font/": fall back to the default font
        if (path.length() < 6)
            path.append("IRANSansMobile.ttf");

        return Typeface.createFromAsset(context.getAssets(), path.toString());
    }

    /**
     * @param spannable contain page text
     */
    @Override
    public void pageDataReceive(Spannable spannable) {
        // Runs on every page load and reload. It sets the selection color for the current
        // background, scrolls the text view to its top, puts in the new spannable and wires the
        // touch listeners again.
        pageText.setMovementMethod(new ScrollingMovementMethod());
        if (bookPageSetting.pageBackground.equalsIgnoreCase("#505050") ||
                bookPageSetting.pageBackground.equalsIgnoreCase("#000000"))
            pageText.setDefaultSelectionColor(Color.parseColor("#888888"));
        else
            pageText.setDefaultSelectionColor(Color.parseColor("#c4c4c4"));
        pageText.scrollTo(0, 0);
        pageText.setText(spannable, TextView.BufferType.SPANNABLE);
        // The listeners are installed after setText so they act on the new text. Each setOn call
        // replaces the listener installed by the previous load.
        setPageTextCourser();
    }

    @Override
    public void onTranslateReceive(ArrayList<EstelahItem> translates) {
        // Sends translation results to the hosting ShowBookActivity. Under any other host they are
        // dropped.
        if (getActivity() instanceof ShowBookActivity) {
            ((ShowBookActivity) getActivity()).showTranslateResult(translates);
        }
    }

    @Override
    public void hideCursor() {
        // Does nothing until onViewCreated has bound pageText.
        if (pageText != null)
            pageText.hideCursor();
    }

    /**
     * Sets up long-press word selection, tap handling and selection-handle callbacks on pageText.
     * The touch listener records the coordinates that both the long-click and the click handlers
     * turn into a text offset.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setPageTextCourser() {
        height = Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getHeight();
        mBookDatabase = BookDatabase.getInstance(getActivity());
        pageText.setRtl(rtl);
        pageText.setMovementMethod(new ScrollingMovementMethod());
        // This second call replaces the scrolling method, leaving LinkMovementMethod active so the
        // ClickableSpans in the page text respond to taps.
        pageText.setMovementMethod(LinkMovementMethod.getInstance());
        // If the selection handles are already showing, it returns false and leaves the press to
        // default handling. Otherwise it closes an open result list and starts a fresh, unsaved
        // selection over the word under the last touch.
        pageText.setOnLongClickListener(v -> {
            if (pageText == null)
                return false;

            if (pageText.getSelectionController().isShowing())
                return false;

            if (getActivity() instanceof ShowBookActivity && ((ShowBookActivity) getActivity()).resultListShown()) {
                ((ShowBookActivity) getActivity()).hideResultList();
            }


            // A new selection starts unsaved, so closing its menu without picking a color stores
            // nothing.
            pageText.getCursorSelection().setSaved(false);
            if (bookPageSetting.pageBackground.equalsIgnoreCase("#505050") ||
                    bookPageSetting.pageBackground.equalsIgnoreCase("#000000"))
                pageText.setDefaultSelectionColor(Color.parseColor("#888888"));
            else
                pageText.setDefaultSelectionColor(Color.parseColor("#c4c4c4"));
            pageText.hideCursor();
            int start = pageText.getPreciseOffset(mTouchX, mTouchY);
            // select the word under the touch point
            String txt = pageText.getText().toString();
            // Finds the word bounds. start1 is one past the last space before the touch offset, or
            // 0 when there is none. Example with the text "ab cd ef" and offset 4: "ab c" has its
            // last space at 2, so start1 is 3. "cd ef" has its first space at 2, so end is 5 and
            // "cd" is selected.
            int start1 = txt.substring(0, start).lastIndexOf(" ") + 1;
            if (start1 > -1) {
                // indexOf counts from start1, so start1 is added back to get an offset in the
                // whole text.
                int end = txt.substring(start1).indexOf(" ") + start1;
                if (end >= pageText.getText().length())
                    end = pageText.getText().length() - 1;
                // The page's last word has no space after it: the selection ends at the text's end.
                if (end < start1)
                    end = txt.length();
                pageText.showSelectionControls(start1, end);
            }
            return true;
        });
        // Records the touch point and returns false, so the event still goes on to click and
        // long-click handling.
        pageText.setOnTouchListener((v, event) -> {
            mTouchX = (int) event.getX();
            mTouchY = (int) event.getY();
            return false;
        });
        // on single click
        pageText.setOnClickListener(v -> {
            // hide cursor
            pageText.hideCursor();
            //if item clicked find position of clicked item of text
            int start = pageText.getPreciseOffset(mTouchX, mTouchY);
            if (getActivity() instanceof ShowBookActivity) {
                // if result list shown, hide it if not show popup menu
                if (((ShowBookActivity) getActivity()).resultListShown()) {
                    ((ShowBookActivity) getActivity()).hideResultList();
                } else {
                    // The tap opens the page menu only when it lands outside the two-character
                    // margin around every clickable span (see hasClickableItem) and no highlight
                    // popup is pending.
                    if ((!hasClickableItem(start)) && showMenu)
                        EventBus.getDefault().post(new ShowPageMenu(true));
                }
            }
        });

        // on EditorAction
        pageText.setOnEditorActionListener((v, actionId, event) -> false);
        // Both showing the selection handles and finishing a handle drag open the selection menu
        // at the last touch point.
        pageText.setOnCursorStateChangedListener(new SelectableTextView.OnCursorStateChangedListener() {
            @Override
            public void onHideCursors(View view) {
            }

            @Override
            public void onShowCursors(View view) {
                ShowPopUp(true, null);
            }

            @Override
            public void onDragStarts(View view) {
            }

            // Stores the handle positions while they move. ShowPopUp works them out again from the
            // selection controller before it uses them.
            @Override
            public void onPositionChanged(View view, int x, int y, int pastX, int pastY) {
                LastX = pastX;
                LastY = pastY;
                nowY = y;
                nowX = x;
            }

            @Override
            public void onDragEnd(View view) {
                ShowPopUp(true, null);
            }
        });
    }

    /**
     * Subscribes only while the page is started, so events posted while it is stopped do not reach
     * it.
     */
    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        // The last lookup's request queue ends with the page.
        if (requestQueue != null)
            requestQueue.stop();
        super.onDestroy();
    }

    /**
     * Any Boolean on the bus, including the one this page posts after a favourite toggle, makes it
     * hide its handles and read its own favourite flag again to redraw the page-number background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Boolean aBoolean) {
        hideCursor();
        boolean isFav = mBookDatabase.IsFev(rBookID, pageNumber);
        if (isFav)
            pageNumberTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.tabs_top));
        else
            pageNumberTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideCurser hideCurser) {
        // Lets other components close this page's selection handles through a HideCurser event.
        hideCursor();

    }

    /**
     * Every String posted on the bus lands here as a new search word. An empty string clears the
     * search marks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String search) {
        hideCursor();
        searchWord = search;
        // The word is stored before the reload, so later reloads after highlight or note changes
        // keep marking it.
        showPagePresenter.getPageText(rBookID, bookID, pageNumber, search, rtl);
    }

    /**
     * Highlight taps are broadcast to every page. Only the page with the matching number opens the
     * popup, and showMenu turns false so the same tap does not open the page menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HighlightItem item) {
        if (pageNumber.equalsIgnoreCase(item.PageNumber + "")) {
            ShowPopUp(false, item);
            showMenu = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FootNote item) {
        // only handle footnotes of this page
        if (pageNumber.equalsIgnoreCase(item.getPageNumber() + ""))
            showFootNote(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BookPageSetting event) {
        // Ignores settings that arrive before the view exists. Otherwise it keeps them so later
        // selection-color checks and footnote dialogs use the new colors.
        if (pageText != null) {
            bookPageSetting = event;
            changeBookView(event);
        }
    }

    /**
     * Applies one settings object. A null or empty color, a zero size or a null typeface leaves
     * that property as it is, so a partial object changes only what it carries. The selection
     * color is first reset to #c4c4c4, then darkened to #888888 for the gray or black background.
     */
    private void changeBookView(BookPageSetting event) {
        // reset text selection color
        pageText.setDefaultSelectionColor(Color.parseColor("#c4c4c4"));

        // change text color
        if (event.textColor != null && event.textColor.length() > 0) {
            pageText.setTextColor(Color.parseColor(event.textColor));
            bookNameTextView.setTextColor(Color.parseColor(event.textColor));
            pageNumberTextView.setTextColor(Color.parseColor(event.textColor));
        }

        // change background color
        if (event.pageBackground != null && event.pageBackground.length() > 0) {
            rootOfPage.setBackgroundColor(Color.parseColor(event.pageBackground));
            if (event.pageBackground.equalsIgnoreCase("#505050") ||
                    bookPageSetting.pageBackground.equalsIgnoreCase("#000000"))
                pageText.setDefaultSelectionColor(Color.parseColor("#888888"));
        }

        // change text size
        if (event.textSize != 0)
            pageText.setTextSize(event.textSize);

        // change line Space
        if (event.lineSpace != 0)
            pageText.setLineSpacing(event.lineSpace, 1.7f);

        // change typeFace
        if (event.textTypeface != null) {
            pageText.setTypeface(event.textTypeface);
            bookNameTextView.setTypeface(event.textTypeface);
            pageNumberTextView.setTypeface(event.textTypeface);
        }
    }

    /**
     * show popup menu when selecting words
     *
     * @param firstShow for determine popup window positon
     */

    @SuppressLint("WrongConstant")
    private void ShowPopUp(boolean firstShow, HighlightItem highliteItem) {
        // Has two kinds of caller. The selection-handle callbacks pass firstShow true and no item,
        // and HighlightItem events pass firstShow false and the tapped item. A highlight that
        // already has a note skips the menu and opens the note dialog instead.
        showingPopUp = true;
        if (pageText == null)
            return;
        // if selected item has note show only note dialog
        if (highliteItem != null && highliteItem.Note.length() > 0) {
            ShowAddNoteDialog(highliteItem);
            return;
        }

        // show popup menu
        scrollY = pageTextScrollView.getScrollY();
        // Normalises the handle coordinates so now* is the top-left and Last* the bottom-right,
        // whichever handle was dragged. A zero coordinate is treated as unset and replaced by the
        // other handle's value.
        nowX = Math.min(pageText.getSelectionController().getStartPosX(), pageText.getSelectionController().getEndPosX());
        nowY = Math.min(pageText.getSelectionController().getStartPosY(), pageText.getSelectionController().getEndPosY());
        LastX = Math.max(pageText.getSelectionController().getEndPosX(), pageText.getSelectionController().getStartPosX());
        LastY = Math.max(pageText.getSelectionController().getEndPosY(), pageText.getSelectionController().getStartPosY());
        if (nowX == 0) nowX = LastX;
        if (nowY == 0) nowY = LastY;
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View views = inflater.inflate(R.layout.popup_selection_menu, null, false);
        // The window is focusable and outside-touchable, so a tap outside closes it and runs the
        // dismiss listener that stores a saved selection.
        selectionMenu = new PopupWindow(views, 0, 0, true);
        selectionMenu.setWidth(UiUtils.dpToPx(getActivity(), 300));
        selectionMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        selectionMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        selectionMenu.setFocusable(true);
        selectionMenu.setOutsideTouchable(true);
        final EditTextEx noteText = views.findViewById(R.id.note_edit);
        final ImageViewEx red = views.findViewById(R.id.h_red);
        final ImageViewEx yellow = views.findViewById(R.id.h_yellow);
        final ImageViewEx green = views.findViewById(R.id.h_green);
        final ImageViewEx blue = views.findViewById(R.id.h_blue);
        final ImageViewEx close = views.findViewById(R.id.h_close);
        // For a new selection, typing a note presses the blue button. That colors the selection
        // and marks it saved, so the dismiss listener writes the typed note with it.
        noteText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (highliteItem == null || highliteItem.HighliteColor == null || highliteItem.HighliteColor.length() < 0)
                    blue.performClick();
            }
        });
        // adjusting menu position on screen
        if (!firstShow)
            mTouchY = (Math.min(LastY, nowY) <= 64) ? mTouchY : Math.min(LastY, nowY);

        // Worked example for a first show on a 1920-pixel-high screen at density 3: touch Y 600
        // and scroll 0 give 600 - 0 - 128 = 472, and taking away 48 dp (144 px) leaves 328.
        int posY = firstShow ? mTouchY - scrollY - height / 15 : (nowY + LastY) / 2 - height / 15;
        posY -= UiUtils.dpToPx(getActivity(), 48);
        // When the result reaches the top edge, the menu is placed 142 dp below the touch point
        // instead.
        if (posY <= 5)
            posY = UiUtils.dpToPx(getActivity(), 142) + mTouchY;
        // A new selection shows the menu at the touch X, a tapped highlight shows it 84 dp above
        // the touch, and any other case shows it at the left handle's X.
        if (firstShow) {
            selectionMenu.showAtLocation(pageText, Gravity.NO_GRAVITY, mTouchX, posY);
        } else if (highliteItem != null) {
            int Y = mTouchY - scrollY - UiUtils.dpToPx(getActivity(), 84);
            selectionMenu.showAtLocation(pageText, Gravity.NO_GRAVITY, mTouchX, Y);
        } else {
            selectionMenu.showAtLocation(pageText, Gravity.NO_GRAVITY, nowX, posY);
        }
        // on dismiss, save a saved selection as a new highlight item
        selectionMenu.setOnDismissListener(() -> {
            showingPopUp = false;
            showMenu = true;
            HighlightItem hItem = null;
            // Only a selection marked saved by a color click (or by typing a note) becomes a new
            // highlight. The offsets are clamped to the text and ordered, because the start handle
            // may sit after the end.
            if (pageText.getCursorSelection().getSave() && highliteItem == null) {

                int noteStart = pageText.getCursorSelection().getStart();
                int noteEnd = pageText.getCursorSelection().getEnd();
                if (noteStart < 0) noteStart = 0;
                if (noteEnd > pageText.getText().toString().length())
                    noteEnd = pageText.getText().toString().length();

                hItem = new HighlightItem();
                hItem.Text = pageText.getText().toString().substring(Math.min(noteStart, noteEnd), Math.max(noteStart, noteEnd));
                hItem.Lengh = Math.max(noteStart, noteEnd) - Math.min(noteStart, noteEnd);
                hItem.StartIndex = Math.min(noteStart, noteEnd);
                hItem.EndIndex = Math.max(noteStart, noteEnd);
                // Masking with 0xFFFFFF drops the alpha byte of the selection color and %06X
                // prints the rest. For example, 0xFFFFDC8E becomes #FFDC8E, which GetColorName
                // turns into the stored color name.
                hItem.HighliteColor = mBookDatabase.GetColorName(String.format("#%06X", (0xFFFFFF & pageText.GetColor())));
                hItem.Note = noteText.getText().toString();
                hItem.PageNumber = Integer.valueOf(pageNumber);
                hItem.bookID = rBookID + "";
                EventBus.getDefault().post(new DownHList());

            } else if (highliteItem != null) {
                hItem = highliteItem;
            }

            // New and tapped highlights alike are written and the page reloaded, so the new spans
            // and notes show.
            if (hItem != null) {
                mBookDatabase.InserHighlite(hItem);
                showPagePresenter.getPageText(rBookID, bookID, pageNumber, searchWord, rtl);
            }

        });
        // on text menu color item click
        ArrayList<ImageViewEx> colors = new ArrayList<>();
        colors.add(yellow);
        colors.add(red);
        colors.add(green);
        colors.add(blue);
        ArrayList<String> btnColors = new ArrayList<>();
        btnColors.add(yellowColor);
        btnColors.add(redColor);
        btnColors.add(greenColor);
        btnColors.add(blueColor);
        // selected if selected item is has highlight color
        if (highliteItem != null) {
            int color;
            // Preselects the tapped highlight's color. Any database color that matches none of the
            // first three selects the blue button, index 3.
            if (mBookDatabase.GetColor(highliteItem.HighliteColor).equalsIgnoreCase(yellowColor)) color = 0;
            else if (mBookDatabase.GetColor(highliteItem.HighliteColor).equalsIgnoreCase(redColor)) color = 1;
            else if (mBookDatabase.GetColor(highliteItem.HighliteColor).equalsIgnoreCase(greenColor)) color = 2;
            else color = 3;
            changeColorState(colors, color);
        }
        // selecting color listener
        for (int i = 0; i < colors.size(); i++) {
            // finalI copies the loop index so each lambda keeps its own button and color.
            int finalI = i;
            ImageViewEx hColor = colors.get(finalI);
            hColor.setOnClickListener(v -> textMenuColorClick(views, highliteItem, colors, finalI, btnColors.get(finalI), close));
        }
        // Close menu button
        if (highliteItem != null)
            close.setVisibility(View.VISIBLE);

        // For a new selection it undoes the pick: the selection becomes unsaved, gets the default
        // color, its handles are hidden and both button rows go back to weight 1. For a tapped
        // highlight it marks the row deleted and not uploaded, then reloads the page.
        close.setOnClickListener(v -> {
            if (highliteItem == null) {
                pageText.getCursorSelection().setSaved(false);
                if (bookPageSetting.pageBackground.equalsIgnoreCase("#505050") ||
                        bookPageSetting.pageBackground.equalsIgnoreCase("#000000"))
                    pageText.setDefaultSelectionColor(Color.parseColor("#888888"));
                else
                    pageText.setDefaultSelectionColor(Color.parseColor("#c4c4c4"));
                pageText.hideCursor();
                selectionMenu.dismiss();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1);
                views.findViewById(R.id.up_l_2).setLayoutParams(params);
                views.findViewById(R.id.up_l_1).setLayoutParams(params);
            } else {
                highliteItem.Action = "delete";
                highliteItem.Uploaded = 0;
                mBookDatabase.UpdateHighlite(highliteItem);
                selectionMenu.dismiss();
                showPagePresenter.getPageText(rBookID, bookID, pageNumber, searchWord, rtl);
            }


        });
        ImageViewEx shareBtn = views.findViewById(R.id.popup_share);
        ImageViewEx copyBtn = views.findViewById(R.id.popup_copy);
        ImageViewEx noteBtn = views.findViewById(R.id.popup_note);
        ImageViewEx translateBtn = views.findViewById(R.id.translate);
        ImageViewEx searchBtn = views.findViewById(R.id.popup_search);
        String Text;
        // Text for translate and search is the highlight's stored text, or else the selection when
        // its bounds lie inside the page text, or else an empty string.
        int mStart = pageText.getCursorSelection().getStart();
        int mEnd = pageText.getCursorSelection().getEnd();
        if (highliteItem != null)
            Text = highliteItem.Text;
        else if (Math.min(mStart, mEnd) >= 0 && Math.max(mStart, mEnd) <= pageText.getText().toString().length())
            Text = pageText.getText().toString().substring(Math.min(mStart, mEnd), Math.max(mStart, mEnd));
        else Text = "";
        // Translation takes one word. A text that splits into two or more space-separated parts
        // disables the button; for example, "cd ef" gives two parts.
        if (Text.split(" ").length > 1) {
            translateBtn.setEnabled(false);
            translateBtn.setImageResource(R.drawable.ic_translate_disable);
        } else {
            translateBtn.setEnabled(true);
            translateBtn.setImageResource(R.drawable.ic_translate);
        }
        String ShareText = "";
        if (Math.min(mStart, mEnd) >= 0 && Math.max(mStart, mEnd) <= pageText.getText().toString().length())
            ShareText = pageText.getText().toString().substring(Math.min(mStart, mEnd), Math.max(mStart, mEnd));

        // Share is wired only when the current selection bounds give non-empty text. Otherwise the
        // button is tinted #aaaaaa and has no listener.
        if (ShareText.length() > 0) {
            shareBtn.setOnClickListener(v -> {
                int[] coords = new int[2];
                shareBtn.getLocationOnScreen(coords);
                showSharePopup(coords[0], coords[1] + UiUtils.dpToPx(getActivity(), 30));
            });
            shareBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#303030")));
        } else
            shareBtn.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#aaaaaa")));
        String finalText = Text;
        // Starts an exact-match translation, closes the menu and the handles, and shows a loading
        // snackbar until the reply arrives.
        translateBtn.setOnClickListener(v -> {
            getTranslate(finalText, "exact");
            selectionMenu.dismiss();
            pageText.hideCursor();
            ((ShowBookActivity) getActivity()).showSnackBar(getResources().getString(R.string.loading));
        });
        // Copies the selection, then one separator and the paragraph text for each numbered
        // colored span inside it. It then adds the notes of page highlights that pass the index
        // test below and reports through ParentActivity's snackbar.
        copyBtn.setOnClickListener(v -> {
            int mStart1 = pageText.getCursorSelection().getStart();
            int mEnd1 = pageText.getCursorSelection().getEnd();
            StringBuilder copyText = new StringBuilder();
            if (Math.min(mStart1, mEnd1) >= 0 && Math.max(mStart1, mEnd1) <= pageText.getText().toString().length())
                copyText = new StringBuilder(pageText.getText().toString().substring(Math.min(mStart1, mEnd1), Math.max(mStart1, mEnd1)));
            Spannable mSpannable = (Spannable) pageText.getText();
            ForegroundColorSpan[] mColorSpen = mSpannable.getSpans(Math.min(mStart1, mEnd1), Math.max(mStart1, mEnd1), ForegroundColorSpan.class);
            boolean titleAdded = false;
            for (ForegroundColorSpan mSpan : mColorSpen) {
                int Start = mSpannable.getSpanStart(mSpan);
                int End = mSpannable.getSpanEnd(mSpan);
                // A colored span counts only when it starts at or after the selection start and
                // ends before the end of the copied text. Its text, stripped of parentheses and
                // with digits in English form, must parse as an integer. For example, "(12)" gives
                // paragraph 12 for GetPavaragh.
                if ((Start - Math.min(mStart1, mEnd1)) >= 0 && (End - Math.min(mStart1, mEnd1)) < copyText.length()) {
                    String p = copyText.substring(Start - Math.min(mStart1, mEnd1), End - Math.min(mStart1, mEnd1)).trim().replaceAll("\\(", "").replaceAll("\\)", "");
                    p = UiUtils.NumberToEn(p);
                    try {
                        Integer.valueOf(p);
                        String title = mBookDatabase.GetPavaragh(bookID, pageNumber, Integer.valueOf(p));
                        if (!titleAdded) {
                            copyText.append("\n_____________");
                            titleAdded = true;
                        }
                        copyText.append("\n").append(title);
                    } catch (NumberFormatException e) {
                        /*NOP*/
                    }
                }
            }
            // All highlights stored for this page are read. Only those with a note are added to
            // the copied text.
            ArrayList<HighlightItem> mItems = mBookDatabase.GetPageHighlite(rBookID, pageNumber);
            if (mItems.size() > 0)
                copyText.append("\n_");

            for (HighlightItem hItem : mItems) {
                if (hItem.Note.length() > 0) {
                    if (hItem.EndIndex < Math.max(mStart1, mEnd1) ||
                            hItem.StartIndex > Math.min(mStart1, mEnd1)) {
                        String textHighlite = pageText.getText().toString().substring(hItem.StartIndex, hItem.EndIndex);
                        // A note quotes at most the first ten characters of its highlight,
                        // followed by " ...".
                        textHighlite = textHighlite.length() > 10 ? (textHighlite.substring(0, 10) + " ...") : textHighlite;
                        copyText.append("\n ").append(getResources().getString(R.string.note_on)).append(textHighlite).append("\n").append(hItem.Note);
                    }
                }
            }
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("copy_text", copyText.toString());
            Objects.requireNonNull(clipboard).setPrimaryClip(clip);
            if (getActivity() instanceof ParentActivity)
                ((ParentActivity) getActivity()).showSnackBar(getString(R.string.copy));
        });
        // Trims the selected text and opens the search-target popup 30 dp below the search button.
        searchBtn.setOnClickListener(v -> {
            int mStart12 = pageText.getCursorSelection().getStart();
            int mEnd12 = pageText.getCursorSelection().getEnd();
            String searchText = pageText.getText().toString().substring(Math.min(mStart12, mEnd12), Math.max(mStart12, mEnd12));
            searchText = searchText.trim();
            int[] coords = new int[2];
            searchBtn.getLocationOnScreen(coords);
            showSearchPopup(selectionMenu, searchText, coords[0], coords[1] + UiUtils.dpToPx(getActivity(), 30));
        });
        // Builds an unsaved highlight from the selection, with an empty note and the current
        // selection color, or reuses the tapped highlight. It then closes the menu and opens the
        // note dialog for that item.
        noteBtn.setOnClickListener(v -> {
            final HighlightItem highliteItem1;
            if (highliteItem == null) {
                highliteItem1 = new HighlightItem();
                int start = pageText.getCursorSelection().getStart();
                int end = pageText.getCursorSelection().getEnd();
                highliteItem1.Text = pageText.getText().toString().substring(Math.min(start, end), Math.max(start, end));
                highliteItem1.Lengh = Math.max(start, end) - Math.min(start, end);
                highliteItem1.StartIndex = Math.min(start, end);
                highliteItem1.EndIndex = Math.max(start, end);
                highliteItem1.HighliteColor = mBookDatabase.GetColorName(String.format("#%06X", (0xFFFFFF & pageText.GetColor())));
                highliteItem1.Note = "";
                highliteItem1.PageNumber = Integer.valueOf(pageNumber);
                highliteItem1.bookID = rBookID + "";
            } else
                highliteItem1 = highliteItem;

            selectionMenu.dismiss();
            ShowAddNoteDialog(highliteItem1);
        });
    }

    /**
     * show search popup menu on search button click
     *
     * @param mPopupWindow selection menu pop window
     * @param Text         text for searching
     * @param x            horizontel position
     * @param y            vertival position of menu to be shown
     */
    @SuppressLint("WrongConstant")
    public void showSearchPopup(final PopupWindow mPopupWindow, final String Text, float x, float y) {
        // Lists five targets: this book, the whole library, a web search, a term lookup and a
        // dictionary lookup. Picking one hides the handles and closes both this popup and the
        // selection menu passed in.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View views = inflater.inflate(R.layout.search_popup, null, false);
        final PopupWindow pw = new PopupWindow(views, 0, 0, true);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setElevation(pw.getElevation() + 4);
        // The entries' order fixes the switch cases below: index 0 is this book, up to index 4 for
        // the dictionary.
        String[] sub = new String[]{getString(R.string.search_book), getString(R.string.search_lib), getString(R.string.search_google), getString(R.string.search_islamic_doc), getString(R.string.search_vejeyab)};
        LinearLayout mLinearLayout = views.findViewById(R.id.root);
        for (int i = 0; i < sub.length; i++) {
            View v = inflater.inflate(R.layout.textview, null);
            final TextViewEx mText = (TextViewEx) v;
            mText.setText(sub[i]);
            mText.setTextSize(14);
            final int j = i;
            mText.setOnClickListener(v1 -> {
                hideCursor();
                switch (j) {
                    case 0: {
                        // The in-book search gets rBookID, while case 1 passes an empty book id to
                        // search the whole library. FLAG_ACTIVITY_CLEAR_TOP closes any activities
                        // above an existing SearchBookActivity in the task.
                        Intent one = new Intent(getActivity(), SearchBookActivity.class);
                        one.putExtra("bookID", rBookID);
                        one.putExtra("miz", false);
                        one.putExtra("word", Text);
                        one.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(one);
                        break;
                    }
                    case 1: {
                        Intent one = new Intent(getActivity(), SearchBookActivity.class);
                        one.putExtra("bookID", "");
                        one.putExtra("miz", false);
                        one.putExtra("word", Text);
                        one.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(one);
                        break;
                    }
                    case 2: {
                        // ACTION_WEB_SEARCH may have no handling app. The exception that
                        // startActivity then throws shows not_available.
                        try {
                            Intent one = new Intent(Intent.ACTION_WEB_SEARCH);
                            one.putExtra(SearchManager.QUERY, Text);
                            startActivity(one);

                        } catch (Exception e) {
                            if (getActivity() instanceof ParentActivity)
                                ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_available));
                        }
                        break;
                    }
                    case 3: {
                        // Cases 3 and 4 look up a single word only. Multi-word text gets
                        // not_available.
                        if (Text.split(" ").length > 1) {
                            if (getActivity() instanceof ParentActivity)
                                ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_available));
                        } else
                            GetDetailWebService(Text);
                        break;
                    }
                    case 4: {
                        if (Text.split(" ").length > 1) {
                            if (getActivity() instanceof ParentActivity)
                                ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_available));
                        } else
                            GetAllVajeyab(Text, "exact");
                        break;
                    }

                }
                mPopupWindow.dismiss();
                pw.dismiss();
            });

            mLinearLayout.addView(mText);
            // For multi-word text the two single-word lookups are greyed out and disabled, while
            // the other rows stay dark and enabled.
            if (Text.split(" ").length > 1 && j != 3 && j != 4) {
                mText.setTextColor(Color.parseColor("#222222"));
                mText.setEnabled(true);
            } else if (Text.split(" ").length > 1 && (j == 3 || j == 4)) {
                mText.setEnabled(false);
                mText.setTextColor(Color.parseColor("#999999"));
            }
            // A 2-pixel #dedede divider goes between rows but not after the last one.
            if (i + 1 < sub.length) {
                TextView line = new TextView(getActivity());
                LinearLayout.LayoutParams lineP = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                line.setLayoutParams(lineP);
                line.setPadding(0, 5, 0, 0);
                line.setBackgroundColor(Color.parseColor("#dedede"));
                mLinearLayout.addView(line);

            }
        }
        pw.showAtLocation(pageText, Gravity.NO_GRAVITY, (int) x, (int) y);
    }

    /**
     * change color selection of item
     *
     * @param parentView     parent view contain text menu
     * @param highliteItem   highlight item in text
     * @param colors         colors of color circle button
     * @param imageSelect    selected color
     * @param color          string of colo
     * @param clearMenuPopup close menu button
     */
    private void textMenuColorClick(View parentView, HighlightItem highliteItem, ArrayList<ImageViewEx> colors, int imageSelect, String color, ImageView clearMenuPopup) {
        // For a new selection the color is only applied on screen and the saved flag set, so the
        // menu's dismiss listener writes the highlight later. The button rows widen to weight 2 to
        // make room for the clear button. For a tapped highlight, the new color is written to the
        // database at once and the page reloaded.
        if (highliteItem == null) {
            pageText.setDefaultSelectionColor(Color.parseColor(color));
            pageText.getCursorSelection().Rebuild(Color.parseColor(color));
            pageText.getCursorSelection().setSaved(true);
            changeColorState(colors, imageSelect);
            clearMenuPopup.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 2);
            parentView.findViewById(R.id.up_l_2).setLayoutParams(params);
            parentView.findViewById(R.id.up_l_1).setLayoutParams(params);

        } else {
            highliteItem.HighliteColor = mBookDatabase.GetColorName(color);
            highliteItem.Uploaded = 0;
            mBookDatabase.UpdateHighlite(highliteItem);
            changeColorState(colors, imageSelect);
            showPagePresenter.getPageText(rBookID, bookID, pageNumber, searchWord, rtl);
        }
    }

    /**
     * show add note dialog
     *
     * @param item item to edit
     */
    private void ShowAddNoteDialog(HighlightItem item) {
        // Edits one highlight's note and color in a dialog three quarters of the screen wide. The
        // color buttons change only the item in memory. Save writes it with InserHighlite, Delete
        // marks it deleted, and both post DownHList. Any dismissal reloads the page.
        final Dialog d = new Dialog(Objects.requireNonNull(getActivity()));
        d.getWindow();
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(d.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (rtl)
            d.setContentView(R.layout.add_note_dialog);
        else
            d.setContentView(R.layout.add_note_dialog_ltr);
        final TextViewEx title = d.findViewById(R.id.note_title);
        final EditTextEx noteText = d.findViewById(R.id.note_edit);
        RelativeLayout top = d.findViewById(R.id.note_root);
        final LinearLayout dialogTop = d.findViewById(R.id.dialog_top);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int h = size.y;
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(width - width / 4, FrameLayout.LayoutParams.WRAP_CONTENT);
        top.setLayoutParams(mParams);
        title.setText(item.Text);
        noteText.setText(item.Note);
        noteText.setMaxHeight(h - (int) getResources().getDimension(R.dimen.actionbar_dimen) * 2);
        // An item with no text takes it from the page at its stored offsets and is written at
        // once, so the row exists even if the dialog closes without Save.
        if (title.getText().toString().length() < 1) {
            item.Text = pageText.getText().toString().substring(item.StartIndex, item.EndIndex);
            item.Uploaded = 0;
            mBookDatabase.InserHighlite(item);
            title.setText(item.Text);
        }
        TextView save = d.findViewById(R.id.note_save);
        TextView delete = d.findViewById(R.id.note_delete);
        save.setOnClickListener(v -> {
            item.Note = Objects.requireNonNull(noteText.getText()).toString();
            item.Uploaded = 0;
            mBookDatabase.InserHighlite(item);
            d.dismiss();
            EventBus.getDefault().post(new DownHList());
        });
        delete.setOnClickListener(v -> {
            item.Action = "delete";
            item.Uploaded = 0;
            mBookDatabase.UpdateHighlite(item);
            EventBus.getDefault().post(new DownHList());
            d.dismiss();
        });
        ImageViewEx red = d.findViewById(R.id.h_red);
        ImageViewEx yellow = d.findViewById(R.id.h_yellow);
        ImageViewEx green = d.findViewById(R.id.h_green);
        ImageViewEx blue = d.findViewById(R.id.h_blue);
        ArrayList<ImageViewEx> colors = new ArrayList<>();
        colors.add(yellow);
        colors.add(red);
        colors.add(green);
        colors.add(blue);
        // An empty color is set to "1" before the lookup. A color that matches none of the four is
        // shown as blue and set to "4".
        if (item.HighliteColor.length() == 0)
            item.HighliteColor = "1";
        int color;
        if ((Color.parseColor(mBookDatabase.GetColor(item.HighliteColor)) == Color.parseColor(yellowColor))) {
            color = 0;
            dialogTop.setBackgroundColor(Color.parseColor(yellowColor));
        } else if ((Color.parseColor(mBookDatabase.GetColor(item.HighliteColor)) == Color.parseColor(redColor))) {
            color = 1;
            dialogTop.setBackgroundColor(Color.parseColor(redColor));
        } else if ((Color.parseColor(mBookDatabase.GetColor(item.HighliteColor)) == Color.parseColor(greenColor))) {
            color = 2;
            dialogTop.setBackgroundColor(Color.parseColor(greenColor));
        } else {
            color = 3;
            dialogTop.setBackgroundColor(Color.parseColor(blueColor));
            item.HighliteColor = "4";
        }
        changeColorState(colors, color);
        yellow.setOnClickListener(v -> {
            item.HighliteColor = mBookDatabase.GetColorName(yellowColor);
            changeColorState(colors, 0);
            dialogTop.setBackgroundColor(Color.parseColor(yellowColor));

        });
        red.setOnClickListener(v -> {
            item.HighliteColor = "" + mBookDatabase.GetColorName(redColor);
            changeColorState(colors, 1);
            dialogTop.setBackgroundColor(Color.parseColor(redColor));

        });
        green.setOnClickListener(v -> {
            item.HighliteColor = "" + mBookDatabase.GetColorName(greenColor);
            changeColorState(colors, 2);
            dialogTop.setBackgroundColor(Color.parseColor(greenColor));

        });
        blue.setOnClickListener(v -> {
            item.HighliteColor = "" + mBookDatabase.GetColorName(blueColor);
            changeColorState(colors, 3);
            dialogTop.setBackgroundColor(Color.parseColor(blueColor));
        });
        d.setOnDismissListener(dialog -> showPagePresenter.getPageText(rBookID, bookID, pageNumber, searchWord, rtl));
        d.show();
        // Focus and the soft keyboard are requested 300 ms after show() rather than at once.
        new Handler().postDelayed(() -> {
            noteText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
        }, 300);
    }

    /**
     * change background color of image view
     *
     * @param colors all colors
     * @param select position of selected color
     */
    private void changeColorState(ArrayList<ImageViewEx> colors, int select) {
        // Clears all four backgrounds, then marks the selected index. An index outside 0 to 3
        // leaves all four clear. Indexes follow the list order yellow, red, green, blue.
        for (int i = 0; i < colors.size(); i++)
            colors.get(i).setBackgroundDrawable(null);
        switch (select) {
            case 0:
                colors.get(select).setBackgroundResource(R.drawable.yellow_d);
                break;
            case 1:
                colors.get(select).setBackgroundResource(R.drawable.red_d);
                break;
            case 2:
                colors.get(select).setBackgroundResource(R.drawable.green_b);
                break;
            case 3:
                colors.get(select).setBackgroundResource(R.drawable.blue_b);
                break;
        }
    }

    /**
     * show popup menu of share options
     *
     * @param x x position
     * @param y y position
     */
    @SuppressLint("WrongConstant")
    private void showSharePopup(float x, float y) {
        // Reuses the search popup layout for two choices: share as text or share as an image.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);
        View views = Objects.requireNonNull(inflater).inflate(R.layout.search_popup, null, false);
        final PopupWindow pw = new PopupWindow(views, 0, 0, true);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pw.setFocusable(true);
        pw.setOutsideTouchable(true);
        pw.setElevation(pw.getElevation() + 4);
        String[] sub = new String[]{getString(R.string.text_share), getString(R.string.text_share_image_theme)};
        LinearLayout mLinearLayout = views.findViewById(R.id.root);
        for (int i = 0; i < sub.length; i++) {
            View v = inflater.inflate(R.layout.textview, null);
            TextView mText = (TextView) v;
            mText.setTextSize(14);
            mText.setText(sub[i]);
            final int j = i;
            mText.setOnClickListener(v1 -> {
                switch (j) {
                    case 0: {
                        // The text share follows the copy steps: the selection, paragraph texts
                        // for numbered colored spans, and the notes of qualifying highlights. It
                        // then adds a footer with the book name, the page word and the page
                        // number, plus a closing link line, and sends it all to a chooser.
                        int mStart = pageText.getCursorSelection().getStart();
                        int mEnd = pageText.getCursorSelection().getEnd();
                        String ShareText = "";
                        if (Math.min(mStart, mEnd) >= 0 && Math.max(mStart, mEnd) <= pageText.getText().toString().length())
                            ShareText = pageText.getText().toString().substring(Math.min(mStart, mEnd), Math.max(mStart, mEnd));
                        Spannable mSpannable = (Spannable) pageText.getText();
                        ForegroundColorSpan[] mColorSpen = mSpannable.getSpans(Math.min(mStart, mEnd), Math.max(mStart, mEnd), ForegroundColorSpan.class);
                        boolean titleAdded = false;
                        for (ForegroundColorSpan mSpan : mColorSpen) {
                            int Start = mSpannable.getSpanStart(mSpan);
                            int End = mSpannable.getSpanEnd(mSpan);
                            if ((Start - Math.min(mStart, mEnd)) >= 0 && (End - Math.min(mStart, mEnd)) < ShareText.length()) {
                                String p = ShareText.substring(Start - Math.min(mStart, mEnd), End - Math.min(mStart, mEnd)).trim().replaceAll("\\(", "").replaceAll("\\)", "");
                                p = UiUtils.NumberToEn(p);
                                try {
                                    Integer.valueOf(p);
                                    String title = mBookDatabase.GetPavaragh(bookID, pageNumber, Integer.valueOf(p));
                                    if (!titleAdded) {
                                        ShareText += "\n_____________";
                                        titleAdded = true;
                                    }
                                    ShareText += "\n" + title;
                                } catch (NumberFormatException e) {
                                    /*NOP*/
                                }
                            }
                        }
                        ArrayList<HighlightItem> mItems = mBookDatabase.GetPageHighlite(rBookID, pageNumber);
                        if (mItems.size() > 0)
                            ShareText += "\n_";
                        for (HighlightItem item : mItems) {
                            // A note qualifies when its highlight starts or ends strictly inside
                            // the selection. For a selection from 10 to 30, a highlight from 15 to
                            // 40 qualifies by its start, while one from 0 to 30 does not.
                            if (item.Note.length() > 0 && ((item.StartIndex < Math.max(mStart, mEnd) && item.StartIndex > Math.min(mStart, mEnd)) ||
                                    (item.EndIndex < Math.max(mStart, mEnd) && item.EndIndex > Math.min(mStart, mEnd)))) {
                                String textHighlite = pageText.getText().toString().substring(item.StartIndex, item.EndIndex);
                                textHighlite = textHighlite.length() > 10 ? (textHighlite.substring(0, 10) + " ...") : textHighlite;
                                ShareText += "\n" + getResources().getString(R.string.note_on) + textHighlite + "\n" + item.Note;
                            }
                        }
                        String dataToShare = ShareText + "\n_\n" + bookName + "/" + getResources().getString(R.string.share_page_word) + "/ " + pageNumber;

                        dataToShare += "\n _\n \n https://publisher.example";
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, dataToShare);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_text)));
                        break;
                    }
                    case 1: {
                        // Image share passes false as the random flag.
                        shareImage(false);
                        break;
                    }
                }
                pw.dismiss();
            });

            mLinearLayout.addView(mText);
            if (i + 1 < sub.length) {
                TextView line = new TextView(getActivity());
                LinearLayout.LayoutParams lineP = new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
                line.setLayoutParams(lineP);
                line.setPadding(0, 5, 0, 0);
                line.setBackgroundColor(Color.parseColor("#dedede"));
                mLinearLayout.addView(line);

            }
        }
        pw.showAtLocation(pageText, Gravity.NO_GRAVITY, (int) x, (int) y);

    }

    /**
     * show footnote text of page number text
     *
     * @param footNote FootNote contain footnote in order
     */
    private void showFootNote(FootNote footNote) {
        // Shows the footnote text in a dialog nine tenths of the screen wide, with the page's
        // current background, text color and direction. Footnote data with no text shows nothing.
        final Dialog mDialog = new Dialog(Objects.requireNonNull(getActivity()));
        mDialog.getWindow();
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(mDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.more_detail_pavaragh);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(width * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout root = mDialog.findViewById(R.id.root);
        root.setLayoutParams(mParams);
        root.setBackgroundColor(Color.parseColor(bookPageSetting.pageBackground));
        TextViewEx mText = mDialog.findViewById(R.id.detail_text);
        ImageViewEx close = mDialog.findViewById(R.id.close_btn);
        if (footNote.getData().length() > 0)
            mText.setText(rtl ? UiUtils.NumberToFa(footNote.getData()) : UiUtils.NumberToEn(footNote.getData()));
        mText.setLineSpacing(1f, 1.5f);
        mText.setTextColor(Color.parseColor(bookPageSetting.textColor));
        if (rtl)
            mText.setGravity(Gravity.RIGHT);
        else
            mText.setGravity(Gravity.LEFT);
        close.setOnClickListener(v -> mDialog.dismiss());
        if (footNote.getData().length() > 0)
            mDialog.show();
    }

    /**
     * check whether a clickable span lies at the given text offset
     *
     * @param start position of text that selected fpr searching formatted text
     * @return <b>true</b> if click on <STRONG>clickable part of text</STRONG>, otherwise <b>false</b>
     */
    private boolean hasClickableItem(int start) {
        // Checks every ClickableSpan and also accepts offsets up to two characters outside a span,
        // so a tap just beside a short link still counts. Example: a span from 10 to 15 matches
        // offsets 8 to 17.
        Spannable mSpannable = (Spannable) pageText.getText();
        ClickableSpan[] mColorSpan = mSpannable.getSpans(0, mSpannable.length(), ClickableSpan.class);
        for (ClickableSpan mSpan : mColorSpan) {
            int Start = mSpannable.getSpanStart(mSpan);
            int end = mSpannable.getSpanEnd(mSpan);
            if (start >= Start - 2 && start <= end + 2)
                return true;
        }
        return false;
    }

    /**
     * Share image of selected text in theme
     *
     * @param random passed on to the image sharing task
     */
    private void shareImage(boolean random) {
        // Needs more than one non-space character in the selection, otherwise it shows the
        // unsuccess toast. The ShareImage task runs on the thread pool with the random flag, the
        // text, the host's book id and the page number.
        int mStart = pageText.getCursorSelection().getStart();
        int mEnd = pageText.getCursorSelection().getEnd();
        String ShareText = "";
        if (Math.min(mStart, mEnd) >= 0 && Math.max(mStart, mEnd) <= pageText.getText().toString().length())
            ShareText = pageText.getText().toString().substring(Math.min(mStart, mEnd), Math.max(mStart, mEnd));
        if (ShareText.trim().length() > 1) {
            ShareImage shareImage = new ShareImage(getActivity());
            shareImage.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, random, ShareText, ((ShowBookActivity) Objects.requireNonNull(getActivity())).getBookID(), pageNumber);
        } else {
            ((ParentActivity) getActivity()).showToast(getActivity().getString(R.string.unsuccess));
        }
    }

    public void GetDetailWebService(final String SearchWord) {
        // The term lookup entry point simply delegates to GetAllDetailWebService.
        GetAllDetailWebService(SearchWord);

    }

    public void GetAllDetailWebService(final String SearchWord) {
        // Requests page 1 of the term results for the URL-encoded word through
        // WebService.toServer. Every data entry must have description, domain, link and title
        // strings; a missing one throws JSONException and the whole reply reports not_found.
        // Non-empty results go to ShowBookActivity.setResultView.
        String url = "https://thesaurus-api.example/v1/terms?word=" + Uri.encode(SearchWord) + "&page=1";
        if (getActivity() instanceof ParentActivity)
            ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebService.toServer(url), s -> {
            try {
                ArrayList<EstelahItem> mArray = new ArrayList<>();
                JSONObject reply = new JSONObject(s);
                if (reply.has("data")) {
                    JSONArray objs = reply.getJSONArray("data");
                    for (int i = 0; i < objs.length(); i++) {
                        JSONObject mObj = objs.getJSONObject(i);
                        EstelahItem mEstelahItem = new EstelahItem();
                        mEstelahItem.Content = mObj.getString("description");
                        mEstelahItem.Domain = mObj.getString("domain");
                        mEstelahItem.Code = mObj.getString("link");
                        mEstelahItem.Title = mObj.getString("title");
                        mArray.add(mEstelahItem);
                    }
                }
                if (mArray.size() > 0) {
                    pageText.hideCursor();
                    EstelahListAdapter mAdapter = new EstelahListAdapter(getActivity(), mArray);
                    if (getActivity() instanceof ShowBookActivity) {
                        ((ShowBookActivity) getActivity()).setResultView(mAdapter);
                    }
                } else {
                    if (getActivity() instanceof ParentActivity) {
                        ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_found));
                    }
                }
            } catch (JSONException e) {
                if (getActivity() instanceof ParentActivity) {
                    ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_found));
                }
            }
        }, volleyError -> {
            if (getActivity() instanceof ParentActivity) {
                ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.server_error));

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Returns an empty map, so the request adds no form parameters of its own.
                Map<String, String> params = new Hashtable<>();
                return params;
            }
        };

        // Stops the previous lookup's queue before creating a new one, so requestQueue holds one
        // queue at a time.
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    public void GetAllVajeyab(String SearchWord, final String Method) {

        // Dictionary lookup. A reply counts only when response.code is 200 and data is present. A
        // result's title falls back to title_en, then to the not_found string. With num_found 0,
        // an exact search retries once as like; a like search with no results, another code or a
        // malformed reply reports server_error.
        String url = "http://api.vajehyab.com/v3/search?token=YOUR_VAJEHYAB_TOKEN&q=" + Uri.encode(SearchWord) + "&type=" + Method + "&filter=dehkhoda,moein,amid,motaradef";
        if (getActivity() instanceof ParentActivity)
            ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebService.toServer(url), s -> {
            try {
                ArrayList<EstelahItem> mArray = new ArrayList<>();
                JSONObject reply = new JSONObject(s);
                if (reply.has("response")) {
                    JSONObject obj = reply.getJSONObject("response");
                    if (obj.has("code") && obj.getInt("code") == 200 && reply.has("data")) {
                        JSONArray objData = reply.getJSONObject("data").getJSONArray("results");
                        Integer numFound = Integer.valueOf(reply.getJSONObject("data").getInt("num_found"));
                        if (numFound > 0) {
                            for (int i = 0; i < objData.length(); i++) {
                                JSONObject mObj = objData.getJSONObject(i);
                                EstelahItem mEstelahItem = new EstelahItem();
                                mEstelahItem.Content = mObj.getString("text");
                                mEstelahItem.Domain = mObj.getString("source");
                                mEstelahItem.Code = "";
                                mEstelahItem.Title = mObj.getString("title");
                                if (mEstelahItem.Title.trim().length() < 1)
                                    mEstelahItem.Title = mObj.getString("title_en");
                                if (mEstelahItem.Title.trim().length() < 1)
                                    mEstelahItem.Title = getString(R.string.not_found);
                                mArray.add(mEstelahItem);
                            }
                        } else if (Method.equalsIgnoreCase("exact")) {
                            // no exact match, retry with a looser search
                            GetAllVajeyab(SearchWord, "like");
                            // Returning here skips the error snackbar, and the retried like
                            // request reports its own outcome. The like method does not retry, so
                            // one lookup sends at most two requests.
                            return;
                        }

                    }
                }
                if (mArray.size() > 0) {
                    pageText.hideCursor();
                    EstelahListAdapter mAdapter = new EstelahListAdapter(getActivity(), mArray);
                    if (getActivity() instanceof ShowBookActivity) {
                        ((ShowBookActivity) getActivity()).setResultView(mAdapter);
                    }
                } else {
                    if (getActivity() instanceof ParentActivity)
                        ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.server_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (getActivity() instanceof ParentActivity)
                    ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.server_error));
            }
        }, volleyError -> {
            if (getActivity() instanceof ParentActivity)
                ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.server_error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                return params;
            }
        };
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    public void getTranslate(String SearchWord, final String Method) {
        // Follows the GetAllVajeyab flow with translation filters. Spaces become + before URL
        // encoding, empty results report not_found, and the exact-to-like retry passes the
        // original word again.
        String searchWord = SearchWord.replaceAll(" ", "+");
        String url = "http://api.vajehyab.com/v3/search?token=YOUR_VAJEHYAB_TOKEN&q=" + Uri.encode(searchWord) + "&type=" + Method + "&filter=fa2en,fa2ar,ar2fa,en2fa";
        if (getActivity() instanceof ParentActivity)
            ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.loading));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebService.toServer(url), s -> {
            try {
                ArrayList<EstelahItem> mArray = new ArrayList<>();
                JSONObject reply = new JSONObject(s);
                if (reply.has("response")) {
                    JSONObject obj = reply.getJSONObject("response");
                    if (obj.has("code") && obj.getInt("code") == 200 && reply.has("data")) {
                        JSONArray objData = reply.getJSONObject("data").getJSONArray("results");
                        Integer numFound = Integer.valueOf(reply.getJSONObject("data").getInt("num_found"));
                        if (numFound > 0) {
                            for (int i = 0; i < objData.length(); i++) {
                                JSONObject mObj = objData.getJSONObject(i);
                                EstelahItem mEstelahItem = new EstelahItem();
                                mEstelahItem.Content = mObj.getString("text");
                                mEstelahItem.Domain = mObj.getString("source");
                                mEstelahItem.Code = "";
                                mEstelahItem.Title = mObj.getString("title");
                                if (mEstelahItem.Title.trim().length() < 1)
                                    mEstelahItem.Title = mObj.getString("title_en");
                                if (mEstelahItem.Title.trim().length() < 1)
                                    mEstelahItem.Title = getString(R.string.not_found);
                                mArray.add(mEstelahItem);
                            }
                        } else if (Method.equalsIgnoreCase("exact")) {
                            // no exact match, retry with a looser search
                            getTranslate(SearchWord, "like");
                            return;
                        }

                    }
                }
                if (mArray.size() > 0) {
                    pageText.hideCursor();
                    EstelahListAdapter mAdapter = new EstelahListAdapter(getActivity(), mArray);
                    if (getActivity() instanceof ShowBookActivity) {
                        ((ShowBookActivity) getActivity()).setResultView(mAdapter);
                    }
                } else {
                    if (getActivity() instanceof ParentActivity)
                        ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_found));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (getActivity() instanceof ParentActivity)
                    ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.not_found));
            }
        }, volleyError -> {
            if (getActivity() instanceof ParentActivity)
                ((ParentActivity) getActivity()).showSnackBar(getActivity().getResources().getString(R.string.server_error));
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                return params;
            }
        };
        if (requestQueue != null)
            requestQueue.stop();
        requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }


}
