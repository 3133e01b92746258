/*
 * Builds a book panel made of a title bar, a search field and four tab buttons. setActivity stores
 * the activity and the book identifiers, then runs init, which inflates an RTL or LTR layout,
 * wires up search and calls setupTabLayout. Each tab replaces the activity's container with a
 * PlaceholderFragment whose arguments choose its content, and curentState records the open tab so
 * that tapping it again does nothing. Search text reaches the open fragment through
 * PlaceholderFragment's static mSearchListener. The delete and select buttons are static so
 * showExport and hideExport can reach them without an instance, once init has run.
 */
package com.elviro.Kawsar.view_presenter.showbook.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.showbook.EnBookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.showbook.ShowBookActivity;
import com.elviro.Kawsar.view_presenter.showbook.frag.PlaceholderFragment;

public class FehrestBookView extends FrameLayout {
    /**
     * Only the three-argument constructor and setActivity assign this. init reads it for
     * inflation, so setActivity has to come before the panel is used.
     */
    Context mContext;
    ShowBookActivity mActivity;
    BookDatabase mBookDatabase;
    ImageView search_bt, search_close;
    EditText search_et;
    /**
     * Kept as a field so gotoFehrest can highlight it after setupTabLayout has looked it up.
     */
    Button fehrest;
    TextView title;
    /**
     * Holds the value that setActivity receives as bookId. It is sent as wbook_id to the neshane
     * and note tabs, while bookID holds realID and is sent as book_id.
     */
    String id = "";
    String bookID;
    String bookName;
    /**
     * Static, so every call to init overwrites them with the views of the panel inflated most
     * recently.
     */
    public static ImageView delete, selectAll, deSelectAll;

    public FehrestBookView(Context context) {
        super(context);
    }

