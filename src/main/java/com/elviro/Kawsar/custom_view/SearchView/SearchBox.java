/*
 * A search bar widget that inflates search_box and switches between a closed and an open state,
 * tracked by searchOpend. Closed, the bar shows the caller's left and right icons with their click
 * handlers, plus an optional basket icon with a count badge. Open, the root grows to fill its
 * parent over a colored overlay, the icons become back and clear, and a RecyclerView lists history
 * entries. Clicks, focus, keys and the overlay route into openSearch and closeSearch, which swap
 * icon resources and click listeners. Typed text filters searchHistoryItems by case-insensitive
 * substring into SearchListAdapter. Chosen words go to the WordSelect listener and into
 * BookDatabase.
 */
package com.elviro.Kawsar.custom_view.SearchView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.custom_view.textview.TextViewEx;
import com.elviro.Kawsar.model.db.BookDatabase;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;

import java.util.ArrayList;

public class SearchBox extends RelativeLayout {
    private Context context;
    private RecyclerView SearchHistory;
    /**
     * Master history list, changed in place by AddWord and removeWordF. The adapter built in
     * openSearch holds its own copy, refreshed only through rebind.
     */
    private ArrayList<SearchResult> searchHistoryItems = new ArrayList<>();

    GridLayoutManager mLayoutManager;
    SearchListAdapter mListAdapter;

    private EditText SearchEdit;
    private ImageView RightImage;
    private ImageView LeftImage;
    private FrameLayout backFrame;
    FrameLayout empty;
    /**
     * Remembered so that closeSearch can restore the basket after openSearch hides it.
     */
    boolean showBasket = false;

    private RelativeLayout Root;
    private WordSelect mWordSelect;

    private LeftImageClick mBackImageClick;
    private RightImageClick mRightImageClick;
    private LeftImageClick mLeftImageClick;
    private int RighIconRes = 0;
    private int LeftIconRes = 0;
    private int backIconRes = 0;
    private int CloseIconRes = 0;
    private int background = 0;
    public boolean searchOpend = false;
    /**
     * True puts the clear icon on the right and back on the left with left-aligned text; false
     * mirrors both and makes the adapter lay rows out right to left.
     */
    private boolean RightIconClose = true;
    private boolean ShowGrayBackground = true;

    private SearchOpen mSearchOpen;
    FrameLayout shopIcon;
    private ProgressBar pb;


    TextViewEx shopBadge;
    /**
     * Set while the hideShopBadge animation runs and for one second after it ends, so calls in
     * that window are ignored.
     */
    boolean run = false;
    CartIface cartIface;

    public SearchBox(Context context) {
        // Delegates to the three-argument constructor, which inflates the layout and wires every
        // listener.
        this(context, null);
        this.context = context;
    }

    public SearchBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public void setBackImageClick(LeftImageClick mBackImageClick) {
        this.mBackImageClick = mBackImageClick;
    }

