package com.elviro.Kawsar.view_presenter.home.frag.home.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elviro.Kawsar.R;
import com.elviro.Kawsar.utils.SearchClickIFace;
import com.elviro.Kawsar.utils.UiUtils;
import com.elviro.Kawsar.view_presenter.home.frag.baseModel.CartIface;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.ChangeView;
import com.elviro.Kawsar.view_presenter.home.frag.home.model.FilterClick;

import org.greenrobot.eventbus.EventBus;

/**
 * Top bar of the home screens. The first row holds the search field and the basket with its
 * badge; the second row, shown on the library page, holds the page switch (all, downloaded,
 * shelves) and the sort, A-Z and grid/list buttons. The second row's taps go out on the EventBus
 * as HomePageType, FilterClick and ChangeView.
 */
public class HomeTopSearchView extends FrameLayout {

    Context context;
    LinearLayout content;
    LinearLayout row1;
    LinearLayout row2;
    EditText searchEdit;
    TextView shopBadge;
    TextView[] pages;
    ImageView filter;
    ImageView atoZ;
    ImageView changeView;
    CartIface cartIface;
    TextWatcher textWatcher;
    boolean enable = false;
    // menusEnabled is off while a page loads; menuEnable is off where sorting does not apply.
    boolean menusEnabled = true;
    boolean menuEnable = true;
    boolean isGrid = true;

    public HomeTopSearchView(Context context) {
        this(context, null);
    }

    public HomeTopSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTopSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        inflate(context, R.layout.home_top_search_view, this);
        content = (LinearLayout) getChildAt(0);
        row1 = findViewById(R.id.top_search_row1);
        row2 = findViewById(R.id.top_search_row2);
        searchEdit = findViewById(R.id.top_search_edit);
        shopBadge = findViewById(R.id.top_search_badge);
        filter = findViewById(R.id.top_search_filter);
        atoZ = findViewById(R.id.top_search_atoz);
        changeView = findViewById(R.id.top_search_change_view);
        pages = new TextView[]{
                findViewById(R.id.top_search_page_all),
                findViewById(R.id.top_search_page_downloaded),
                findViewById(R.id.top_search_page_shelves)};

        findViewById(R.id.top_search_basket).setOnClickListener(v -> {
            if (cartIface != null)
                cartIface.showBasket();
        });
        for (HomePageType.pageTypes type : HomePageType.pageTypes.values()) {
            pages[type.getValue()].setOnClickListener(v -> {
                selectPage(type);
                EventBus.getDefault().post(new HomePageType(type));
            });
        }
        filter.setOnClickListener(v -> EventBus.getDefault().post(new FilterClick(true, "filter")));
        atoZ.setOnClickListener(v -> EventBus.getDefault().post(new FilterClick(true, "atoz")));
        // HomeFragment reads the event's flag as "grid", so the new grid state is posted.
        changeView.setOnClickListener(v -> {
            isGrid = !isGrid;
            showViewIcon();
            EventBus.getDefault().post(new ChangeView(isGrid));
        });
        showViewIcon();
        selectPage(HomePageType.pageTypes.All);
        disableSearch(null);
    }

    /**
     * The icon shows the layout a tap switches to.
     */
    private void showViewIcon() {
        changeView.setImageResource(isGrid ? android.R.drawable.ic_menu_agenda : android.R.drawable.ic_dialog_dialer);
    }

    private void selectPage(HomePageType.pageTypes type) {
        for (int i = 0; i < pages.length; i++) {
            pages[i].setTextColor(i == type.getValue()
                    ? ContextCompat.getColor(context, R.color.colorPrimary) : Color.GRAY);
        }
    }

    public void setCartIface(CartIface cartIface) {
        this.cartIface = cartIface;
    }

    /**
     * Shows the basket count on the badge; 0 hides the badge.
     */
    public void increaseShopBadge(int count) {
        if (count <= 0) {
            shopBadge.setVisibility(GONE);
            return;
        }
        shopBadge.setText(UiUtils.convertNumbers(context, String.valueOf(count)));
        shopBadge.setVisibility(VISIBLE);
    }

    /**
     * The field takes typing; used by the library page, which filters its books by the text.
     */
    public void enableSearch() {
        enable = true;
        searchEdit.setOnClickListener(null);
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.setCursorVisible(true);
    }

    /**
     * The field takes no typing and a tap on it calls searchClick (which may be null).
     */
    public void disableSearch(SearchClickIFace searchClick) {
        enable = false;
        searchEdit.clearFocus();
        searchEdit.setFocusable(false);
        searchEdit.setFocusableInTouchMode(false);
        searchEdit.setCursorVisible(false);
        searchEdit.setOnClickListener(v -> {
            if (searchClick != null)
                searchClick.click();
        });
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * Replaces the one watcher of the field; null only removes the current one.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        if (textWatcher != null)
            searchEdit.removeTextChangedListener(textWatcher);
        textWatcher = watcher;
        if (watcher != null)
            searchEdit.addTextChangedListener(watcher);
    }

    public String getText() {
        return searchEdit.getText().toString();
    }

    public void setText(String text) {
        searchEdit.setText(text);
    }

    public void changeVisiblity(int visibility) {
        setVisibility(visibility);
    }

    /**
     * The dashboard draws the bar over its own header, so there the bar is transparent. Only the
     * library page has the second row.
     */
    public void setBackground(boolean dashboard, boolean library) {
        content.setBackgroundColor(dashboard ? Color.TRANSPARENT : Color.parseColor("#f1f1f1"));
        if (library)
            showMenus();
        else
            hideMenus();
    }

    /**
     * Height of the bar as it is now shown, for the top padding of the list beneath it.
     */
    public int getMeasurHeight() {
        return measureHeight(content);
    }

    /**
     * With searchOnly, the height of the search row alone.
     */
    public int getMeasurHeight(boolean searchOnly) {
        return searchOnly ? measureHeight(row1) : getMeasurHeight();
    }

    private int measureHeight(View view) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    public void showMenus() {
        showRow2();
        updateMenus();
    }

    public void hideMenus() {
        row2.setVisibility(GONE);
    }

    public void showRow2() {
        row2.setVisibility(VISIBLE);
    }

    /**
     * Turns the whole second row on or off, e.g. off while a page loads.
     */
    public void enableMenus(boolean enable) {
        menusEnabled = enable;
        updateMenus();
    }

    /**
     * Turns the sort, A-Z and grid/list buttons on or off; the shelves page has them off.
     */
    public void setMenuEnable(boolean enable) {
        menuEnable = enable;
        updateMenus();
    }

    private void updateMenus() {
        for (TextView page : pages)
            page.setEnabled(menusEnabled);
        for (ImageView menu : new ImageView[]{filter, atoZ, changeView}) {
            menu.setEnabled(menusEnabled && menuEnable);
            menu.setAlpha(menu.isEnabled() ? 1f : 0.4f);
        }
    }
}
