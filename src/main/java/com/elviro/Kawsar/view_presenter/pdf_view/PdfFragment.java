/*
 * Shows a PDF book with the MuPDF viewer inside a fragment and ties page movement to a local book
 * database. onCreateView reads the file path, ids and name from the arguments. onViewCreated then
 * opens the document, builds a ReaderView, a page slider and a page label, and restores the last
 * read page. The slider's value is the shared current page, counted from 1 in reading order, and
 * it drives page favorites and the stored last page. A toolbar menu loads book data on a
 * background executor and shows its popup through LiveData. OpenFehrest and closeFerhrest slide a
 * contents panel in and out, and the native document is released on back or in onDestroy.
 */
package com.elviro.Kawsar.view_presenter.pdf_view;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.artifex.mupdf.viewer.MuPDFCore;
import com.artifex.mupdf.viewer.PageAdapter;
import com.artifex.mupdf.viewer.ReaderView;
import com.artifex.mupdf.viewer.SearchTask;
import com.artifex.mupdf.viewer.SearchTaskResult;
import com.google.gson.Gson;
import com.elviro.Kawsar.ParentActivity;
import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.model.db.Database;
import com.elviro.Kawsar.model.view_model.BookInLib;
import com.elviro.Kawsar.model.view_model.FavBook;
import com.elviro.Kawsar.model.web_service.ResultModel;
import com.elviro.Kawsar.model.web_service.WebService;
import com.elviro.Kawsar.utils.Code;
import com.elviro.Kawsar.utils.DialogClass;
import com.elviro.Kawsar.utils.ShareUtil;
import com.elviro.Kawsar.utils.UiUtils;
import com.rey.material.widget.Slider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

public class PdfFragment extends Fragment {
    private static final String TAG = "PdfFragment";
    private Context mContext;
    private MuPDFCore core;
    private String mFilePath;
    /**
     * Replaced in onCreateView by the fragment arguments; the keys read are "filepath", "book_id",
     * "realID", "name" and, later, "lang".
     */
    Bundle args = new Bundle();
    /**
     * Top and bottom toolbars; both start GONE and are shown or hidden together by showHideMenu.
     */
    public FrameLayout mTop, mBottem;
    private ReaderView mDocView;
    SearchTask searchTask;
    /**
     * Holds the current page as a number from 1 in reading order, whatever the document direction;
     * the favorite, last-page and bug-report code all read the page from here.
     */
    public Slider mSeekBar;
    public TextViewEx page_az_page;
    ImageView fav;
    public ImageView inPageFav;
    public boolean openFromSearch = false;
    /**
     * False while a toolbar show or hide animation runs, and set back to true when the bottom
     * bar's animation ends.
     */
    public boolean AnimEnd = true;
    /**
     * book_id keys page favorites, the menu queries and the contents panel; realID keys the stored
     * last page and the document password.
     */
    String book_id;
    private String realID;
    private String bookName;
    LinearLayout mLinearLayout;
    /**
     * Tracks whether the contents panel is shown; closeFerhrest clears it as soon as the slide-out
     * starts.
     */
    boolean fehrestIsOpen = false;
    /**
     * Duration in milliseconds of the panel slide in both directions.
     */
    int animationTime = 750;
    /**
     * Created on first open and reused afterwards, so the panel view keeps its state between
     * openings.
     */
    FehrestBookView mFehrestBookView;

    ImageView search, searchExit, showMenu;
    EditText searchText;
    String bookLangCode;

    BookDatabase db;

    private RelativeLayout mainLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Requires arguments; with none, args is null and the next line throws.
        args = getArguments();
        mFilePath = args.getString("filepath");
        book_id = args.getString("book_id");
        realID = args.getString("realID");
        bookName = args.getString("name");

