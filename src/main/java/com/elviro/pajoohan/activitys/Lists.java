/*
 * Shows the list screen for one book, whose id comes from the launching intent's "book_id" extra.
 * onCreate applies the theme and layout and may force an English locale and recreate itself. It
 * applies any brightness stored in the local database, wires the toolbar and search views, then
 * calls setupTabs last. setupTabs loads a ContentFragment for AppConfig.listSection into the
 * container and highlights the matching tab button. onPause writes back the system brightness
 * captured in onCreate. Back navigation returns to the reader intent for the same book.
 */
package com.elviro.pajoohan.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.pajoohan.AppConfig;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;
import com.elviro.pajoohan.effects.ContentFragment;

import java.util.Locale;

/**
 * Shows a book's content list, favorites, notes and attachments in tabs.
 */
public class Lists extends BaseActivity {
    /**
     * These are static, so every new Lists instance overwrites them in onCreate. Other code
     * reading them sees the most recently created screen until that screen is destroyed.
     */
    public static ImageView deleteIcon, selectAllIcon, deselectAllIcon;
    /**
     * Assigned in setupTabs, so they stay null until onCreate has reached that call.
     */
    public Button favoriteTabButton, contentTabButton, appendixTabButton, noteButton;
    TextView titleView;
    ImageView backButton, searchButton, searchExitButton;
    EditText searchInput;
    Bundle args;
    HelperClass.LocalDatabase database;
    public FrameLayout container;
    String bookId;
    /**
     * Tab codes set by setupTabs: 1 is the content list, 2 favorites, 3 notes and 4 the appendix.
     * It stays 1 when listSection is 2.
     */
    public int selectedTab = 1;

    /**
     * Both hold the system values read in onCreate and are written back in onPause; they stay 0 if
     * that read fails.
     */
    int savedBrightness = 0;
    int brightnessMode = 0;

    /**
     * Must run after onCreate has set bookId and the search and title views, because the theme-5
     * branch below uses them.
     */
    public void setupTabs() {
        ContentFragment fragment = new ContentFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", AppConfig.listSection);
        args.putString("book_id", bookId);
        fragment.setArguments(args);
        // Using replace instead of add means a repeated call swaps the fragment in the container
        // rather than stacking a second one.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        contentTabButton = findViewById(R.id.fehrest);
        contentTabButton.setTypeface(AppConfig.buttonTypeface);
        contentTabButton.setText(R.string.content_list);
        contentTabButton.setTextColor(Color.WHITE);
        contentTabButton.setTextSize(15);

        appendixTabButton = findViewById(R.id.peyvast);
        appendixTabButton.setTypeface(AppConfig.buttonTypeface);
        appendixTabButton.setText(R.string.peyvast);
        appendixTabButton.setTextColor(Color.WHITE);
        appendixTabButton.setTextSize(15);

        contentTabButton.setOnClickListener(new ContentTabClickListener(this));

        favoriteTabButton = findViewById(R.id.neshane);
        favoriteTabButton.setTypeface(AppConfig.buttonTypeface);
        favoriteTabButton.setText(R.string.favorite_page);
        favoriteTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        favoriteTabButton.setTextColor(Color.WHITE);
        favoriteTabButton.setTextSize(15);

        favoriteTabButton.setOnClickListener(new FavoriteTabClickListener(this));

        noteButton = findViewById(R.id.note);
        noteButton.setTypeface(AppConfig.buttonTypeface);
        noteButton.setText(R.string.note);
        noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        noteButton.setTextColor(Color.WHITE);
        noteButton.setTextSize(15);

        noteButton.setOnClickListener(new NoteTabClickListener(this));

        appendixTabButton.setOnClickListener(new AppendixTabClickListener(this));

        // All four backgrounds are reset first, so exactly one tab shows btn_click after the
        // branch below.
        favoriteTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        contentTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        appendixTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        // For example, listSection 1 highlights the favorites tab and sets selectedTab to 2. Any
        // value other than 0, 1 or 2 selects the appendix tab and code 4.
        if (AppConfig.listSection == 2) {
            contentTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
        } else if (AppConfig.listSection == 1) {
            favoriteTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
            selectedTab = 2;
        } else if (AppConfig.listSection == 0) {
            noteButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
            selectedTab = 3;
        } else {
            appendixTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
            selectedTab = 4;
        }
        HelperClass.LocalDatabase db = new HelperClass.LocalDatabase(this);
        // The appendix tab is removed from the layout when the database reports no appendix for
        // this book, even if the branch above just highlighted it.
        if (!(db.hasAppendix(this.bookId))) {
            appendixTabButton.setVisibility(View.GONE);
        }
        // Under theme code "5", the white text set above is replaced by AppConfig's text colour,
        // and the search icons switch to their alternate drawables.
        if (AppConfig.getThemeCode().equals("5")) {
            favoriteTabButton.setTextColor(AppConfig.getTextColor());
            contentTabButton.setTextColor(AppConfig.getTextColor());
            appendixTabButton.setTextColor(AppConfig.getTextColor());
            noteButton.setTextColor(AppConfig.getTextColor());
            searchInput.setTextColor(AppConfig.getTextColor());
            searchInput.setHintTextColor(AppConfig.getTextColor());
            searchExitButton.setImageResource(R.drawable.close_gray);
            searchButton.setImageResource(R.drawable.search_p);
            titleView.setTextColor(AppConfig.getTextColor());

        }
    }

