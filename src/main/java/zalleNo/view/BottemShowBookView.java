/*
 * A bottom bar for a book reader, made of a slider over the page list, a page label and a
 * horizontal strip of page items with highlights, notes or favorites loaded from BookDao. init has
 * to run first: it stores the activity, book id and page names, gets the DAO and calls setupViews.
 * setupViews inflates the layout, wires the slider and label listeners and fills the strip through
 * refreshList. goToPage then updates the label, slider and strip together, and tapping the label
 * opens a popup where a page number can be typed.
 */
package zalleNo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elviro.pajoohan.G;
import com.elviro.pajoohan.R;
import com.rey.material.widget.Slider;

import java.util.ArrayList;
import java.util.Collections;

import adapters.PageAdapter;
import HelperClass.BookDao;
import HelperClass.ItemListener;
import HelperClass.PageItem;

public class BottemShowBookView extends FrameLayout implements PageNavigator {

    ItemListener itemListener;
    BookDao dataHelper;
    GridLayoutManager layoutManager;
    Context context;
    Activity activity;
    FrameLayout bottomLayout;
    RecyclerView recyclerView;
    Slider seekBar;
    Slider secondarySeekBar;
    TextView pageTextView;
    PageAdapter adapter;
    /**
     * Page items sorted by PageComparator; scrollToPage looks for the target between neighbouring
     * items by page number.
     */
    ArrayList<PageItem> items;
    String bookId;
    /**
     * The slider range is the size of this list, and goToPage and the popup show index 0 as the
     * page after "from".
     */
    ArrayList<String> pageNames;

    public BottemShowBookView(Context context) {
        super(context);
    }