    /**
     * Shows or hides the basket icon and its spacer together, and stores the flag that closeSearch
     * reapplies.
     */
    public void setBasketEnable(boolean flag){
        showBasket = flag;
        if (showBasket) {
            empty.setVisibility(VISIBLE);
            shopIcon.setVisibility(VISIBLE);
        }
        else{
            empty.setVisibility(GONE);
            shopIcon.setVisibility(GONE);
        }
    }
    /**
     * Hides the basket without touching showBasket, so the next closeSearch brings it back if it
     * was enabled.
     */
    public void hideBasket(){
        empty.setVisibility(GONE);
        shopIcon.setVisibility(GONE);
    }
    /**
     * Sets the badge to the given count rather than adding to it; a count of 0 hides the badge
     * with no animation.
     */
    public void increaseShopBadge(int position) {
        if (position == 0){
            shopBadge.setVisibility(GONE);
            return;
        }
        final int counter = position;
        shopBadge.setVisibility(VISIBLE);
        // Grows to 1.2x around the centre, then plays in reverse once (repeat count 1), so the
        // pulse lasts 2 × 250 ms.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setDuration(250);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onAnimationStart(Animation animation) {
                // The number changes 125 ms in (duration / 2), midway through the growth, and goes
                // through UiUtils.convertNumbers before display.
                new android.os.Handler().postDelayed(() -> shopBadge.setText(UiUtils.convertNumbers(context, String.format("%d", counter))), scaleAnimation.getDuration() / 2);

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shopBadge.startAnimation(scaleAnimation);
    }
    public void showBasketDialog(){
        if (cartIface != null){
            cartIface.showBasket();
        }
    }
    public void hideShopBadge() {
        // The badge text must parse as a decimal integer; otherwise Integer.valueOf throws
        // NumberFormatException.
        final int counter = Integer.valueOf(shopBadge.getText().toString());
        // Shrinks the badge to nothing over 250 ms. With counter 3 the text becomes 2 at 125 ms
        // and the badge stays shown afterwards; with counter 1 the text is left alone and the
        // badge is set GONE at the end.
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // A non-zero count forces the badge visible so the check below lets the animation start.
        if (counter != 0)
            shopBadge.setVisibility(VISIBLE);
        scaleAnimation.setDuration(250);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onAnimationStart(Animation animation) {
                if (counter - 1 > 0) {
                    new android.os.Handler().postDelayed(() -> shopBadge.setText(UiUtils.convertNumbers(context, String.format("%d", counter - 1))), scaleAnimation.getDuration() / 2);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (counter - 1 <= 0) {
                    shopBadge.setVisibility(GONE);

                }
                    // Runs whether or not the badge was hidden, reopening the guard one second
                    // after the shrink ends.
                    new android.os.Handler().postDelayed(() -> run = false, 1000);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts only when the badge is visible and no earlier shrink is still inside its guard
        // window.
        if (shopBadge.getVisibility() == VISIBLE && !run) {

            shopBadge.startAnimation(scaleAnimation);
            run = true;

        }
    }

    public void setCartIface(CartIface cartIface) {
        this.cartIface = cartIface;
    }

    public boolean isOpen() {
        return searchOpend;
    }

    public interface SearchOpen {
        void onOpen(boolean toggle);
    }

    public void setBackgroundFrame(int background) {
        this.background = background;
        backFrame.setBackgroundColor(background);
    }

    /**
     * Stores the flag, which openSearch reads to place the icons, and aligns the text to match it
     * at once.
     */
    public void setRightIconClose(boolean flag) {
        RightIconClose = flag;
        if (RightIconClose)
            SearchEdit.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        else
            SearchEdit.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
    }

    /**
     * The given gravity is ORed with Gravity.CENTER before it is applied.
     */
    public void SetGravity(int mGravity) {
        SearchEdit.setGravity(mGravity | Gravity.CENTER);
    }

    public SearchBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // Inflates into this view, so the findViewById calls below search the inflated layout.
        LayoutInflater.from(context).inflate(R.layout.search_box, this);

        Root = (RelativeLayout) findViewById(R.id.frameLayout);
        backFrame = (FrameLayout) findViewById(R.id.back_frame);
        RightImage = (ImageView) findViewById(R.id.right_icon);
        LeftImage = (ImageView) findViewById(R.id.left_icon);
        SearchEdit = (EditText) findViewById(R.id.search_edit);
        pb = (ProgressBar) findViewById(R.id.progres_bar);
        // Tints the progress bar's indeterminate drawable with colorAccent using SRC_IN.
        pb.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(R.color.colorAccent),
                PorterDuff.Mode.SRC_IN);
        SearchHistory = (RecyclerView) findViewById(R.id.search_result);
        // These closed-state handlers forward to the caller's callbacks. openSearch replaces them,
        // and closeSearch installs equivalent ones again.
        RightImage.setOnClickListener(view -> {
            if (mRightImageClick != null)
                mRightImageClick.onClick();
        });
        LeftImage.setOnClickListener((View view) -> {
            if (mLeftImageClick != null)
                mLeftImageClick.onClick();

        });
        // Since toggleSearch is used, tapping the field while search is open closes it.
        SearchEdit.setOnClickListener(view -> {
            toggleSearch(false);
        });
        // Focus opens the search only when it is closed, so a tap that also moves focus does not
        // toggle twice.
        SearchEdit.setOnFocusChangeListener((view, b) -> {
            if (b && !searchOpend) {
                toggleSearch(false);
            }
        });
        // Back is handled on both key down and key up; Enter and Search act on key down only (their
        // key up is consumed).
        SearchEdit.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_SEARCH) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    closeSearch();
                }
                return false;
            }
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            // Non-empty text is passed to the listener as a search; empty text only resets the
            // history.
            if (!TextUtils.isEmpty(getSearchText())) {
                if (mWordSelect != null)
                    mWordSelect.onWordSelected(SearchEdit.getText().toString());
            } else
                updateResults(getSearchText());
            // Both the search and the empty-text paths end by collapsing the bar and hiding the
            // keyboard.
            closeSearch();
            return true;
        });
        SearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters the history. An empty string keeps every entry because
                // indexOf("") is 0, so clearing the text lists the whole history.
                if (s.length() > 0)
                    updateResults(s.toString());
                else
                    updateResults("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The IME search action reports the text but, unlike the Enter key, leaves the search
        // open; returning true consumes the action.
        SearchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mWordSelect != null) {
                    mWordSelect.onWordSelected(SearchEdit.getText().toString());
                }
                return true;
            }
            return false;
        });
        shopBadge = (TextViewEx) findViewById(R.id.shopping_number);
        empty = (FrameLayout) findViewById(R.id.empty);
        shopIcon = (FrameLayout) findViewById(R.id.shopping_icon);
        shopIcon.setOnClickListener(v -> {
            showBasketDialog();
        });
        // When open, the root fills the parent, so a tap on the overlay outside the field closes
        // the search.
        Root.setOnClickListener(view -> {
            closeSearch();
        });

        // The basket starts hidden until setBasketEnable(true) is called.
        empty.setVisibility(GONE);
        shopIcon.setVisibility(GONE);
    }

    /**
     * onWordSelected receives a chosen or submitted text; removeWord receives a history entry
     * whose close icon was tapped.
     */
    public interface WordSelect {
        void onWordSelected(String word);

        void removeWord(SearchResult word);
    }

    public void setWordSelect(WordSelect word) {
        mWordSelect = word;
    }

    public void setRightImageClick(RightImageClick click) {
        mRightImageClick = click;
    }

    public void setLeftImageClick(LeftImageClick click) {
        mLeftImageClick = click;
    }

    /**
     * Replaces the list reference without refreshing the adapter. Later AddWord and removeWordF
     * calls change the caller's list in place.
     */
    public void setSearchHistoryItems(ArrayList<SearchResult> item) {
        searchHistoryItems = item;
    }

    public interface RightImageClick {
        void onClick();
    }

    public interface LeftImageClick {
        void onClick();
    }

    /**
     * input is used only when opening, to force the soft keyboard up.
     */
    public void toggleSearch(boolean input) {
        if (searchOpend) {
            closeSearch();
        } else {
            openSearch(input);
        }
    }

    /**
     * Reports the widget's own visibility, not whether the search is open; isOpen returns
     * searchOpend.
     */
    public boolean getSearchOpen() {
        if (this.getVisibility() == VISIBLE)
            return true;
        else
            return false;
    }

    public void showLoading(boolean flag) {
        if (flag) {
            pb.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the progress bar's layout space, so nothing shifts when loading
            // toggles.
            pb.setVisibility(INVISIBLE);
        }
    }

    /**
     * Keeps entries whose title contains the text, ignoring case; for example "ok" keeps "Book".
     * Before the first openSearch there is no adapter, so the result is discarded.
     */
    public void updateResults(String flag) {
        ArrayList<SearchResult> newItems = new ArrayList<>();
        for (int i = 0; i < searchHistoryItems.size(); i++) {
            if (searchHistoryItems.get(i).title.toLowerCase().indexOf(flag.toLowerCase()) >= 0) {
                newItems.add(searchHistoryItems.get(i));
            }
        }
        if (mListAdapter != null)
            mListAdapter.rebind(newItems);
    }

    /**
     * The loop does not stop at the first hit, so flag ends at the last title equal to the word
     * ignoring case.
     */
    public void AddWord(SearchResult word) {
        int flag = -1;
        for (int i = 0; i < searchHistoryItems.size(); i++) {
            if (searchHistoryItems.get(i).title.equalsIgnoreCase(word.title)) {
                flag = i;
            }
        }
        if (flag == -1) {
            searchHistoryItems.add(0, word);
            if (mListAdapter != null)
                mListAdapter.rebind(searchHistoryItems);
        } else {
            // An existing entry moves to the front and keeps its old object: adding "b" to [a, B,
            // c] gives [B, a, c]. The adapter then shows the whole list, not the current filter.
            searchHistoryItems.add(0, searchHistoryItems.remove(flag));
            if (mListAdapter != null)
                mListAdapter.rebind(searchHistoryItems);
        }
    }

    /**
     * Removes only the last case-insensitive title match; when nothing matches, the list and
     * adapter are left unchanged.
     */
    public void removeWordF(SearchResult word) {
        int flag = -1;
        for (int i = 0; i < searchHistoryItems.size(); i++) {
            if (searchHistoryItems.get(i).title.equalsIgnoreCase(word.title)) {
                flag = i;
            }
        }
        if (flag >= 0) {
            searchHistoryItems.remove(flag);
            if (mListAdapter != null)
                mListAdapter.rebind(searchHistoryItems);
        }
    }

    public void setMaxLength(int l) {
        // Replaces every input filter on the field with a single length limit.
        SearchEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(l)});
    }

    public void setHint(String hint) {
        SearchEdit.setHint(hint);
    }

    public String getSearchText() {
        return SearchEdit.getText().toString();
    }

    private void openSearch(Boolean openKeyboard) {
        // Paints the overlay only when setShowGrayBackground has left the flag true; closeSearch
        // always resets the root to transparent.
        if (ShowGrayBackground)
            Root.setBackgroundColor(Color.parseColor("#88464646"));
        RelativeLayout.LayoutParams animation_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Height becomes MATCH_PARENT so the root covers the parent and catches taps outside the
        // field.
        Root.setLayoutParams(animation_layoutParams);
        // Clear and back icons go on opposite sides according to RightIconClose. Their resources
        // come from setCloseIconRes and setBackIconRes, so those must be set before opening.
        if (RightIconClose) {
            RightImage.setImageResource(CloseIconRes);
            RightImage.setOnClickListener(view -> {
                SearchEdit.setText("");
            });
            LeftImage.setImageResource(backIconRes);
            LeftImage.setOnClickListener(view -> {
                if (mBackImageClick != null)
                    mBackImageClick.onClick();
                closeSearch();
            });
        } else {
            LeftImage.setImageResource(CloseIconRes);
            LeftImage.setOnClickListener(view -> {
                SearchEdit.setText("");
            });
            RightImage.setImageResource(backIconRes);
            RightImage.setOnClickListener(view -> {
                if (mBackImageClick != null)
                    mBackImageClick.onClick();
                closeSearch();
            });
        }
        hideBasket();
        SearchEdit.requestFocus();
        SearchHistory.setVisibility(VISIBLE);

        final LayoutAnimationController animation =
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_fall_down);
        SearchHistory.setLayoutAnimation(animation);
        // A new single-column layout manager and adapter are built on every open, each over a
        // fresh copy of searchHistoryItems.
        mLayoutManager = new GridLayoutManager(context, 1);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        SearchHistory.setLayoutManager(mLayoutManager);
        SearchHistory.setHasFixedSize(true);

        // Wraps the caller's listener. A chosen row collapses the bar, puts the word in the field
        // (which refilters through the text watcher), saves it, and then forwards it.
        SearchBox.WordSelect WordSelect = new SearchBox.WordSelect() {
            @Override
            public void onWordSelected(String word) {
                closeSearch();
                SearchEdit.setText(word);
                saveWord(word);
                if (mWordSelect != null)
                    mWordSelect.onWordSelected(word);
            }

            @Override
            public void removeWord(SearchResult word) {
                removeWordF(word);
                if (mWordSelect != null)
                    mWordSelect.removeWord(word);
            }
        };
        // The adapter's RTL flag is the inverse of RightIconClose, so each row's close icon sits
        // on the same side as the bar's back icon.
        mListAdapter = new SearchListAdapter(searchHistoryItems, WordSelect, !RightIconClose);
        SearchHistory.setAdapter(mListAdapter);
        // Marked open before the listener is told, so a callback that calls isOpen sees true.
        searchOpend = true;
        if (mSearchOpen != null)
            mSearchOpen.onOpen(true);
        if (openKeyboard) {
            SearchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED raises the keyboard even though focus was requested by code rather than
            // a tap.
            imm.toggleSoftInputFromWindow(getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Only this path sends onOpen(false); closes from keys, taps or row selection call closeSearch
     * directly and do not notify.
     */
    public void close() {
        if (mSearchOpen != null)
            mSearchOpen.onOpen(false);
        closeSearch();
    }

    public void setShowGrayBackground(boolean flag) {
        ShowGrayBackground = flag;
    }

    private void closeSearch() {
        // Collapses the root back to WRAP_CONTENT height so the bar stops covering the screen.
        RelativeLayout.LayoutParams animation_layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Root.setLayoutParams(animation_layoutParams);
        Root.setBackgroundColor(Color.TRANSPARENT);
        backFrame.setBackgroundColor(background);
        SearchHistory.setVisibility(GONE);
        if (RightIconClose) {
            RightImage.setImageResource(RighIconRes);
            LeftImage.setImageResource(LeftIconRes);
        } else {
            LeftImage.setImageResource(LeftIconRes);
            RightImage.setImageResource(RighIconRes);
        }
        // Restores the closed-state handlers that forward to the caller, replacing the back and
        // clear actions set by openSearch.
        RightImage.setOnClickListener(view -> {
            if (mRightImageClick != null)
                mRightImageClick.onClick();
        });
        LeftImage.setOnClickListener(view -> {
            if (mLeftImageClick != null)
                mLeftImageClick.onClick();

        });
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        searchOpend = false;
        // Brings the basket back only when it was enabled through setBasketEnable.
        setBasketEnable(showBasket);
    }

    /**
     * Stored only; the icon is applied on the next openSearch.
     */
    public void setBackIconRes(int backIconRes) {
        this.backIconRes = backIconRes;
    }

    public void setCloseIconRes(int CloseIconRes) {
        this.CloseIconRes = CloseIconRes;
    }

    /**
     * This context is used for the keyboard service, the layout animation, number conversion and
     * BookDatabase.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Applied at once and reused by closeSearch, so the icon survives an open and close cycle.
     */
    public void setLeftIconRes(int LeftIconRes) {
        this.LeftIconRes = LeftIconRes;
        LeftImage.setImageResource(LeftIconRes);
    }

    public void setSearchText(String txt) {
        SearchEdit.setText(txt);
    }

    /**
     * Reports the current text without closing the search or saving the word.
     */
    public void performSearch() {
        if (mWordSelect != null)
            mWordSelect.onWordSelected(SearchEdit.getText().toString());
    }

    public void setRighIconRes(int RighIconRes) {
        this.RighIconRes = RighIconRes;
        RightImage.setImageResource(RighIconRes);
    }

    public void setSearchOpen(SearchOpen searchOpen) {
        this.mSearchOpen = searchOpen;
    }

    /**
     * Hands the chosen word to BookDatabase.InsertSearch.
     */
    private void saveWord(String id) {
        BookDatabase mBookDatabase = BookDatabase.getInstance(context);
        mBookDatabase.InsertSearch(id);
    }

}
