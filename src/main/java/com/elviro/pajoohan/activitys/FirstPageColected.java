/*
 * Runs the app's main screen: a bottom bar of three tabs that swap fragments inside main_frame, a
 * navigation drawer whose rows are built in code, a search panel that slides in, and a text strip
 * used as an in-app snackbar. onCreate wires the views and picks the starting tab from intent
 * extras, intent data and whether any study books exist. It also schedules delayed startup work on
 * Handlers. The loaders build server URLs from G.username and G.token and share one lazily created
 * Volley RequestQueue, with their callbacks in separate listener classes that receive this
 * activity. selectedTab (0, 1 or 2) is kept in step with the fragment fields by setting the unused
 * fragments to null before each replace, and back presses unwind the drawer, the search panel and
 * fragment history before a two-press exit.
 */
package com.elviro.pajoohan.activitys;

import HelperClass.BookDao;
import HelperClass.BookInfo;
import HelperClass.BookLoader;
import HelperClass.CircularImageView;
import HelperClass.CustomTypefaceSpan;
import HelperClass.FontTextView;
import HelperClass.MenuTypeface;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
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
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.ah;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elviro.pajoohan.G;
import com.elviro.pajoohan.LocaleUtils;
import com.elviro.pajoohan.R;

import effects.HomeFragment;
import effects.MainLibraryFragment;
import effects.ShopFragment;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

import zalleNo.view.BookSearchPanel;

import service.SyncService;

import view.DialogBackground;

import widget.WidgetProvider2;
import widget.WidgetProvider3;
import widget.WidgetProviderXlarg;