        db = BookDatabase.getInstance(getActivity());
        return inflater.inflate(R.layout.fragment_showpdf, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        search = view.findViewById(R.id.search);
        searchText = view.findViewById(R.id.search_et);
        searchText.setTypeface(UiUtils.getTypeface(getActivity()));
        searchExit = view.findViewById(R.id.search_exit);
        showMenu = view.findViewById(R.id.show_menu);
        mLinearLayout = view.findViewById(R.id.root);

        // Shows or hides the search field; showing it also asks for the keyboard, while hiding it
        // leaves the keyboard as it is.
        search.setOnClickListener(view1 -> {
            if (searchText.getVisibility() == View.VISIBLE) {
                searchText.setVisibility(View.INVISIBLE);
                searchExit.setVisibility(View.INVISIBLE);
            } else {
                searchText.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                searchExit.setVisibility(View.VISIBLE);
            }
        });
        searchExit.setOnClickListener(view1 -> {
            searchText.setVisibility(View.INVISIBLE);
            searchExit.setVisibility(View.INVISIBLE);
            // The keyboard is hidden 100 ms later, after the field has already been made
            // invisible.
            new Handler().postDelayed(() -> {
                View view2 = searchText;
                if (view2 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }
            }, 100);
        });
        // Only the keyboard's search action starts a search; other actions are returned
        // unconsumed.
        searchText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });

        mainLayout = view.findViewById(R.id.center);
        // openFile also rewrites mFilePath to the bare file name.
        core = openFile(mFilePath);

        // Each hit is stored in SearchTaskResult, which search() reads back to continue from the
        // last hit; the reader then jumps to the hit's page index and rebuilds its child views.
        searchTask = new SearchTask(getActivity(), core) {
            @Override
            protected void onTextFound(SearchTaskResult result) {
                SearchTaskResult.set(result);
                mDocView.setDisplayedViewIndex(result.pageNumber);
                mDocView.resetupChildren();
            }
        };

        mSeekBar = view.findViewById(R.id.seek1);

        mTop = view.findViewById(R.id.top);
            mBottem = view.findViewById(R.id.bottom);
        mTop.setVisibility(View.GONE);

        mBottem.setVisibility(View.GONE);

        // The bottom bar's direction follows the app language, not the document's direction.
        if (UiUtils.isRTLLang(getActivity())){
            mBottem.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else {
            mBottem.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        page_az_page = view.findViewById(R.id.page_as_page);

        fav = view.findViewById(R.id.fav);

        ImageView list = view.findViewById(R.id.list);
        list.setOnClickListener(v -> OpenFehrest());

        ImageView back = view.findViewById(R.id.back);
        // Frees the native document and nulls it before finishing, so onDestroy does not free it a
        // second time.
        back.setOnClickListener(v -> {
            if (core != null)
                core.onDestroy();
            core = null;
            getActivity().finish();
        });

        // A document with zero pages is released here, so the check below sees null and leaves
        // with a message.
        if (core != null && core.countPages() == 0) {
            core.onDestroy();
            core = null;
        }

        if (core == null || core.countPages() == 0 || core.countPages() == -1) {
            Toast.makeText(getActivity(), getResources().getString(R.string.pdf_not_open), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }

        // Everything below needs an opened document with at least one page; setMenu still runs
        // either way.
        if (core != null && core.countPages() > 0) {

            // Marker drawn over the page when the current page is a favorite; it is added to
            // mainLayout further down.
            inPageFav = new ImageView(getActivity());

            // The slider range is 1..countPages, for example 1..10 for a ten-page book.
            mSeekBar.setValueRange(1, core.countPages(), false);
            mDocView = new ReaderView(getActivity()) {


                @Override
                public void onMoveToChild(int i) {

                    if (core == null)
                        return;
                    if (core.GetRTL()) {
                        mSeekBar.setValue(core.countPages() - i, true);
                    } else
                        mSeekBar.setValue(i + 1, true);
                    // The label shows the total first and then the current page, for example
                    // "10/3", with its digits converted by UiUtils.
                    String s = core.countPages() + "/" + mSeekBar.getValue();
                    page_az_page.setText(UiUtils.convertNumbers(getActivity() ,s));

                    inPageFav.setImageResource(R.drawable.tabs_top);
                    // Marker visibility is refreshed from the database on every page change.
                    boolean add = db.IsFev(book_id, "" + mSeekBar.getValue());
                    if (add) {
                        inPageFav.setVisibility(View.VISIBLE);
                    } else {
                        inPageFav.setVisibility(View.GONE);
                    }
                    super.onMoveToChild(i);
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    showHideMenu();
                    return false;
                }
            };
            // Runs on every slider change, whether it comes from the user or from onMoveToChild,
            // and saves the new page as the last read page each time.
            mSeekBar.setOnPositionChangeListener((slider, fromUser, oldPos, newPos, oldValue, newValue) -> {
                String s = core.countPages() + "/" + mSeekBar.getValue();
                page_az_page.setText(UiUtils.convertNumbers(getActivity(), s));

                // The favorite button shows a minus when the new page is already a favorite, and a
                // plus otherwise.
                boolean add = db.IsFev(book_id, "" + newValue);
                if (add) {
                    fav.setImageResource(R.drawable.fev_mines);
                } else {
                    fav.setImageResource(R.drawable.fev_plus);
                }
                db.UpdateLastPage(""+  mSeekBar.getValue(), realID, book_id);
            });

            fav.setOnClickListener(view1 -> {
                // Flips the current page's favorite row through InsertPageFev with "add" or
                // "delete", then swaps the icon to match.
                if (db.IsFev(book_id, "" + mSeekBar.getValue())) {
                    db.InsertPageFev(book_id, "" + mSeekBar.getValue(), "delete", 0);
                    fav.setImageResource(R.drawable.fev_plus);

                } else {
                    db.InsertPageFev(book_id, "" + mSeekBar.getValue(), "add", 0);

                    fav.setImageResource(R.drawable.fev_mines);
                }

                Animation slide_down = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_down);
                Animation slide_up = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.slide_up);

                // Plays the marker down and then up, with slide_up starting from slide_down's end;
                // its final visibility is read from the database after slide_up, not taken from
                // the branch above.
                inPageFav.startAnimation(slide_down);
                inPageFav.setVisibility(View.VISIBLE);
                slide_down.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        inPageFav.startAnimation(slide_up);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                slide_up.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (db.IsFev(book_id, "" + mSeekBar.getValue())) {
                            inPageFav.setVisibility(View.VISIBLE);
                            inPageFav.setImageResource(R.drawable.tabs_top);
                        } else {
                            inPageFav.setVisibility(View.GONE);
                            inPageFav.setImageResource(R.drawable.tabs_top);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            });

            PageAdapter pagerAdapter = new PageAdapter(mContext, core);

            // RTL is set on the core before the adapter is attached and before the start page is
            // computed from it.
            core.SetRTL(args.getBoolean("lang", false));

            mDocView.setAdapter(pagerAdapter);
            mainLayout.addView(mDocView);

            // A missing, "null" or empty stored page falls back to "1".
            String lastPage = db.GetLastRead(realID);
            if (lastPage == null || lastPage.equalsIgnoreCase("null"))
                lastPage = "1";
            if (lastPage.length() < 1)
                lastPage = "1";

            // Worked example: a 10-page RTL book with stored page "3" opens at index 10 - 3 = 7.
            if (core.GetRTL()) {
                if (lastPage.length() > 0) {
                    mDocView.setDisplayedViewIndex(core.countPages() - Integer.valueOf(Integer.valueOf(lastPage) > 0 ? lastPage : "1"));
                } else {
                    mDocView.setDisplayedViewIndex(core.countPages() - 1);
                }
            } else {
                if (lastPage.length() > 0) {
                    // In LTR, stored page "3" opens at index 2.
                    mDocView.setDisplayedViewIndex(Integer.valueOf(Integer.valueOf(lastPage) > 0 ? (Integer.valueOf(lastPage) - 1) + "" : "1"));

                } else {
                    mDocView.setDisplayedViewIndex(0);
                }
            }

            // Sets the marker and the favorite button for the start page.
            inPageFav.setImageResource(R.drawable.tabs_top);
            boolean add = db.IsFev(book_id, "" + mSeekBar.getValue());
            if (add) {
                inPageFav.setVisibility(View.VISIBLE);
                inPageFav.setImageResource(R.drawable.tabs_top);
                fav.setImageResource(R.drawable.fev_mines);
            } else {
                inPageFav.setVisibility(View.GONE);
                fav.setImageResource(R.drawable.fev_plus);
            }
            // The marker sits at the left of mainLayout with a 10 pixel margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.leftMargin =  10;
            inPageFav.setLayoutParams(params);

                mainLayout.addView(inPageFav);


            // When the finger lifts, the reader jumps to the slider's page after 100 ms: RTL maps
            // page p to index countPages - p and LTR maps it to p - 1. Returning false lets the
            // slider still handle the touch.
            mSeekBar.setOnTouchListener((view1, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        if (core.GetRTL()) {
                            mDocView.setDisplayedViewIndex(core.countPages() - mSeekBar.getValue());
                        } else {
                            mDocView.setDisplayedViewIndex(mSeekBar.getValue() - 1);
                        }
                    }, 100);

                }
                return false;
            });

        }

        // Wired even when the document failed to open.
        setMenu();
    }

    /**
     * Reopens the stored last page and then closes the contents panel. In RTL the index is
     * countPages - page. In LTR the index is page - 1.
     */
    public void goToPage() {
        String lastPage = db.GetLastRead(realID);
        if (lastPage == null || lastPage.equalsIgnoreCase("null"))
            lastPage = "1";
        if (lastPage.length() < 1)
            lastPage = "1";

        if (core.GetRTL()) {
            if (lastPage.length() > 0) {
                mDocView.setDisplayedViewIndex(core.countPages() - Integer.valueOf(Integer.valueOf(lastPage) > 0 ? lastPage : "1"));
            } else {
                mDocView.setDisplayedViewIndex(core.countPages() - 1);
            }
        } else {
            if (lastPage.length() > 0) {
                mDocView.setDisplayedViewIndex(Integer.valueOf(Integer.valueOf(lastPage) > 0 ? lastPage : "1") - 1);

            } else {
                mDocView.setDisplayedViewIndex(0);
            }
        }
        closeFerhrest();
    }

    public void showHideMenu() {
        // When hiding, the bars are made GONE only once the bottom bar's animation ends, so the
        // slide-out stays visible while it plays.
        if (mTop.getVisibility() == View.VISIBLE) {
            Animation T2B = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_up_top);
            Animation B2T = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_down_bottom);
            B2T.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTop.setVisibility(View.GONE);
                    mBottem.setVisibility(View.GONE);
                    AnimEnd = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mTop.startAnimation(T2B);
            mBottem.startAnimation(B2T);
            AnimEnd = false;

        } else {
            // When showing, the bars become visible before the animations start, so the slide-in
            // is drawn.
            mTop.setVisibility(View.VISIBLE);
            mBottem.setVisibility(View.VISIBLE);
            Animation T2B = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_down_top);
            mTop.startAnimation(T2B);
            Animation B2T = AnimationUtils.loadAnimation(getActivity(),
                    R.anim.slide_up_bottom);
            mBottem.startAnimation(B2T);
            AnimEnd = false;
            B2T.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    AnimEnd = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

        }
    }


    private void search() {
        // The search starts from the shown page index and the last hit's page, or -1 when there is
        // none; 1 is passed as the direction.
        int displayPage = mDocView.getDisplayedViewIndex();
        SearchTaskResult r = SearchTaskResult.get();
        int searchPage = r != null ? r.pageNumber : -1;
        searchTask.go(searchText.getText().toString(), 1, displayPage, searchPage);

        // The keyboard is hidden after 100 ms, the same delay the exit button uses.
        new Handler().postDelayed(() -> {
            View view2 = searchText;
            if (view2 != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view2.getWindowToken(), 0);
            }
        }, 100);
    }

    public void setMenu() {
        showMenu.setOnClickListener(view -> {
            // Each tap creates a new single-thread executor, and closing the popup shuts it down.
            ExecutorService service = Executors.newSingleThreadExecutor();
            ListPopupWindow popup = new ListPopupWindow(getActivity());
            popup.setAnchorView(showMenu);
            popup.setDropDownGravity(Gravity.RIGHT);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setWidth(450);
            popup.setOnDismissListener(() -> service.shutdown());

            // The background task posts to this LiveData once the popup is filled; the observer
            // then calls show on the main thread, tied to the activity's lifecycle.
            LiveData liveData = new MutableLiveData();

            service.submit(() -> {
                // Book info and the book-level favorite flag are read on the executor thread;
                // isFav 0 means the book is not a favorite and selects the add label.
                BookInLib bookInLib = Database.getInstance(getActivity()).DaoAccess().getBookInfo(book_id).convertToLibBook();


                int isFav = Database.getInstance(getActivity()).DaoAccess().isBookInFav(book_id);
                String[] products = {getString(R.string.book_menu_about), getString(R.string.book_menu_share)
                        , isFav == 0 ? getString(R.string.book_menu_add_fav) : getString(R.string.book_menu_remove_fav)
                        , getString(R.string.book_menu_bug_report)};

                popup.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.menu_item, products));
                popup.setOnItemClickListener((adapterView, view1, i, l) -> {
                    // Item positions follow the products array: 0 about, 1 share, 2 add or remove
                    // favorite, 3 bug report.
                    switch (i) {
                        case 0:
                            if (getActivity() instanceof ParentActivity) {
                                Log.e("devlog", " pdf fragment");
                                ((ParentActivity) getActivity()).getBookDetail(book_id, null);
                            }
                            break;
                        case 1:
                            ShareUtil.ShareBookImage(getActivity(), false, bookInLib);
                            break;
                        case 2:
                            if (isFav == 0) {
                                FavBook favBook = new FavBook();
                                favBook.setID(book_id);
                                favBook.setBookDetail(new Gson().toJson(bookInLib));
                                favBook.setStatus(1);

                                // Submitted to the same executor before popup.dismiss shuts it
                                // down; ExecutorService.shutdown still runs tasks that were
                                // already submitted, so this request completes.
                                service.submit(() -> {
                                    // The local row is written only when the result is a
                                    // ResultModel. The server id comes from the first object of
                                    // the data array, and synced is 1 only when the response
                                    // status is true.
                                    Object o = WebService.getInstance(getActivity()).addBookToFav(bookInLib.getID());
                                    if (o instanceof ResultModel) {
                                        try {
                                            favBook.setServerId(((JSONArray) ((ResultModel) o).getData()).getJSONObject(0).getString("id"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        favBook.setSynced((((ResultModel) o).isStatus() ? 1 : 0));
                                        Database.getInstance(getActivity()).DaoAccess().insertFavBook(favBook);
                                    }
                                });
                            } else {
                                // The server's true removes the local row. A refusal or no answer
                                // keeps the row with status 0 and synced 0.
                                service.submit(() -> {
                                    // The stored row supplies the server id sent with the removal
                                    // request.
                                    FavBook fBook = Database.getInstance(getActivity()).DaoAccess().getFavBook(bookInLib.getID());
                                    Object webResult = WebService.getInstance(getActivity()).deleteBookToFav(fBook.getServerId());
                                    if (Boolean.TRUE.equals(webResult)) {
                                        Database.getInstance(getActivity()).DaoAccess().deleteFavBook(bookInLib.getID());
                                    } else {
                                        FavBook book = Database.getInstance(getActivity()).DaoAccess().getFavBook(bookInLib.getID());
                                        book.setStatus(0);
                                        book.setSynced(0);
                                        Database.getInstance(getActivity()).DaoAccess().updateFavBook(book);
                                    }
                                });
                            }

                            break;
                        case 3:
                            // The bug report is filed against the current slider page.
                            DialogClass.showBugReportDialog(getActivity(), book_id, "" + mSeekBar.getValue());
                    }
                    // Any choice closes the popup, which also shuts down the executor.
                    popup.dismiss();
                });
                ((MutableLiveData) liveData).postValue("");
            });

            liveData.observe((LifecycleOwner) getActivity(), o -> {
                popup.show();
            });

        });
    }

    private MuPDFCore openFile(String path) {
        // Example: "/books/a.pdf" becomes "a.pdf" in mFilePath, while the full path is still used
        // to open the document.
        int lastSlashPos = path.lastIndexOf('/');
        mFilePath = new String(lastSlashPos == -1
                ? path
                : path.substring(lastSlashPos + 1));
        // Any exception, from opening or from authenticating, returns null, and onViewCreated then
        // stores that null in core.
        try {
            core = new MuPDFCore(path);
            // Protected books are unlocked with a password derived from the real ID
            if (core.needsPassword()) {
                Code c = new Code();
                String tmp = c.Rebase(realID);
                core.authenticatePassword(tmp);
            }
        } catch (Exception e) {
            return null;
        }
        return core;
    }

    public void OpenFehrest() {
        UiUtils.hideKeyboard(getActivity());
        // Works as a toggle: while the panel is open, the same call closes it.
        if (fehrestIsOpen) {
            closeFerhrest();
        } else {
            // Shows or hides the toolbars as the panel opens.
            showHideMenu();
            mLinearLayout.setVisibility(View.VISIBLE);
            // The panel is emptied before adding, so the reused view is never added twice, for
            // example when it is reopened before the previous slide-out has ended.
            mLinearLayout.removeAllViews();
            if (mFehrestBookView == null) {
                mFehrestBookView = new FehrestBookView(getActivity());
                mFehrestBookView.setActivity(this, book_id, realID, mFilePath, bookName);
            }
            mLinearLayout.addView(mFehrestBookView);
            // Slides in from one panel width to the left; fillAfter keeps it at its end position.
            TranslateAnimation animate = new TranslateAnimation(
                    -mLinearLayout.getWidth(),             // fromXDelta
                    0,             // toXDelta
                    0,             // fromYDelta
                    0);            // toYDelta
            animate.setDuration(animationTime);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The contents load through gotoFehrest only after the slide-in finishes.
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

    public void closeFerhrest() {
        // Mirrors the opening slide; the view is hidden and emptied only when the animation ends.
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                -mLinearLayout.getWidth(),                 // toXDelta
                0,                 // fromYDelta
                0);                // toYDelta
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
        // Cleared at once, so a tap during the slide-out starts a new opening.
        fehrestIsOpen = false;
    }

    @Override
    public void onDestroy() {
        // Frees the native document unless the back button already did.
        if (core != null)
            core.onDestroy();
        core = null;
        super.onDestroy();
    }
}
