/*
 * PDF version of the book list screen, with only a content tab and a favorites tab. onCreate reads
 * the "book_id" extra, sets up the title, toolbar and search listeners, then calls setupTabs.
 * setupTabs passes the section, book id and the intent's "filepath" extra to a PdfContentFragment
 * and highlights one tab from AppConfig.listSection. Back navigation closes the fragment's static
 * document and returns to PdfReader with the same book id.
 */
package com.elviro.pajoohan.activitys;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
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
import com.elviro.pajoohan.effects.PdfContentFragment;

/**
 * Pdf list Activity
 */

public class ListsPdf extends BaseActivity {
    public Button contentTabButton, favoriteTabButton;
    TextView titleView;
    ImageView backButton, searchButton, searchExitButton;
    EditText searchInput;
    Bundle args;
    /**
     * 1 means the content tab and 2 the favorites tab, following the branch at the end of
     * setupTabs.
     */
    public int selectedTab = 1;
    HelperClass.LocalDatabase database;
    String bookId;
    public FrameLayout container;

    /**
     * The local args shadows the field; this.args holds the intent extras, so this method must run
     * after onCreate has assigned them.
     */
    public void setupTabs() {
        PdfContentFragment fragment = new PdfContentFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", AppConfig.listSection);
        args.putString("book_id", bookId);
        args.putString("filepath", this.args.getString("filepath"));
        fragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        contentTabButton = findViewById(R.id.fehrest);
        contentTabButton.setTypeface(AppConfig.tabTypeface);
        contentTabButton.setText(R.string.content_list);
        contentTabButton.setTextColor(AppConfig.getTextColor());
        contentTabButton.setTextSize(15);

        contentTabButton.setOnClickListener(new PdfContentTabClickListener(this));

        favoriteTabButton = findViewById(R.id.neshane);
        favoriteTabButton.setTypeface(AppConfig.tabTypeface);
        favoriteTabButton.setText(R.string.favorite_page);
        favoriteTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        favoriteTabButton.setTextColor(AppConfig.getTextColor());
        favoriteTabButton.setTextSize(15);

        favoriteTabButton.setOnClickListener(new PdfFavoriteTabClickListener(this));
        // Both backgrounds are reset before one is highlighted, so only one tab shows btn_click.
        favoriteTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        contentTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_not_click));
        // Only listSection 2 selects the content tab. Every other value, 0 for instance, selects
        // favorites and sets selectedTab to 2.
        if (AppConfig.listSection == 2) {
            contentTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
        } else {
            favoriteTabButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_click));
            selectedTab = 2;
        }
    }

    @Override
    public void onBackPressed() {
        System.gc();
        // Closes the document held statically by PdfContentFragment before leaving, which requires
        // that fragment to have assigned it.
        PdfContentFragment.document.close();
        AppConfig.listOpen = false;
        Intent show = new Intent(this, PdfReader.class);
        show.putExtra("book_id", this.bookId);
        // CLEAR_TOP brings an existing PdfReader lower in the task forward and closes the
        // activities above it.
        show.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(show);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Runtime.getRuntime().gc();
        // Set before setContentView so the layout inflates with the stored theme.
        setTheme(AppConfig.getThemeId());
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_lists_pdf);
        } else {
            setContentView(R.layout.activity_lists_pdf_ltr);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(AppConfig.getStatusBarColor());
        }

        AppConfig.applyBackground(findViewById(R.id.toolbar));
        AppConfig.applyBackground(findViewById(R.id.tabs));

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        database = new HelperClass.LocalDatabase(this);
        container = findViewById(R.id.container);


        final CoordinatorLayout main = findViewById(R.id.main_content);

        if (AppConfig.keepScreenOn)
            main.setKeepScreenOn(true);

        searchButton = findViewById(R.id.search_bt);
        searchExitButton = findViewById(R.id.search_exit);
        searchInput = findViewById(R.id.search_et);
        searchInput.setTypeface(AppConfig.textTypeface);
        args = getIntent().getExtras();
        this.bookId = args.getString("book_id");
        String bookTitle = database.getBookTitle(this.bookId);

        // The action bar title is always cleared, while the custom title view gets text only when
        // the stored title is non-empty.
        this.setTitle("");
        titleView = findViewById(R.id.title);
        titleView.setTypeface(AppConfig.textTypeface);
        titleView.setTextColor(AppConfig.getTextColor());
        if (bookTitle.length() > 0)
            titleView.setText(AppConfig.formatTitle(bookTitle));
        backButton = findViewById(R.id.back);
        AppConfig.tintIcon(backButton);

        backButton.setOnClickListener(new PdfBackClickListener(this));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        searchButton.setOnClickListener(new PdfSearchClickListener(this));

        searchExitButton.setOnClickListener(new PdfSearchExitClickListener(this));

        searchInput.setOnEditorActionListener(new PdfEditorActionListener(this));

        searchInput.addTextChangedListener(new PdfTextWatcher(this));

        setupTabs();
    }


}