public class FirstPageColected extends FragmentActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Replaced with a new TabChangeListener on every selectTab call; it is static, so other
     * classes can reach it through the class without holding a reference to the activity.
     */
    public static MenuTypeface presenter;
    /**
     * Static and assigned in onCreate, so it points at the drawer of the most recently created
     * instance.
     */
    public static DrawerLayout drawerLayout;
    public static boolean isTutorialShown = false;
    /**
     * Strip used as the in-app snackbar; showSnackbar, hideSnackbar and the back-press hint all
     * animate this one view.
     */
    public TextView snackText;
    public LinearLayout menuContainer;
    public ImageView booksIcon;
    public ImageView shopIcon;
    public ImageView deskIcon;
    public FrameLayout mainFrame;
    /**
     * Holds the search panel; onCreate hides it and only showSearchPanel makes it visible.
     */
    LinearLayout slidingPanel;
    /**
     * Created by whichever loader runs first and reused by all later ones; it stays null until
     * then, so code touching it checks for null.
     */
    RequestQueue requestQueue;
    /**
     * Badge view of the match row, kept by buildMenu even while hidden so its count can be set
     * later.
     */
    FontTextView matchBadge;
    BookSearchPanel searchPanel;
    TextView depositText;
    TextView depositMain;
    CircularImageView avatarView;
    BookDao session;
    /**
     * Display size in pixels taken in onCreate; the dialogs use screenWidth to size themselves to
     * 80% of the screen.
     */
    int screenWidth;
    int screenHeight;
    LinearLayout motaleLayout;
    LinearLayout libLayout;
    LinearLayout shopLayout;
    TextView mizText;
    TextView myLibText;
    TextView shopText;
    MainLibraryFragment mainLibraryFragment;
    ShopFragment shopFragment;
    HomeFragment homeFragment;
    /**
     * Set by the first back press on the exit path; a back press while it is true closes the
     * activity.
     */
    Boolean backPressedOnce = false;
    boolean attachedToWindow = false;
    TabState handler = null;
    /**
     * menuTitles and menuIcons are parallel: index i of both describes one drawer row, and that
     * index is also the position handed to MenuClickListener, so the 10 entries cover positions 0
     * to 9.
     */
    int[] menuTitles = {R.string.miz_motale, R.string.shop, R.string.my_library, R.string.gift_sabt, R.string.incrase_deposit, R.string.match, R.string.note_manegment, R.string.search, R.string.history, R.string.setting};
    Integer[] menuIcons = {R.drawable.desk, R.drawable.shop_gray, R.drawable.books, R.drawable.gift_menu, R.drawable.coins_menu, R.drawable.match_icon, R.drawable.pencil, R.drawable.search_p, R.drawable.history, R.drawable.settings};
    /**
     * Shorter menu for logged-out users; buildMenu remaps its indices 3 and 4 to positions 5 and 9
     * so clicks match the full menu's positions.
     */
    int[] menuTitlesShort = {R.string.miz_motale, R.string.shop, R.string.my_library, R.string.match, R.string.setting};
    Integer[] menuIconsShort = {R.drawable.desk, R.drawable.shop_gray, R.drawable.books, R.drawable.match_icon, R.drawable.settings};
    JSONArray jarray = null;
    /**
     * Emptied at the start of every loadPaidBooks call.
     */
    ArrayList<BookInfo> bookList = new ArrayList<BookInfo>();
    /**
     * True from the moment showSearchPanel opens the panel until hideSearchPanel starts closing
     * it.
     */
    boolean searchPanelOpen = false;
    /**
     * 0 shows MainLibraryFragment, 1 ShopFragment and 2 HomeFragment; switches compare against it
     * to avoid rebuilding the tab already shown, and onBackPressed uses it to pick whose history
     * to unwind.
     */
    public int selectedTab = 0;

    /**
     * Gives a drawer menu item the action-view layout and spans the whole title with G.font;
     * onCreate calls it for every top-level item and every submenu item.
     */
    private void setActionBarTitle(MenuItem item) {
        item.setActionView(R.layout.ssample_ltr_menu);
        LinearLayout link = (LinearLayout) item.getActionView();
        SpannableString s = new SpannableString(item.getTitle());
        s.setSpan(new CustomTypefaceSpan("", G.font), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(s);
    }

    /**
     * Posts a notification with a custom RemoteViews layout that stays after being tapped. The tap
     * reopens this activity with SINGLE_TOP, so a running instance gets onNewIntent instead of a
     * new instance being stacked. The fixed id 5 makes repeated calls replace the same
     * notification.
     */
    private void showNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        long when = System.currentTimeMillis();
        Intent notifyIntent = new Intent(this, FirstPageColected.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        RemoteViews view = new RemoteViews(this.getPackageName(), R.layout.noti);
        builder.setAutoCancel(false).setContent(view).setContentTitle("title").setSmallIcon(R.mipmap.icon);
        Notification notification = builder.build();
        notification.contentView = view;
        notification.contentView = view;
        notification.contentIntent = intent;
        nm.notify(5, notification);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The theme has to be set before setContentView so the inflated layout picks it up.
        setTheme(G.themeId());
        System.gc();
        System.runFinalization();
        G.init(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // RTL locales get the mirrored layout; both layouts must carry the same view ids, since
        // everything below looks views up by id.
        if (LocaleUtils.isRtl(this))
            setContentView(R.layout.activity_first);
        else
            setContentView(R.layout.activity_first_ltr);
        slidingPanel = (LinearLayout) findViewById(R.id.root);
        // Hidden until showSearchPanel reveals it.
        slidingPanel.setVisibility(View.GONE);
        // Window.setStatusBarColor only exists from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(G.statusBarColor());
        }
        menuContainer = (LinearLayout) findViewById(R.id.menu);
        G.applyTheme(this);
        session = new BookDao(this);
        G.prefs = getSharedPreferences("pajohan", 0);
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // The update-notes dialog shows only while "update_text_comint" is true (the default) and
        // "update_ver" equals one fixed version string, compared without regard to case.
        if (G.prefs.getBoolean("update_text_comint", true) && G.prefs.getString("update_ver", "").equalsIgnoreCase("4.7.0.3")) {
            showUpdateDialog();
        }
        // "update" defaults to true. While it is true and updateCount is above 0, the flag is
        // saved as false and DelayedUpdateCheck runs after 5 s. While it is true and the count is
        // 0, nothing is scheduled here. While it is false, DelayedStartupRunnable runs after 3 s.
        // onBackPressed writes it back to true on exit.
        if (G.prefs.getBoolean("update", true)) {
            if (G.updateCount(this) > 0) {
                G.editor = G.prefs.edit();
                G.editor.putBoolean("update", false).commit();
                Handler hnd = new Handler();
                hnd.postDelayed(new DelayedUpdateCheck(this), 5000);
            }
        } else {
            Handler hnd = new Handler();
            hnd.postDelayed(new DelayedStartupRunnable(this), 3000);
        }
        Handler hndd = new Handler();
        // Runs after 10 s whichever branch above was taken.
        hndd.postDelayed(new DelayedStartupLoad(this), 10000);
        loadNewMatch();
        snackText = (TextView) findViewById(R.id.snack);
        snackText.setTypeface(G.font);
        snackText.setTextColor(G.textColor());
        mainFrame = (FrameLayout) findViewById(R.id.main_frame);
        motaleLayout = (LinearLayout) findViewById(R.id.miz_motale);
        libLayout = (LinearLayout) findViewById(R.id.my_lib);
        shopLayout = (LinearLayout) findViewById(R.id.shop);
        mizText = (TextView) findViewById(R.id.miz_text);
        myLibText = (TextView) findViewById(R.id.my_lib_text);
        shopText = (TextView) findViewById(R.id.shop_text);
        mizText.setTypeface(G.font);
        myLibText.setTypeface(G.font);
        shopText.setTypeface(G.font);
        booksIcon = (ImageView) findViewById(R.id.books);
        shopIcon = (ImageView) findViewById(R.id.shop_img);
        deskIcon = (ImageView) findViewById(R.id.desk);
        // The desk tab is the default; selectTab must come after the tab views are found, because
        // it recolors them.
        selectTab(0);
        mainLibraryFragment = new MainLibraryFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, mainLibraryFragment).commit();
        // Three checks can move the start to the shop tab: a "parent" extra equal to "shop", an
        // empty study-book list, or a data string containing "shop". The later two test
        // selectedTab != 1, so once one check has switched, the others skip. For example, a link
        // whose data contains "shop" on a device with no study books switches on the second check
        // and the third is skipped.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("parent") != null && getIntent().getExtras().getString("parent").equalsIgnoreCase("shop")) {
            mainLibraryFragment = null;
            homeFragment = null;
            selectTab(1);
            shopFragment = new ShopFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, shopFragment).commit();
        }
        if (session.getStudyBooks().size() < 1 && selectedTab != 1) {
            mainLibraryFragment = null;
            homeFragment = null;
            selectTab(1);
            shopFragment = new ShopFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, shopFragment).commit();
        }
        // getDataString returns null when the intent carries no data URI, which the check below
        // allows for.
        String data = getIntent().getDataString();
        if (data != null && data.indexOf("shop") >= 0 && selectedTab != 1) {
            mainLibraryFragment = null;
            homeFragment = null;
            selectTab(1);
            shopFragment = new ShopFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, shopFragment).commit();
        }
        libLayout.setOnClickListener(new LibClickListener(this));
        shopLayout.setOnClickListener(new ShopClickListener(this));
        motaleLayout.setOnClickListener(new MotaleClickListener(this));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Drawer item clicks come back to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // menu positions followed by a separator line
        ArrayList<Integer> hidden = new ArrayList<>();
        // A non-null, non-empty username counts as logged in and gets the full 10-row menu with
        // separators after positions 2, 5 and 8; otherwise the 5-row menu gets separators after
        // positions 2 and 5.
        if (G.username != null && G.username.length() > 0) {
            hidden.add(2);
            hidden.add(5);
            hidden.add(8);
            buildMenu(menuTitles, menuIcons, hidden, false);
        } else {
            hidden.add(2);
            hidden.add(5);
            buildMenu(menuTitlesShort, menuIconsShort, hidden, true);
        }
        View root = navigationView.findViewById(R.id.inject_header);
        avatarView = (CircularImageView) root.findViewById(R.id.avatar);
        depositMain = (TextView) root.findViewById(R.id.deposit_main);
        depositMain.setTypeface(G.dialogFont);
        depositMain.setTextColor(G.textColor());
        // The balance comes from the "cradit" preference (default "0"), converted to local digits,
        // formatted as a price and wrapped with the label and currency strings.
        depositMain.setText(getString(R.string.mojodi) + "  " + G.formatPrice(G.toLocalDigits(G.prefs.getString("cradit", "0"))) + " " + getString(R.string.rial));
        ImageView tt = (ImageView) root.findViewById(R.id.top_menu);
        // Keys "0" to "5" pick a tinted header background; any other key leaves the layout's own
        // image.
        switch (G.themeKey()) {
            case "0":
                tt.setImageResource(R.drawable.primery_alpha);
                break;
            case "1":
                tt.setImageResource(R.drawable.primery_alpha_lite_blue);
                break;
            case "2":
                tt.setImageResource(R.drawable.primery_alpha_dark_blue);
                break;
            case "3":
                tt.setImageResource(R.drawable.primery_alpha_purple);
                break;
            case "4":
                tt.setImageResource(R.drawable.primery_alpha_red);
                break;
            case "5":
                tt.setImageResource(R.drawable.primery_alpha_lite);
                break;
        }
        depositMain.setOnClickListener(new DepositClickListener(this));
        // The toggle is registered as the drawer listener so it hears open and close events.
        DrawerToggle toggleL = new DrawerToggle(this, this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggleL);
        // When updateCount is above 0 the profile is fetched from the server; otherwise the avatar
        // is loaded with Glide from the cached "image" URL, caching the source image on disk.
        if (G.updateCount(this) > 0) {
            loadProfile();
        } else {
            Glide.with(this).load(G.prefs.getString("image", "").toString()).j().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(avatarView);
        }
        // Applies the font to every top-level drawer item and to each item of any submenu.
        for (int i = 0; i < navigationView.getMenu().size(); i++) {
            setActionBarTitle(navigationView.getMenu().getItem(i));
            SubMenu subMenu = navigationView.getMenu().getItem(i).getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    setActionBarTitle(subMenu.getItem(j));
                }
            }
        }
        // refreshNeeded is set on exit by onBackPressed, so the next launch reloads the study
        // books.
        if (G.refreshNeeded)
            reloadStudyBooks();
    }

    /**
     * Only delegates to loadStudyBooks.
     */
    public void reloadStudyBooks() {
        loadStudyBooks();
    }

    public void selectTab(int index) {
        System.gc();
        // Every label goes back to grey (#888888) and every icon to its default before the chosen
        // tab is highlighted, so only one tab ever looks selected.
        mizText.setTextColor(Color.parseColor("#888888"));
        myLibText.setTextColor(Color.parseColor("#888888"));
        shopText.setTextColor(Color.parseColor("#888888"));
        booksIcon.setImageDrawable(getResources().getDrawable(R.drawable.books));
        shopIcon.setImageDrawable(getResources().getDrawable(R.drawable.shop_gray));
        deskIcon.setImageDrawable(getResources().getDrawable(R.drawable.desk));
        selectedTab = index;
        G.lastTab = "";
        if (index == 0) {
            G.markSelected(mizText);
            int pos = -1;
            // Maps the theme key to an icon index. Any key outside "0" to "4", such as "5", leaves
            // pos at -1, so no case matches and the grey default set above stays. For example, key
            // "2" gives pos 2 and the dark blue desk icon.
            switch (G.themeKey()) {
                case "0":
                    pos = 0;
                    break;
                case "1":
                    pos = 1;
                    break;
                case "2":
                    pos = 2;
                    break;
                case "3":
                    pos = 3;
                    break;
                case "4":
                    pos = 4;
                    break;
            }
            switch (pos) {
                case 0:
                    deskIcon.setImageDrawable(getResources().getDrawable(R.drawable.desk_green));
                    break;
                case 1:
                    deskIcon.setImageDrawable(getResources().getDrawable(R.drawable.desk_lite_blue));
                    break;
                case 2:
                    deskIcon.setImageDrawable(getResources().getDrawable(R.drawable.desk_dark_blue));
                    break;
                case 3:
                    deskIcon.setImageDrawable(getResources().getDrawable(R.drawable.desk_purple));
                    break;
                case 4:
                    deskIcon.setImageDrawable(getResources().getDrawable(R.drawable.desk_red));
                    break;
            }
        } else if (index == 1) {
            G.markSelected(shopText);
            int pos = -1;
            switch (G.themeKey()) {
                case "0":
                    pos = 0;
                    break;
                case "1":
                    pos = 1;
                    break;
                case "2":
                    pos = 2;
                    break;
                case "3":
                    pos = 3;
                    break;
                case "4":
                    pos = 4;
                    break;
            }
            switch (pos) {
                case 0:
                    shopIcon.setImageDrawable(getResources().getDrawable(R.drawable.shop_green));
                    break;
                case 1:
                    shopIcon.setImageDrawable(getResources().getDrawable(R.drawable.shop_lite_blue));
                    break;
                case 2:
                    shopIcon.setImageDrawable(getResources().getDrawable(R.drawable.shop_dark_blue));
                    break;
                case 3:
                    shopIcon.setImageDrawable(getResources().getDrawable(R.drawable.shop_parpel));
                    break;
                case 4:
                    shopIcon.setImageDrawable(getResources().getDrawable(R.drawable.shop_red));
                    break;
            }
        } else {
            G.markSelected(myLibText);
            int pos = -1;
            switch (G.themeKey()) {
                case "0":
                    pos = 0;
                    break;
                case "1":
                    pos = 1;
                    break;
                case "2":
                    pos = 2;
                    break;
                case "3":
                    pos = 3;
                    break;
                case "4":
                    pos = 4;
                    break;
            }
            switch (pos) {
                case 0:
                    booksIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_books));
                    break;
                case 1:
                    booksIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_books_lite_blue));
                    break;
                case 2:
                    booksIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_books_dark_blue));
                    break;
                case 3:
                    booksIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_books_purple));
                    break;
                case 4:
                    booksIcon.setImageDrawable(getResources().getDrawable(R.drawable.library_books_red));
                    break;
            }
        }
        presenter = new TabChangeListener(this);
    }

    /**
     * The code, username and token are each passed through Uri.encode, so a slash in the code, for
     * example "a/b" becoming "a%2Fb", cannot split the path; the result goes to DonateCodeResponse
     * or DonateCodeError.
     */
    public void submitDonateCode(String code) {
        String url = "https://api.pajoohaan.ir/public/api/user/donate/submit_code/" + Uri.encode(code) + "/username/" + Uri.encode(G.username) + "/token/" + Uri.encode(G.token);
        DonateCodeRequest request = new DonateCodeRequest(this, Request.Method.GET, url, new DonateCodeResponse(this), new DonateCodeError(this));
        // Whichever loader runs first creates the shared queue; every later one reuses it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        // Logged-out users, whose username is empty, send nothing.
        if (G.username.length() > 0) {
            requestQueue.a(request);
        }
    }

    public void showSnackbar(String text, int length) {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        // Compares the top activity of the most recent task with this class, so the strip only
        // animates while this screen is in front.
        String sn = am.getRunningTasks(1).get(0).topActivity.getClassName();
        if (sn.equalsIgnoreCase(FirstPageColected.class.getName())) {
            Animation upAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_snak);
            snackText.setText(text);
            G.applyFont(snackText);
            snackText.setTypeface(G.font);
            snackText.setVisibility(View.VISIBLE);
            snackText.startAnimation(upAnimation);
            upAnimation.setAnimationListener(new SnackShowListener(this));
        }
    }

    /**
     * Clears bookList and refreshNeeded, so onResume does not start a second load, then shows the
     * library fragment's loading state if an instance exists.
     */
    public void loadPaidBooks(boolean firstTime) {
        bookList.clear();
        G.refreshNeeded = false;
        String url = "https://api.pajoohaan.ir/public/api/doclist/paid/" + "username/" + Uri.encode(G.username) + "/token/" + Uri.encode(G.token) + "/item/all/page/1/sort/alphabet/asc";
        if (MainLibraryFragment.instance != null)
            MainLibraryFragment.instance.setLoading(true);
        // firstTime is handed to PaidBooksResponse; onNewIntent and onResume both pass false.
        PaidBooksRequest request = new PaidBooksRequest(this, Request.Method.GET, url, new PaidBooksResponse(this, firstTime), new PaidBooksError(this));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        if (G.username.length() > 0) {
            requestQueue.a(request);
        }
    }

    /**
     * Inflates one row per title into menuContainer, wires its click position, sets up the match
     * badge, and adds a separator after each position listed in hiddens whose row stays visible.
     */
    public void buildMenu(int[] titles, Integer[] icons, ArrayList<Integer> hiddens, boolean remove) {
        TextView tv;
        for (int i = 0; i < titles.length; i++) {
            View vv;
            if (LocaleUtils.isRtl(this))
                vv = G.inflater.inflate(R.layout.menu_item, null);
            else
                vv = G.inflater.inflate(R.layout.menu_item_ltr, null);
            FontTextView fnt = (FontTextView) vv.findViewById(R.id.number);
            fnt.setTypeface(G.font);
            tv = (TextView) vv.findViewById(R.id.text);
            tv.setText(getString(titles[i]));
            tv.setTypeface(G.font);
            ImageView img = (ImageView) vv.findViewById(R.id.image);
            img.setImageResource(icons[i]);
            // Remaps rows of the short menu to full-menu positions: with remove true, i = 3
            // (match) becomes 5 and i = 4 (settings) becomes 9, matching indices 5 and 9 of
            // menuTitles.
            int position = i;
            if (remove && i == 3)
                position = 5;
            if (remove && position == 4)
                position = 9;
            // The match row shows the saved "match_number" only when it is above 0, and
            // preferences are re-read first.
            if (titles[i] == R.string.match) {
                if (G.prefs.getInt("match_number", 0) > 0) {
                    G.prefs = getSharedPreferences("pajohan", 0);
                    fnt.setText(G.toLocalDigits("" + G.prefs.getInt("match_number", 0)));
                    fnt.setVisibility(View.VISIBLE);
                }
                matchBadge = fnt;
            } else {
                fnt.setVisibility(View.GONE);
            }
            // Without extras, position 4 (increase deposit) and the match row are hidden; in the
            // short menu, position 4 never occurs after remapping.
            if (!LocaleUtils.canShowExtras(this) && (position == 4 || titles[i] == R.string.match))
                vv.setVisibility(View.GONE);
            vv.setOnClickListener(new MenuClickListener(this, position));
            menuContainer.addView(vv);
            // A separator is added only for a visible row, so a hidden row leaves no stray line
            // behind.
            if (hiddens.indexOf(position) >= 0 && vv.getVisibility() == View.VISIBLE) {
                View lv = G.inflater.inflate(R.layout.menu_line, null);
                menuContainer.addView(lv);
            }
        }
    }

    /**
     * Unlike the other loaders, this request is sent even when no user is logged in.
     */
    public void checkVersion() {
        ah request = new ah("https://api.pajoohaan.ir/public/api/system/version/get", new VersionResponse(this), new VersionError(this));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        requestQueue.a(request);
    }

    /**
     * The dialog cannot be cancelled and its "no" button is hidden, so NewVersionOkListener is the
     * only way out. The width is 80% of the screen, for example 1080 * 8 / 10 = 864 px.
     */
    public void showNewVersionDialog(String text) {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(this))
            dialog.setContentView(R.layout.new_ver);
        else
            dialog.setContentView(R.layout.new_ver_ltr);
        dialog.setCancelable(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((screenWidth * 8 / 10), FrameLayout.LayoutParams.WRAP_CONTENT);
        DialogBackground root = (DialogBackground) dialog.findViewById(R.id.root);
        root.setLayoutParams(params);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setText(G.toLocalDigits(text));
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setTextSize(16);
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setText(getString(R.string.ok));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.accentColor());
        G.styleText((TextView) dialog.findViewById(R.id.new_ver_yes));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTypeface(G.dialogFont);
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.textColor());
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setTypeface(G.dialogFont);
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new NewVersionOkListener(this, dialog));
        dialog.findViewById(R.id.new_ver_no).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * resource goes straight to setBackgroundColor, so it must be a color value such as Color.RED,
     * not a resource id.
     */
    public void showColoredSnackbar(String text, int resource) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.main_content), "", Snackbar.LENGTH_SHORT);
        Snackbar.SnackbarLayout mainView = (Snackbar.SnackbarLayout) snackbar.getView();
        // setLayoutDirection was added in API 17, hence the check for versions above 16.
        if (Build.VERSION.SDK_INT > 16)
            mainView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        mainView.setBackgroundColor(resource);
        TextView textView = (TextView) mainView.findViewById(R.id.snackbar_text);
        textView.setText(text);
        textView.setTypeface(G.font);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(14);
        textView.setGravity(Gravity.RIGHT);
        textView.setBackgroundColor(resource);
        snackbar.show();
    }

    /**
     * Fetches the intro notification; as with the other user loaders, it is skipped when the
     * username is empty.
     */
    public void loadIntroNotification() {
        ah request = new ah("https://api.pajoohaan.ir/public/api/system/notification/get/intro", new IntroResponse(this), new IntroError(this));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        if (G.username.length() > 0) {
            requestQueue.a(request);
        }
    }

    /**
     * Shows the change notes saved in "update_text" under a heading with the installed version
     * name; like the new-version dialog, it cannot be cancelled and has only its OK button.
     */
    public void showUpdateDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(this))
            dialog.setContentView(R.layout.new_ver);
        else
            dialog.setContentView(R.layout.new_ver_ltr);
        dialog.setCancelable(false);
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ((TextView) dialog.findViewById(R.id.new_ver_text)).setText(getString(R.string.changes) + " ( " + pInfo.versionName + " )\n\n" + G.prefs.getString("update_text", ""));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            ((TextView) dialog.findViewById(R.id.new_ver_text)).setText(getString(R.string.changes1) + "\n\n" + G.prefs.getString("update_text", ""));
        }
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setText(getString(R.string.ok));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.textColor());
        G.styleView(dialog.findViewById(R.id.new_ver_yes));
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTextColor(G.accentColor());
        ((TextView) dialog.findViewById(R.id.new_ver_yes)).setTypeface(G.dialogFont);
        ((TextView) dialog.findViewById(R.id.new_ver_text)).setTypeface(G.dialogFont);
        dialog.findViewById(R.id.new_ver_yes).setOnClickListener(new UpdateOkListener(this, dialog));
        dialog.findViewById(R.id.new_ver_no).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * The username is encoded but the token is appended as is, so every space in the finished URL
     * is then replaced with %20.
     */
    public void loadProfile() {
        String url = "";
        if (G.prefs != null) {
            url = "https://api.pajoohaan.ir/public/api/user/profile/" + "username/" + Uri.encode(G.username) + "/token/" + G.token;
            url = url.replaceAll(" ", "%20");
        }
        if (MainLibraryFragment.instance != null)
            MainLibraryFragment.instance.setLoading(true);
        ah request = new ah(url, new ProfileResponse(this), new ProfileError(this));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        if (G.username.length() > 0) {
            requestQueue.a(request);
        }
    }

    /**
     * Starts SyncService first when the session has pending sync, then clears refreshNeeded and
     * fetches the study books.
     */
    public void loadStudyBooks() {
        if (session.hasPendingSync())
            SyncService.start();
        G.refreshNeeded = false;
        String url = "https://api.pajoohaan.ir/public/api/user/study_book/get/" + "username/" + Uri.encode(G.username) + "/token/" + Uri.encode(G.token);
        if (MainLibraryFragment.instance != null)
            MainLibraryFragment.instance.setLoading(true);
        ah request = new ah(url, new StudyBookResponse(this), new StudyBookError(this));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        if (G.username.length() > 0) {
            requestQueue.a(request);
        }
    }

    /**
     * Runs the slide-down animation on the strip, but only while this screen is in front, using
     * the same top-activity check as showSnackbar.
     */
    public void hideSnackbar() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        String sn = am.getRunningTasks(1).get(0).topActivity.getClassName();
        if (sn.equalsIgnoreCase(FirstPageColected.class.getName())) {
            Animation downAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_snak);
            if (snackText != null)
                snackText.startAnimation(downAnimation);
            downAnimation.setAnimationListener(new SnackHideListener(this));
        }
    }

    /**
     * Builds a cancellable gift-code dialog 80% of the screen wide; GiftOkListener is given the
     * EditText so it can read the typed code.
     */
    public void showGiftDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(this))
            dialog.setContentView(R.layout.gift_dialog);
        else
            dialog.setContentView(R.layout.gift_dialog_ltr);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((screenWidth * 8 / 10), FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout root = (LinearLayout) dialog.findViewById(R.id.root);
        root.setLayoutParams(params);
        TextView tv = (TextView) dialog.findViewById(R.id.gift_text);
        EditText et = (EditText) dialog.findViewById(R.id.gift_edit);
        Button yes = (Button) dialog.findViewById(R.id.ok);
        Button no = (Button) dialog.findViewById(R.id.cancel);
        tv.setTypeface(G.boldFont);
        et.setTypeface(G.font);
        yes.setTypeface(G.font);
        no.setTypeface(G.font);
        G.styleView(yes);
        yes.setTextColor(G.accentColor());
        no.setOnClickListener(new GiftCancelListener(this, dialog));
        yes.setOnClickListener(new GiftOkListener(this, et, dialog));
        dialog.show();
    }

    /**
     * Offers three buttons, each listener getting the dialog; onBackPressed opens it at random
     * while "rate" is false.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        Window window = dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (LocaleUtils.isRtl(this))
            dialog.setContentView(R.layout.rate_dialog);
        else
            dialog.setContentView(R.layout.rate_dialog_ltr);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((screenWidth * 8 / 10), FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout root = (LinearLayout) dialog.findViewById(R.id.root);
        root.setLayoutParams(params);
        TextView tv = (TextView) dialog.findViewById(R.id.rate_text);
        TextView tva = (TextView) dialog.findViewById(R.id.gift_text);
        Button yes = (Button) dialog.findViewById(R.id.ok);
        Button no = (Button) dialog.findViewById(R.id.cancel);
        Button later = (Button) dialog.findViewById(R.id.later);
        tv.setTypeface(G.boldFont);
        tva.setTypeface(G.font);
        yes.setTypeface(G.boldFont);
        no.setTypeface(G.boldFont);
        later.setTypeface(G.boldFont);
        yes.setTextColor(G.selectedColor());
        G.styleView(yes);
        no.setOnClickListener(new RateCancelListener(this, dialog));
        later.setOnClickListener(new RateLaterListener(this, dialog));
        yes.setOnClickListener(new RateOkListener(this, dialog));
        dialog.show();
    }

    /**
     * Preferences are re-read, then "match_last_time" is sent as the date, so a device that never
     * stored one sends 0.
     */
    public void loadNewMatch() {
        G.prefs = getSharedPreferences("pajohan", 0);
        String url = "https://api.pajoohaan.ir/public/api/match/new?date=" + G.prefs.getLong("match_last_time", 0L);
        MatchRequest request = new MatchRequest(this, Request.Method.GET, url, new MatchResponse(this), new MatchError(this));
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, G.cacheDir()));
        }
        if (G.username.length() > 0) {
            requestQueue.a(request);
        }
    }

    /**
     * Toggles the panel: when it is open, closing is left to the panel itself; otherwise it is
     * shown.
     */
    public void showSearchPanel() {
        if (searchPanelOpen && searchPanel != null) {
            searchPanel.close();
        } else {
            slidingPanel.setVisibility(View.VISIBLE);
            // Clearing first matters because the panel is reused; adding a view that already has a
            // parent throws IllegalStateException.
            slidingPanel.removeAllViews();
            if (searchPanel == null) {
                searchPanel = new BookSearchPanel(this);
                searchPanel.setActivity(this);
            }
            slidingPanel.addView(searchPanel);
            // Slides in from its own width to the left over 750 ms; fillAfter keeps it in the
            // final position once the animation ends.
            TranslateAnimation tt = new TranslateAnimation(-slidingPanel.getWidth(), 0, 0, 0);
            tt.setDuration(750);
            tt.setFillAfter(true);
            slidingPanel.startAnimation(tt);
            searchPanelOpen = true;
        }
    }

    /**
     * Slides the panel out to the left; the flag clears at once rather than at the end, so a back
     * press during the 750 ms slide does not close it again.
     */
    public void hideSearchPanel() {
        TranslateAnimation tt = new TranslateAnimation(0f, -slidingPanel.getWidth(), 0, 0);
        tt.setDuration(750);
        tt.setFillAfter(true);
        slidingPanel.startAnimation(tt);
        tt.setAnimationListener(new SearchPanelHideListener(this));
        searchPanelOpen = false;
    }

    @Override
    public void onAttachedToWindow() {
        // Tracks whether the window is attached, cleared again in onDetachedFromWindow.
        attachedToWindow = true;
        super.onAttachedToWindow();
    }

    @Override
    public void onBackPressed() {
        System.gc();
        if (requestQueue != null)
            requestQueue.b();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back presses are handled in order: close the drawer, close the search panel, unwind the
        // current tab's fragment history where its static canGoBack allows, and only then exit.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            if (searchPanelOpen && searchPanel != null) {
                searchPanel.close();
            } else if (selectedTab == 0 && mainLibraryFragment != null && MainLibraryFragment.canGoBack == true) {
                mainLibraryFragment.goBack();
            } else if (selectedTab == 1 && shopFragment != null && ShopFragment.canGoBack == true) {
                shopFragment.goBack();
            } else {
                // On the second press, "update" is saved as true, book loading is reset, the three
                // widget providers and SyncService get broadcasts, and the activity finishes. The
                // lines after finish still run, since finish does not return early, and
                // refreshNeeded makes the next onCreate reload study books.
                if (backPressedOnce) {
                    G.editor = G.prefs.edit();
                    G.editor.putBoolean("update", true).commit();
                    BookLoader.reload();
                    G.loadState = 0;
                    Intent intent = new Intent(this, WidgetProvider2.class);
                    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    this.sendBroadcast(intent);
                    Intent inte = new Intent(this, WidgetProvider3.class);
                    inte.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    this.sendBroadcast(inte);
                    Intent intee = new Intent(this, WidgetProviderXlarg.class);
                    intee.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    this.sendBroadcast(intee);
                    Intent syncIntent = new Intent(FirstPageColected.this, SyncService.class);
                    syncIntent.putExtra("action", "send");
                    sendBroadcast(syncIntent);
                    finish();
                    G.lastTab = "";
                    G.refreshNeeded = true;
                } else {
                    // While the app is not yet rated, nextInt(6) + 1 gives 1 to 6 and only 3 opens
                    // the rate dialog, about one press in six; in that case backPressedOnce stays
                    // false, so the exit sequence starts over.
                    if (G.prefs.getBoolean("rate", false) == false) {
                        Random r = new Random();
                        int max = 6;
                        int min = 1;
                        int result = r.nextInt(max) + min;
                        if (result == 3)
                            showRateDialog();
                        else {
                            // The first press sets the flag and slides up the hint;
                            // BackSlideUpListener is given the slide-down animation to chain, and
                            // BackResetRunnable runs after 2000 ms.
                            backPressedOnce = true;
                            snackText.setText(getString(R.string.two_back));
                            G.applyFont(snackText);
                            snackText.setTypeface(G.font);
                            Animation downAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_snak);
                            Animation upAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_snak);
                            Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                            Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                            snackText.setVisibility(View.VISIBLE);
                            snackText.startAnimation(upAnimation);
                            upAnimation.setAnimationListener(new BackSlideUpListener(this, downAnimation));
                            downAnimation.setAnimationListener(new BackSlideDownListener(this));
                            Handler hh = new Handler();
                            hh.postDelayed(new BackResetRunnable(this), 2000);
                        }
                    } else {
                        // Same hint sequence for users who have already rated, using their own
                        // listener and runnable classes.
                        backPressedOnce = true;
                        snackText.setText(getString(R.string.two_back));
                        G.applyFont(snackText);
                        snackText.setTypeface(G.font);
                        Animation downAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down_snak);
                        Animation upAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up_snak);
                        Animation fadeInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                        snackText.setVisibility(View.VISIBLE);
                        snackText.startAnimation(upAnimation);
                        upAnimation.setAnimationListener(new BackSlideUpRateListener(this, downAnimation));
                        downAnimation.setAnimationListener(new BackSlideDownRateListener(this));
                        Handler hh = new Handler();
                        hh.postDelayed(new BackResetRateRunnable(this), 2000);
                    }
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The else branch runs both when no user is logged in and when tab 2 is already showing;
        // either way it opens Login and finishes.
        if (id == R.id.nav_home) {
            if (selectedTab != 2 && G.username != null && G.username.length() > 0) {
                shopFragment = null;
                mainLibraryFragment = null;
                selectTab(2);
                homeFragment = null;
                homeFragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, homeFragment).commit();
            } else {
                startActivity(new Intent(this, Login.class));
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                finish();
            }
        } else if (id == R.id.nav_shop) {
            // Switches to the shop only when it is not already the current tab, so the existing
            // ShopFragment and its history are kept.
            if (selectedTab != 1) {
                mainLibraryFragment = null;
                homeFragment = null;
                selectTab(1);
                shopFragment = new ShopFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, shopFragment).commit();
            }
        } else if (id == R.id.my_lib) {
            if (selectedTab != 0) {
                homeFragment = null;
                shopFragment = null;
                selectTab(0);
                mainLibraryFragment = new MainLibraryFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, mainLibraryFragment).commit();
            }
        } else if (id == R.id.nav_gift) {
            showGiftDialog();
        } else if (id == R.id.user_act) {
            startActivity(new Intent(this, ShowAllDetailBooks.class));
            finish();
        } else if (id == R.id.nav_increase_charge) {
            // An empty username sends the user to Login instead of the deposit screen.
            if (G.prefs != null && G.username.toString().equals("")) {
                startActivity(new Intent(this, Login.class));
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                finish();
            } else {
                Intent i_sabt = new Intent(this, IncraseDeposit.class);
                //PUT mojodi in deposit shart
                i_sabt.putExtra("mojodi", depositMain.getText().toString());
                i_sabt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_sabt);
                overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
                finish();
            }
        } else if (id == R.id.nav_search) {
            // Search and history do nothing for logged-out users except close the drawer.
            if (G.username.length() > 0) {
                Intent intent = new Intent(this, Search.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } else if (id == R.id.nav_setting) {
            Intent i_sabt = new Intent(this, Settings.class);
            startActivity(i_sabt);
            overridePendingTransition(R.anim.fade_out, R.anim.fade_in);
            finish();
        } else if (id == R.id.nav_history) {
            if (G.username.length() > 0) {
                Intent i_sabt = new Intent(this, Study_History.class);
                i_sabt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i_sabt);
                finish();
            }
        }
        // Every branch ends here: the drawer closes, G.navDirty is cleared, and returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        G.navDirty = false;
        return true;
    }

    /**
     * Reached when the activity is relaunched with SINGLE_TOP. Only the passed intent is read,
     * because getIntent() still returns the launch intent unless setIntent is called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getExtras() != null && intent.getExtras().get("parent") != null) {
            if (intent.getExtras().getString("parent").equalsIgnoreCase("shop")) {
                mainLibraryFragment = null;
                homeFragment = null;
                selectTab(1);
                shopFragment = new ShopFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, shopFragment).commit();
            }
            // "lib" opens tab 2 with a fresh HomeFragment, not the library tab 0.
            if (intent.getExtras().getString("parent").equalsIgnoreCase("lib")) {
                shopFragment = null;
                mainLibraryFragment = null;
                selectTab(2);
                homeFragment = null;
                homeFragment = new HomeFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_frame, homeFragment).commit();
            }
        } else
            loadPaidBooks(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume: paid books reload only while refreshNeeded is set, which
        // loadPaidBooks then clears, while the profile is fetched on every resume.
        if (G.refreshNeeded) {
            loadPaidBooks(false);
        }
        loadProfile();
        System.gc();
        System.runFinalization();
        super.onResume();
    }
}