    public FehrestBookView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FehrestBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }


    /**
     * The parameters cross over: realID is stored in bookID and bookId is stored in id.
     */
    public void setActivity(ShowBookActivity activit, String realID, String bookName, String bookId) {
        mActivity = activit;
        mContext = activit;
        bookID = realID;
        id = bookId;
        mBookDatabase = BookDatabase.getInstance(activit);
        this.bookName = bookName;
        // Must stay last, because init reads mActivity, mContext, bookID, id and bookName.
        init();
    }

    /**
     * Numbers for the open tab: 1 is fehrest, 2 neshane, 3 note and 4 peyvast. It starts at 1
     * because setupTabLayout opens the fehrest list first.
     */
    int curentState = 1;
    /**
     * Set only by gotoFehrest, so gotoFehrest replaces the container at most once for each view.
     */
    boolean load = false;


    public void init() {
        // The layout variant follows the app language. The title digits below follow the book's
        // own direction whenever an activity is set.
        if (UiUtils.isRTLLang(mContext)) {
            inflate(mContext, R.layout.dialog_lists, this);
        } else {
            inflate(mContext, R.layout.dialog_lists_ltr, this);
        }
        search_bt = (ImageView) findViewById(R.id.search_bt);
        search_close = (ImageView) findViewById(R.id.search_exit);
        search_et = (EditText) findViewById(R.id.search_et);
        title = (TextView) findViewById(R.id.title);

        // An empty name keeps the layout's title text, and a null name throws on length().
        if (bookName.length() > 0) {
            // With no activity, digits follow the context through convertNumbers. With an
            // activity, an RTL book uses NumberToFa and any other book uses NumberToEn.
            if (mActivity == null) {
                title.setText(UiUtils.convertNumbers(mContext, bookName));
            } else {
                if (mActivity.getBookInLib().isRtl()) {
                    title.setText(UiUtils.NumberToFa(bookName));
                } else {
                    title.setText(UiUtils.NumberToEn(bookName));
                }
            }
        }

        //delete button
        delete = (ImageView) findViewById(R.id.delete);
        selectAll = (ImageView) findViewById(R.id.select_all);
        deSelectAll = (ImageView) findViewById(R.id.deselect_all);
        Button neshane = (Button) findViewById(R.id.neshane);
        title = (TextView) findViewById(R.id.title);
        //Search
        search_bt.setOnClickListener((v) -> {
            // Opening search hides the title and this button, shows the field and the close icon,
            // focuses the field and asks for the soft keyboard. The else branch shows the title
            // again and hides the field and the close icon.
            if (search_et.getVisibility() == View.GONE) {
                title.setVisibility(View.GONE);
                search_close.setVisibility(View.VISIBLE);
                search_et.setVisibility(View.VISIBLE);
                search_bt.setVisibility(View.GONE);
                search_et.requestFocus();
                // Gets the service from the activity, which is the same object as mContext once
                // setActivity has run.
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_et, InputMethodManager.SHOW_IMPLICIT);

            } else {
                title.setVisibility(View.VISIBLE);
                search_et.setVisibility(View.GONE);
                search_close.setVisibility(View.GONE);
            }
        });
        // Closing empties the field and sends an empty string to the search listener so the open
        // fragment receives a cleared query. It also makes neshane clickable again and hides the
        // keyboard.
        search_close.setOnClickListener((v) -> {
            title.setVisibility(View.VISIBLE);
            search_bt.setVisibility(View.VISIBLE);
            search_et.setVisibility(View.GONE);
            search_et.setText("");
            PlaceholderFragment.mSearchListener.TextChange("");
            search_close.setVisibility(View.GONE);
            neshane.setClickable(true);
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
        });
        search_et.setOnEditorActionListener((v, actionId, event) -> {
            // Only the IME search action sends a query. Text of three or more characters is sent,
            // empty text sends an empty string, and one or two characters are ignored. For
            // example, "ab" does nothing while "abc" is sent.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (search_et.getText().toString().length() > 2) {
                    PlaceholderFragment.mSearchListener.TextChange(search_et.getText().toString().toString());
                } else if (search_et.getText().toString().length() == 0) {
                    PlaceholderFragment.mSearchListener.TextChange("");
                }

                // Returning true consumes the search action. Any other action returns false and
                // gets its default handling.
                return true;
            }
            return false;
        });
        search_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any typed text disables neshane and switches it to secondaryTextColor, and an
                // empty field restores primaryTextColor and enables it, so that tab cannot be
                // opened while search text is present.
                if (charSequence.toString().length() > 0) {
                    neshane.setTextColor(getResources().getColor(R.color.secondaryTextColor));
                    neshane.setEnabled(false);

                } else {
                    neshane.setTextColor(getResources().getColor(R.color.primaryTextColor));
                    neshane.setEnabled(true);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        setupTabLayout();
    }

    /**
     * The static views are null until some panel's init has run, so calling this or hideExport
     * earlier throws.
     */
    public static void showExport() {
        delete.setVisibility(View.VISIBLE);
        selectAll.setVisibility(View.VISIBLE);
        deSelectAll.setVisibility(View.VISIBLE);
    }

    public static void hideExport() {
        delete.setVisibility(View.GONE);
        selectAll.setVisibility(View.GONE);
        deSelectAll.setVisibility(View.GONE);
    }

    /**
     * After this call, a click on the tab whose number equals the new state is ignored.
     */
    public void setCurentState(int state) {
        this.curentState = state;
    }

    public void setupTabLayout() {
        fehrest = (Button) findViewById(R.id.fehrest);
        fehrest.setText(mContext.getString(R.string.content_list));
        fehrest.setTextSize(15);
        Button peyvast = (Button) findViewById(R.id.peyvast);
        peyvast.setText(R.string.peyvast);
        peyvast.setTextSize(15);
        Button neshane = (Button) findViewById(R.id.neshane);
        neshane.setText(R.string.favorite_page);
        neshane.setTextSize(15);
        Button note = (Button) findViewById(R.id.note);
        note.setText(R.string.note);
        note.setTextSize(15);
        fehrest.setOnClickListener(view -> {
            // Every tab listener follows the same steps: skip if its tab is already open,
            // otherwise build new arguments, replace the container, mark its own button btn_click
            // and the other three btn_not_click, then record its state number.
            if (curentState != 1) {

                PlaceholderFragment newFragment14 = new PlaceholderFragment();
                Bundle b14 = new Bundle();
                // Sections sent to PlaceholderFragment are 2 for fehrest, 1 for neshane, 0 for
                // note and 4 for peyvast. The current search text goes along as word.
                b14.putInt("section_number", 2);
                b14.putString("book_id", bookID);
                b14.putString("word", search_et.getText().toString());
                // Tells the fragment the book's direction, read from the activity's current book,
                // instead of the app language that chose the layout.
                b14.putBoolean("rtl", mActivity.getBookInLib().isRtl());
                newFragment14.setArguments(b14);
                mActivity.getFragmentManager().beginTransaction().replace(R.id.container, newFragment14).commit();
                fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
                neshane.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                peyvast.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                note.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                curentState = 1;
            }

        });
        neshane.setOnClickListener(view -> {
            if (curentState != 2) {
                PlaceholderFragment newFragment13 = new PlaceholderFragment();

                Bundle b13 = new Bundle();
                b13.putInt("section_number", 1);
                b13.putString("book_id", bookID);
                // neshane sends wbook_id but no word. Because typing disables this button, it is
                // opened only with an empty search field.
                b13.putString("wbook_id", id);
                b13.putBoolean("rtl", mActivity.getBookInLib().isRtl());
                newFragment13.setArguments(b13);
                neshane.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
                fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                peyvast.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                note.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                mActivity.getFragmentManager().beginTransaction().replace(R.id.container, newFragment13).commit();
                curentState = 2;

            }

        });
        note.setOnClickListener(view -> {
            if (curentState != 3) {
                PlaceholderFragment newFragment12 = new PlaceholderFragment();
                Bundle b12 = new Bundle();
                // note sends book_id, wbook_id and the current search text as word.
                b12.putInt("section_number", 0);
                b12.putString("book_id", bookID);
                b12.putString("wbook_id", id);
                b12.putString("word", search_et.getText().toString());
                b12.putBoolean("rtl", mActivity.getBookInLib().isRtl());
                newFragment12.setArguments(b12);
                note.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
                fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                neshane.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                peyvast.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                mActivity.getFragmentManager().beginTransaction().replace(R.id.container, newFragment12).commit();
                curentState = 3;
            }
        });

        peyvast.setOnClickListener(view -> {
            if (curentState != 4) {


                PlaceholderFragment newFragment1 = new PlaceholderFragment();
                Bundle b1 = new Bundle();
                // peyvast sends only book_id and rtl, with no word and no wbook_id.
                b1.putInt("section_number", 4);
                b1.putString("book_id", bookID);
                b1.putBoolean("rtl", mActivity.getBookInLib().isRtl());
                newFragment1.setArguments(b1);

                peyvast.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
                fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                neshane.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                note.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
                mActivity.getFragmentManager().beginTransaction().replace(R.id.container, newFragment1).commit();
                curentState = 4;

            }

        });


        // First state: all four buttons are reset to btn_not_click, then the fehrest list is
        // opened and highlighted, which matches curentState starting at 1.
        neshane.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        note.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        peyvast.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));

        PlaceholderFragment newFragment14 = new PlaceholderFragment();
        Bundle b14 = new Bundle();
        b14.putInt("section_number", 2);
        b14.putString("book_id", bookID);
        b14.putString("word", search_et.getText().toString());
        b14.putBoolean("rtl", mActivity.getBookInLib().isRtl());
        newFragment14.setArguments(b14);
        // commit schedules the fragment replacement instead of running it at once, so the fragment
        // is added after this method returns.
        mActivity.getFragmentManager().beginTransaction().replace(R.id.container, newFragment14).commit();
        fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
        // hide the attachments tab when the book has no children
        if (!EnBookDatabase.getInstance(mActivity).HasChild(bookID)) {
            peyvast.setVisibility(GONE);
        }

        findViewById(R.id.back).setOnClickListener(v -> {
            // instanceof is false for null, so this test also skips the call when setActivity has
            // never set mActivity.
            if (mActivity instanceof ShowBookActivity) {
                mActivity.closeFerhrest();
            }
        });


    }

    /**
     * Opens the fehrest list once for each view, guarded by load. It highlights only the fehrest
     * button and leaves curentState and the other buttons unchanged. It reads search_et and
     * fehrest, so init must have run first.
     */
    public void gotoFehrest() {
        if (load) {
            return;
        }
        load = true;
        PlaceholderFragment newFragment14 = new PlaceholderFragment();
        Bundle b14 = new Bundle();
        b14.putInt("section_number", 2);
        b14.putString("book_id", bookID);
        b14.putString("word", search_et.getText().toString());
        b14.putBoolean("rtl", mActivity.getBookInLib().isRtl());
        newFragment14.setArguments(b14);
        mActivity.getFragmentManager().beginTransaction().replace(R.id.container, newFragment14).commit();
        fehrest.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));

    }
}