    @Override
    public void onBackPressed() {
        AppConfig.listOpen = false;
        // FLAG_ACTIVITY_CLEAR_TOP makes an existing reader instance lower in the task receive this
        // intent and closes the activities above it. This screen also finishes itself.
        Intent show = AppConfig.getReaderIntent(this);
        show.putExtra("book_id", this.bookId);
        show.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(show);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the chosen layout inflates with it.
        setTheme(AppConfig.getThemeId());
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_lists);
        } else {
            setContentView(R.layout.activity_lists_ltr);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(AppConfig.getStatusBarColor());
        }
        String myLocale = getResources().getConfiguration().locale.getLanguage();
        // Unless Showbook2.keepLocale is set, any non-English language forces an English default
        // and configuration, then recreates the activity. For example, a device in "fa" becomes
        // "en", and on the second pass the check fails, so it does not loop. The rest of this
        // onCreate still runs before the recreation.
        if (!Showbook2.keepLocale && !(myLocale.equalsIgnoreCase("en"))) {
            Configuration config = getBaseContext().getResources().getConfiguration();
            String lang = "En";
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
            recreate();
        }

        AppConfig.applyBackground(findViewById(R.id.toolbar));
        AppConfig.applyBackground(findViewById(R.id.tabs));

        // Captures the current system brightness and mode so onPause can put them back. Any
        // failure leaves both at 0.
        try {
            savedBrightness = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
            brightnessMode = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = new HelperClass.LocalDatabase(this);
        HelperClass.BookLoader.init(this);

        container = findViewById(R.id.container);
        final CoordinatorLayout main = findViewById(R.id.main_content);

        if (AppConfig.keepScreenOn)
            main.setKeepScreenOn(true);

        // A stored value other than "-1" switches the system to manual mode and applies that
        // brightness. Any exception, such as a non-numeric value, is swallowed.
        String saved = database.getSetting("brightness");
        if (!saved.equalsIgnoreCase("-1")) {
            try {
                android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, Integer.valueOf(saved));
            } catch (Exception ignored) {
            }
        }
        searchButton = findViewById(R.id.search_bt);
        searchExitButton = findViewById(R.id.search_exit);
        searchInput = findViewById(R.id.search_et);
        searchInput.setTypeface(AppConfig.textTypeface);
        searchInput.setTypeface(AppConfig.textTypeface);
        // The launching intent must carry extras. Its book_id keys the title lookup, the fragment
        // arguments and the back navigation.
        args = getIntent().getExtras();
        this.bookId = args.getString("book_id");
        String bookTitle = database.getBookTitle(this.bookId);
        titleView = findViewById(R.id.title);
        // An empty title leaves the default activity title in place.
        if (bookTitle.length() > 0) {
            this.setTitle("");
            titleView.setTypeface(AppConfig.textTypeface);
            titleView.setText(AppConfig.formatTitle(bookTitle));
        }
        backButton = findViewById(R.id.back);

        backButton.setOnClickListener(new BackClickListener(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // These static fields now point at this screen's views, replacing those of any earlier
        // Lists instance.
        deleteIcon = findViewById(R.id.delete);
        selectAllIcon = findViewById(R.id.select_all);
        deselectAllIcon = findViewById(R.id.deselect_all);

        searchButton.setOnClickListener(new SearchClickListener(this));

        searchExitButton.setOnClickListener(new SearchExitClickListener(this));

        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchInput.addTextChangedListener(new SearchTextWatcher(this));

        setupTabs();
    }

    @Override
    protected void onPause() {
        // When the original mode was automatic, the saved value is written and automatic mode
        // restored. Otherwise the mode is set to manual and the value written again. For example,
        // auto mode at 120 ends as brightness 120 in automatic mode.
        try {
            android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            if (brightnessMode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            else {
                android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                android.provider.Settings.System.putInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
            }
        } catch (Exception e) {

        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each static field is cleared only if it still holds this screen's view, so a newer Lists
        // instance that overwrote it keeps its reference.
        if (deleteIcon == findViewById(R.id.delete)) deleteIcon = null;
        if (selectAllIcon == findViewById(R.id.select_all)) selectAllIcon = null;
        if (deselectAllIcon == findViewById(R.id.deselect_all)) deselectAllIcon = null;
        super.onDestroy();
    }
}