    public BottemShowBookView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * No constructor builds the views. They stay unset until init is called.
     */
    public BottemShowBookView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (pageNames != null && dataHelper != null) {
            setupViews();
        }
    }

    @Override
    public void onUpdate() {
    }

    /**
     * Has to be called before goToPage, scrollToPage, refreshList or showGoToPageDialog, because
     * they all use the activity, DAO and views set up here.
     */
    public void init(Activity activity, String bookId, ArrayList<String> pageNames) {
        this.activity = activity;
        this.context = activity;
        dataHelper = BookDao.getInstance(activity);
        this.bookId = bookId;
        this.pageNames = pageNames;
        setupViews();
    }

    @Override
    public void goToPage(String pageName) {
        // A name that is not in pageNames is ignored, and the label, slider and strip stay as they
        // are.
        if (pageNames.indexOf(pageName) >= 0) {
            String pageText = activity.getString(R.string.page) + " " + pageName + " " + activity.getString(R.string.from) + " " + pageNames.get(0);
            pageTextView.setText(G.formatText(pageText));
            // The slider value counts from the end of the list: with 10 names and the page at
            // index 2, the value is 8.
            int pagePercent = pageNames.size() - pageNames.indexOf(pageName);
            seekBar.setValue(pagePercent, true);
            scrollToPage(pageName, true);
        }
    }

    public void scrollToPage(String pageName, boolean forward) {
        // Half the span between the first fully visible and the last visible position; for
        // example, positions 3 to 9 give 3. The scroll target is moved by this amount.
        int visibcount = (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstCompletelyVisibleItemPosition()) / 2;
        for (int i = 1; items != null && i < items.size(); i++) {
            // Page names are parsed as integers, so a non-numeric name throws
            // NumberFormatException. Item i is chosen when items i-1 and i bracket the target; for
            // example, items 5 and 12 bracket page 8.
            if (Integer.valueOf(items.get(i - 1).pageName) <= Integer.valueOf(pageName) && Integer.valueOf(items.get(i).pageName) >= Integer.valueOf(pageName)) {
                // Forward scrolls to i plus visibcount plus one, so i 4 and visibcount 3 give
                // position 8. Backward gives i 4 minus 3, which is 1, and a negative result falls
                // back to 0. Only the first bracketing pair is used.
                if (i + visibcount >= 0 && forward) {
                    layoutManager.scrollToPosition(i + visibcount + 1);
                } else if (i - visibcount >= 0 && !forward) {
                    layoutManager.scrollToPosition(i - visibcount);
                } else {
                    layoutManager.scrollToPosition(0);
                }
                break;
            }
        }
    }

    public void setupViews() {
        // The layout is inflated into this view, so findViewById on this view finds its children.
        inflate(context, R.layout.show_book_bootem_view, this);
        bottomLayout = (FrameLayout) findViewById(R.id.bottom);
        G.applyBackground(bottomLayout);
        recyclerView = (RecyclerView) findViewById(R.id.rlist);
        seekBar = (Slider) findViewById(R.id.seek1);
        // The range 0 to pageNames.size() covers every value that goToPage computes.
        seekBar.setValueRange(0, pageNames.size(), false);
        seekBar.setOnPositionChangeListener(new PositionChangeListener(this));

        seekBar.setOnTouchListener(new SeekTouchListener(this));
        // A one-span grid in horizontal orientation lays the items out as a single scrolling row.
        layoutManager = new GridLayoutManager(activity, 1);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Has to come after recyclerView is found, because refreshList sets the adapter on it.
        refreshList();
        G.applyTheme(recyclerView);

        secondarySeekBar = (Slider) findViewById(R.id.seek1);
        pageTextView = (TextView) findViewById(R.id.page_as_page);
        pageTextView.setTypeface(G.typeface);
        pageTextView.setOnClickListener(new PageTextClickListener(this));
        // Theme id "5" gets the theme text color and a gray secondary color on the slider.
        if (G.getThemeId().equals("5")) {
            pageTextView.setTextColor(G.getThemeTextColor());
            secondarySeekBar.setSecondaryColor(Color.parseColor("#999999"));
        }

    }

    public void showGoToPageDialog() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.go_to_page, null, false);
        // Focusable and outside-touchable with a transparent background set, so the popup receives
        // keyboard input and a tap outside closes it.
        final PopupWindow underLine = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        underLine.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        underLine.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        underLine.setBackgroundDrawable(new ColorDrawable(0));
        underLine.setFocusable(true);
        underLine.setOutsideTouchable(true);
        Rect r = new Rect();
        View contentView = activity.getWindow().getDecorView();
        contentView.getWindowVisibleDisplayFrame(r);
        // The top of the visible frame is added to the y offset so that the status bar is cleared.
        int statusbarHeight = r.top;//status bar height
        underLine.showAtLocation(bottomLayout, Gravity.CENTER, pageTextView.getWidth() + 20, statusbarHeight + bottomLayout.getHeight());
        underLine.update(0, 0, underLine.getWidth(), underLine.getHeight());
        final TextView text1 = (TextView) layout.findViewById(R.id.text);
        final TextView text2 = (TextView) layout.findViewById(R.id.text2);
        final EditText pageNumber = (EditText) layout.findViewById(R.id.page_number);
        final Button go = (Button) layout.findViewById(R.id.go);
        text1.setTypeface(G.typeface);
        text2.setTypeface(G.typeface);
        pageNumber.setTypeface(G.typeface);
        go.setTypeface(G.typeface);
        // Replaces the word "page" in the second label with the name at index 0.
        text2.setText(G.formatText(text2.getText().toString().replace("page", "" + pageNames.get(0))));
        // ShowKeyboardRunnable runs 300 ms later on a Handler bound to the calling thread's
        // looper.
        new Handler().postDelayed(new ShowKeyboardRunnable(this, pageNumber), 300);
        G.applyTheme(layout.findViewById(R.id.root));
        G.styleButton(go);
        // The button and the keyboard action both pass the typed number to listeners that hold
        // this view.
        go.setOnClickListener(new GoToPageClickListener(this, pageNumber));
        pageNumber.setOnEditorActionListener(new GoToPageEditorListener(this, pageNumber));
    }

    public void refreshList() {
        // Each preference defaults to true, so when nothing is stored all three kinds of items are
        // loaded.
        boolean hight = G.preferences.getBoolean("highlite", true);
        boolean note = G.preferences.getBoolean("note", true);
        boolean fav = G.preferences.getBoolean("pages_fav", true);
        items = dataHelper.getPages(bookId + "", hight, note, fav);

        Collections.sort(items, new PageComparator(this));
        // A new listener and a new adapter are created on every refresh, replacing the earlier
        // ones.
        itemListener = new PageItemListener(this);

        PageAdapter pageAdapter = new PageAdapter(activity, items, itemListener);
        recyclerView.setAdapter(pageAdapter);
        // An empty result hides the strip; a later refresh that finds items shows it again.
        if (pageAdapter.getItemCount() < 1) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

}
