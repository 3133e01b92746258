/*
 * Builds the portrait intro screen, choosing a right-to-left or left-to-right layout. It connects
 * an IntroPagerAdapter to the ViewPager and binds a CirclePageIndicator to that pager. Each of the
 * next text and the start, register and login buttons gets its own listener object, and page
 * changes are reported through the indicator. Every listener receives this activity, so it can
 * reach the fields set in onCreate. onCreate also initialises AppConfig, opens the local database
 * helper, records the screen size in pixels and, on newer Android versions, colours the status
 * bar.
 */
package com.elviro.pajoohan.activitys;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.pajoohan.AppConfig;
import com.elviro.pajoohan.BaseActivity;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Intro activity showing paged slides with a page indicator.
 */
public class Intro extends BaseActivity {
    SQLiteDatabase database;
    ViewPager pager;
    CirclePageIndicator indicator;
    Button startButton, loginButton, registerButton;
    LinearLayout dotsContainer;
    HelperClass.LocalDatabase dbHelper;
    CountDownTimer timer;
    TextView nextText;

    IntroPagerAdapter adapter;

    /**
     * The three arrays are read by slide position: index i gives the image, title and subtitle of
     * the same slide, and each holds four entries, so index 0 pairs intro2 with bold1 and small1.
     */
    int[] imageIds = {R.drawable.intro2, R.drawable.intro1, R.drawable.intro3, R.drawable.intro4};
    int[] titleIds = {R.string.bold1, R.string.bold2, R.string.bold3, R.string.bold4};
    int[] subtitleIds = {R.string.small1, R.string.small2, R.string.small3, R.string.small4};

    /**
     * Filled from the default display's metrics in onCreate, in physical pixels.
     */
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_intro);
        } else {
            setContentView(R.layout.activity_intro_ltr);
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Runs before any view reads AppConfig.buttonTypeface further down.
        AppConfig.init((Context) this);
        dbHelper = new HelperClass.LocalDatabase(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;

        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        adapter = new IntroPagerAdapter(this, this);

        pager = findViewById(R.id.pager);

        pager.setAdapter(adapter);
        indicator = findViewById(R.id.indicator);
        // CirclePageIndicator.setViewPager needs a pager that already has an adapter, so the
        // adapter must be set first.
        indicator.setViewPager(pager);
        dotsContainer = findViewById(R.id.liner);
        startButton = findViewById(R.id.start_app);
        startButton.setTypeface(AppConfig.buttonTypeface);
        registerButton = findViewById(R.id.register_app);
        registerButton.setTypeface(AppConfig.buttonTypeface);
        loginButton = findViewById(R.id.login_app);
        loginButton.setTypeface(AppConfig.buttonTypeface);
        nextText = findViewById(R.id.next);
        nextText.setTypeface(AppConfig.buttonTypeface);
        nextText.setText(getResources().getString(R.string.next_text));
        nextText.setOnClickListener(new NextClickListener(this));

        startButton.setOnClickListener(new StartClickListener(this));

        registerButton.setOnClickListener(new RegisterClickListener(this));

        loginButton.setOnClickListener(new LoginClickListener(this));

        // Once bound with setViewPager, the indicator is the pager's listener, so page-change
        // callbacks are registered on the indicator rather than the pager.
        indicator.setOnPageChangeListener(new PageChangeListener(this));

    }
}
