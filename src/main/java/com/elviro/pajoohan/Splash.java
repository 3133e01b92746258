package com.elviro.pajoohan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import service.SyncService;

/**
 * Splash screen that sets theme and locale, restores credentials, migrates stored data on version
 * change and starts the background login and server tasks.
 */
public class Splash extends BaseActivity {

    HelperClass.BookDao helper;
    SplashServerTask serverTask;
    LoginTask loginTask;
    PendingTask pendingTask;

    CountDownTimer countDownTimer;
    boolean isForeground = true;

    String language = "";

    com.android.volley.RequestQueue requestQueue;

    RelativeLayout rootLayout;

    TextView titleText;
    TextView subtitleText;

    public void checkLogin() {


        // The username is percent-encoded because it sits in a URL path segment, where a '/' would
        // split it.
        String url = "https://api.library.example/public/api/user/check_login/username/" + Uri.encode(AppConfig.username) + "/token/" + AppConfig.token;

        CheckLoginRequest request = new CheckLoginRequest(this, 0,
                url, new CheckLoginSuccessListener(this), new CheckLoginErrorListener(this));

        // The queue is created on first need and shared with onCreate, so both paths reuse one
        // queue.
        if (requestQueue == null) {

            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, AppConfig.getSocketFactory()));
        }
        requestQueue.add(request);
    }

    @Override
    public void onBackPressed() {

        // Cancelling first stops the timer from firing its callbacks after the activity has
        // finished.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(AppConfig.getThemeId());

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppConfig.prefs = getSharedPreferences("pajohan", Context.MODE_PRIVATE);

        Configuration conf = getBaseContext().getResources().getConfiguration();

        if (LocaleUtils.isRtl(this)) {
            setContentView(R.layout.activity_splash);
        } else {
            setContentView(R.layout.activity_splash_ltr);
        }

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        AppConfig.styleRootView(rootLayout);

        if (AppConfig.getThemeIndex().equalsIgnoreCase("5")) {
            ImageView logoImage = (ImageView) findViewById(R.id.imageView3);
            logoImage.setImageResource(R.drawable.logo_dark);
        }


        if (requestQueue == null) {

            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this, new com.android.volley.toolbox.HurlStack(null, AppConfig.getSocketFactory()));
        }

        requestQueue.d().b();

        helper = new HelperClass.BookDao(this);


        // An empty LANG marks a first run. editor.clear() wipes every key in the default
        // preferences before "fa" is stored.
        String lan = prefs.getString("LANG", "");

        if (!"".equals(lan)) {
            // The configuration is rewritten only when the stored language differs from the
            // current one.
            if (!conf.locale.getLanguage().equals(lan)) {
                Locale locale = new Locale(lan);
                Locale.setDefault(locale);
                conf.locale = locale;
                getBaseContext().getResources().updateConfiguration(conf,
                        getBaseContext().getResources().getDisplayMetrics());
            }
        } else {
            lan = "fa";
            SharedPreferences.Editor editor = prefs.edit();
            editor.clear();
            editor.putString("LANG", "fa");
            editor.commit();
            editor.apply();

            Locale locale = new Locale("fa");
            Locale.setDefault(locale);
            conf.locale = locale;
            getBaseContext().getResources().updateConfiguration(conf,
                    getBaseContext().getResources().getDisplayMetrics());
        }

        language = lan;

        // finish() does not return, so the rest of onCreate still runs. Only the server task below
        // checks EXIT again.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            AppConfig.exitRequested = true;
            finish();
        }

        AppConfig.prefs = getSharedPreferences("pajohan", Context.MODE_PRIVATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));

        }

        // Read before saveVersionName overwrites it, so the check below sees the previous version.
        String oldVersion = helper.getSavedVersion();
        AppConfig.username = AppConfig.prefs.getString("username", "");
        AppConfig.token = AppConfig.prefs.getString("token", "");

        // If either stored value is empty, both are taken from the database. That list must hold
        // at least two entries.
        if (AppConfig.username.length() < 1 || AppConfig.token.length() < 1) {

            ArrayList<String> userInfo = helper.getUserInfo();

            AppConfig.username = userInfo.get(0);
            AppConfig.token = userInfo.get(1);
        }


        // If package info cannot be read, the saved version stays as it was.
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            helper.updatePackageInfo(pInfo, this);
            helper.saveVersionName(pInfo.versionName);

        } catch (Exception e) {
            ;
        }

        // A saved version of "1" resets data and colors, then seeds four default colors keyed "1"
        // to "4".
        if (oldVersion.length() > 0 && oldVersion.equalsIgnoreCase("1")) {
            AppConfig.exitRequested = false;
            helper.resetData();
            helper.clearColors();
            helper.addColor("#ffdc8e", "1");
            helper.addColor("#fcb495", "2");
            helper.addColor("#c0e09b", "3");
            helper.addColor("#8ae1eb", "4");

        }

        // Runs after any reset above.
        helper.prepareDatabase();


        Intent intent = new Intent(Splash.this,
                SyncService.class);

        intent.putExtra("book_id", "0");
        intent.putExtra("action", "send");
        sendBroadcast(intent);
        SharedPreferences spLogin = getSharedPreferences("login" , Context.MODE_PRIVATE);

        // Auto-login needs a connection state above zero and a non-empty saved username.
        if (AppConfig.getConnectionState(getApplicationContext()) > 0) {
            if (spLogin != null) {
                if (!spLogin.getString("username", "").toString().equals("")) {
                    loginTask = new LoginTask(this);
                    loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, spLogin.getString("username", ""), spLogin.getString("password", ""));
                }
            }
        }

        // The flag is written false before the work runs, so this runs once even if what follows
        // fails.
        if (AppConfig.prefs.getBoolean("first_login_35", true)) {
            AppConfig.prefsEditor = AppConfig.prefs.edit();
            AppConfig.prefsEditor.putBoolean("first_login_35", false).commit();
            final com.e.a.a.b_2 instance = com.e.a.a.b_2.a(this);
            instance.a(new hasSample(this));
        }

        AppConfig.currentActivity = this;
        AppConfig.init(this);
        titleText = (TextView) findViewById(R.id.text);
        subtitleText = (TextView) findViewById(R.id.text1);

        titleText.setTypeface(AppConfig.typeface);
        subtitleText.setTypeface(AppConfig.typeface);

        titleText.setTextColor(AppConfig.getTextColor());
        subtitleText.setTextColor(AppConfig.getTextColor());

        boolean EXIT = getIntent().getBooleanExtra("EXIT", false);

        if (!EXIT){
            serverTask = new SplashServerTask(Splash.this);
            serverTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, oldVersion);
        }

        HelperClass.BookLoader.initialize(this);

        HelperClass.BookLoader.refresh(this);

        try {
            AppConfig.copyDatabase(this , "city.db" , "city.db");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isForeground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here interrupts the server task. onStart does not restart it.
        isForeground = false;
        if (serverTask != null) {
            serverTask.cancel(true);
        }
    }
}
